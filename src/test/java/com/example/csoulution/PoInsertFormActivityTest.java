/*
 * Starts a local PoServer seeded from stubs/seed.json for each test, points ApiClient.baseUrl at
 * it, and drives PoInsertFormActivity through Robolectric, checking the screen and what the server
 * recorded in calls and transactions(). The server answers on other threads while Retrofit posts
 * its callbacks to the main looper, so waitFor and idleFor sleep and idle that looper until the
 * expected state appears. open sets the logged-in user, builds the activity from intent extras,
 * and returns only once both dropdowns have adapters. baseUrl is static and shared; the tests that
 * append "gone/" change it, and startServer resets it before the next test.
 */
package com.example.csoulution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.csoulution.stub.PoServer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The form's jobs, run through the activity against the server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PoInsertFormActivityTest {
    /**
     * A new server per test, so each test starts from the same seeded vendors, vehicles, drivers
     * and orders.
     */
    private PoServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new PoServer(Paths.get("stubs/seed.json"));
        // The returned port goes into the base URL with the trailing slash Retrofit needs; getApi
        // rebuilds its client whenever baseUrl differs from the URL it last used.
        ApiClient.baseUrl = "http://localhost:" + server.start(0) + "/";
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void opensWithTheVendorsVehiclesAndTheSitesDrivers() throws Exception {
        // User "1" is the vendor whose vehicles are listed; the driver list adds a placeholder
        // first and the "Add new Driver" entry last.
        PoInsertFormActivity form = open("1", "CEM2");
        assertEquals(View.VISIBLE, form.findViewById(R.id.plusButton).getVisibility());
        assertEquals(Arrays.asList("Select Vehicle", "MH12AB1234", "MH12CD5678"), items(vehicle(form)));
        assertEquals(Arrays.asList("Select Driver", "RAMESH PATIL(9822000001)", "SURESH JADHAV(9822000002)", "Add new Driver"),
                items(driver(form)));
        // The first dialog the form shows must be closed once both lists have loaded.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // The second-challan button depends on the item: shown for CEM2, hidden for DIESEL.
        assertEquals(View.GONE, open("1", "DIESEL").findViewById(R.id.plusButton).getVisibility());
    }

    @Test
    public void lowStockDisablesTheVehicle() throws Exception {
        // The stock limit depends on the item: ALCOFINE at 1500 is refused with the 2 MT message,
        // while GGBS is refused at 15000 but enabled at 25000.
        PoInsertFormActivity form = open("1", "ALCOFINE", "availablety", "1500");
        assertFalse(vehicle(form).isEnabled());
        assertEquals("Available Quantity is less than 2 MT, please contact MO.", dialogMessage());

        assertFalse(vehicle(open("1", "GGBS", "availablety", "15000")).isEnabled());
        assertEquals("Available Quantity is less than 20 MT, please contact MO.", dialogMessage());
        assertTrue(vehicle(open("1", "GGBS", "availablety", "25000")).isEnabled());
    }

    @Test
    public void errorDialogOkayClosesIt() throws Exception {
        open("1", "ALCOFINE", "availablety", "1500");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The error dialog's layout has textTitle, textMessage and buttonAction; the Okay button
        // must close it.
        assertEquals("Please Try Again !", ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        TextView okay = dialog.findViewById(R.id.buttonAction);
        assertEquals("Okay", okay.getText().toString());
        okay.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickingAVehicleFillsItsDriver() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        // Typing alone changes nothing; the driver is looked up when the vehicle field loses
        // focus. MH12CD5678 gives driver id 3, and an unlisted vehicle clears the driver and sets
        // driverid to "0".
        leave(type(vehicle(form), "MH12CD5678"));
        assertEquals("SURESH JADHAV(9822000002)", driver(form).getText().toString());
        assertEquals("3", form.driverid);

        leave(type(vehicle(form), "MH99ZZ0000"));
        assertEquals("", driver(form).getText().toString());
        assertEquals("0", form.driverid);
    }

    @Test
    public void addsANewDriverAndPicksIt() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        Dialog popup = addDriver(form, "Mahesh Shinde", "9822000009");
        // The addnewdriver answer arrives on the main looper, after which the list shows the name
        // upper-cased with the mobile in brackets, and the server's new id is 6.
        waitFor(() -> items(driver(form)).contains("MAHESH SHINDE(9822000009)"));
        assertFalse(popup.isShowing());

        leave(type(driver(form), "MAHESH SHINDE(9822000009)"));
        assertEquals("6", form.driverid);
    }

    @Test
    public void newDriverRefusedOrTooShort() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        Dialog popup = addDriver(form, "Ramesh Again", "9822000001");
        // The server's refusal text is shown in the error dialog and the popup is still closed.
        waitFor(() -> "Mobile number 9822000001 is already registered".equals(dialogMessage()));
        assertFalse(popup.isShowing());

        // A five-digit mobile is rejected on the device: addnewdriver stays at the single call
        // from the refused attempt.
        addDriver(form, "Ram", "98220");
        assertEquals("Invalid mobile or name Details", dialogMessage());
        assertEquals(1, Collections.frequency(server.calls, "addnewdriver"));

        popup = openPopup(form);
        // Cancel closes the popup without any server call.
        popup.findViewById(R.id.button_cancel_user_data).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void plusOpensAndClosesTheSecondChallan() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        View plus = form.findViewById(R.id.plusButton);
        View second = form.findViewById(R.id.optionalForm);
        plus.performClick();
        // With no net weight, plus only shows a toast and leaves the second challan hidden.
        assertEquals("Chalan Weight is Zero", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, second.getVisibility());

        type(form.findViewById(R.id.netweight), "500");
        plus.performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        // Plus closes the second challan only while its challan number is empty, so with "CH2"
        // typed it stays open.
        type(form.findViewById(R.id.challan_no1), "CH2");
        plus.performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        type(form.findViewById(R.id.challan_no1), "");
        plus.performClick();
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void invoiceFileIsReadAndNamed() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        View choose = form.findViewById(R.id.buttonChooseFile);
        ((RadioButton) form.findViewById(R.id.radioYes)).setChecked(true);
        assertEquals(View.VISIBLE, choose.getVisibility());
        byte[] pdf = pickPdf(form, choose, "inv.pdf");
        assertEquals("inv.pdf", ((TextView) form.findViewById(R.id.filename1)).getText().toString());
        // base64File1 is private, so it is read by reflection; the DEFAULT flag adds line breaks,
        // so both sides must use it to compare equal.
        assertEquals(Base64.encodeToString(pdf, Base64.DEFAULT), field("base64File1").get(form));

        ((RadioButton) form.findViewById(R.id.radioNo)).setChecked(true);
        assertEquals(View.GONE, choose.getVisibility());
    }

    @Test
    public void submitsANewDelivery() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        fill(form, "MH12AB1234", "CH101", "12000");
        submit(form);
        // Success starts the completion screen and finishes the form.
        Intent next = waitForStart(form);
        assertEquals(CompleteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());

        // Index 0 is the one seeded order, which openOrder edits as order "1", so the new delivery
        // is appended at index 1.
        JsonObject stored = server.transactions().get(1).getAsJsonObject();
        assertEquals("PO100", stored.get("ponumberid").getAsString());
        assertEquals("1", stored.get("vendorid").getAsString());
        assertEquals("MH12AB1234", stored.get("vehicleno").getAsString());
        // Driver id 2 comes from leaving the vehicle field on MH12AB1234, not from anything typed.
        assertEquals("2", stored.get("driverid").getAsString());
        assertEquals("CH101", stored.get("challanno").getAsString());
        assertEquals("12000", stored.get("netweight").getAsString());
    }

    @Test
    public void submitsTwoChallansWithDecimalWeightsAndAnInvoiceEach() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        fill(form, "MH12AB1234", "CH101", "12000.5");
        form.findViewById(R.id.plusButton).performClick();
        type(form.findViewById(R.id.challan_no1), "CH102");
        type(form.findViewById(R.id.net_1), "300.5");
        byte[][] invoices = attachBothInvoices(form);
        submit(form);
        assertEquals(CompleteActivity.class.getName(), waitForStart(form).getComponent().getClassName());

        JsonObject stored = server.transactions().get(1).getAsJsonObject();
        // Both the decimal weight and each invoice reach the server unchanged, one Base64 file per
        // challan.
        assertEquals("300.5", stored.get("netone").getAsString());
        assertEquals(Base64.encodeToString(invoices[0], Base64.DEFAULT), stored.get("invoicefileone").getAsString());
        assertEquals(Base64.encodeToString(invoices[1], Base64.DEFAULT), stored.get("invoicefiletwo").getAsString());
    }

    @Test
    public void editsAnOrderWithOneUpdate() throws Exception {
        // The extras prefill the form, and because a second challan ("challannoone") is given, the
        // second challan section opens already shown.
        PoInsertFormActivity form = openOrder("1");
        assertEquals("MH04EF9012", vehicle(form).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.optionalForm).getVisibility());
        attachBothInvoices(form);
        // The vehicle is changed without leaving the field, so no driver lookup runs.
        type(vehicle(form), "MH04EF7777");
        submit(form);
        assertEquals(CompleteActivity.class.getName(), waitForStart(form).getComponent().getClassName());
        // Waits 300 ms so that a second update or a second start would have time to appear before
        // the checks below.
        idleFor(300);
        assertEquals(1, Collections.frequency(server.calls, "updatetransaction"));
        assertNull(shadowOf(form).getNextStartedActivity());

        JsonObject order = server.transactions().get(0).getAsJsonObject();
        assertEquals("MH04EF7777", order.get("vehicleno").getAsString());
        // driverid stays at 4 even though the vehicle changed, since no focus change ran a new
        // lookup.
        assertEquals("4", order.get("driverid").getAsString());
        assertEquals("CH901", order.get("challanone").getAsString());
        assertEquals("300", order.get("netone").getAsString());
    }

    @Test
    public void refusedOrFailedUpdateCanBeSentAgain() throws Exception {
        // Order "9" is not in the seed, so the server refuses it and its own message is shown. The
        // "gone/" path then gives an HTTP error with a different message. Both cases re-enable the
        // submit button, so the same form can send again.
        PoInsertFormActivity form = openOrder("9");
        attachBothInvoices(form);
        submitAndWaitForRefusal(form);
        assertEquals("Something went Wrong !", dialogMessage());

        ApiClient.baseUrl += "gone/";
        submitAndWaitForRefusal(form);
        assertEquals("Something went wrong", dialogMessage());
        // The request still reaches the server under the changed path, so the error comes from the
        // server's answer and not from a failed connection.
        assertTrue(server.calls.contains("gone/updatetransaction"));
    }

    @Test
    public void validateStopsAtEachBrokenRule() throws Exception {
        PoInsertFormActivity form = open("1", "CEM2");
        // Each step repairs the previous error, which proves the order of the checks: vehicle
        // length, driver, challan number, quantity, duplicate challan, then invoice.
        type(vehicle(form), "MH12");
        submitAndWaitForRefusal(form);
        assertTrue(vehicle(form).getError().toString().startsWith("Enter Vehicle Number"));

        // A full-length number that is never left, so no driver is picked and the driver rule
        // fails.
        type(vehicle(form), "MH12AB9999");
        submitAndWaitForRefusal(form);
        assertEquals("select driver", error(form, R.id.driverlbl));

        leave(type(vehicle(form), "MH12AB1234"));
        submitAndWaitForRefusal(form);
        assertEquals("Enter Challan No", error(form, R.id.challanno));

        // 60000 is above the 50000 available quantity that open passes by default.
        fill(form, "MH12AB1234", "CH101", "60000");
        submitAndWaitForRefusal(form);
        assertEquals("more than available Qty !", error(form, R.id.netweight));

        type(form.findViewById(R.id.netweight), "1000");
        form.findViewById(R.id.plusButton).performClick();
        type(form.findViewById(R.id.challan_no1), "CH101");
        type(form.findViewById(R.id.net_1), "100");
        submitAndWaitForRefusal(form);
        // The second challan may not repeat the first.
        assertEquals("Challan No could not be same  !", error(form, R.id.challan_no1));

        type(form.findViewById(R.id.challan_no1), "CH102");
        ((RadioButton) form.findViewById(R.id.radioYes)).setChecked(true);
        submitAndWaitForRefusal(form);
        // The missing-invoice error is shown on the second challan's field, and none of these
        // refusals sent a transaction.
        assertEquals("Upload Invoice File  !", error(form, R.id.challan_no1));
        assertFalse(server.calls.contains("addnewtransaction"));
    }

    @Test
    public void serverRefusesAHeldVehicleOrARecordedChallan() throws Exception {
        // MH04EF9012 is the vehicle on the seeded PO200 order, so the vehicle check refuses it,
        // and the error ends with that order's site name, RDC THANE.
        PoInsertFormActivity form = open("1", "CEM2", "ponumberid", "PO200");
        fill(form, "MH04EF9012", "CH900", "12000");
        submit(form);
        waitFor(() -> vehicle(form).getError() != null);
        assertEquals("vehicle is still Active !RDC THANE", vehicle(form).getError().toString());
        assertTrue(form.findViewById(R.id.cirLoginButton).isEnabled());

        PoInsertFormActivity other = open("1", "CEM2", "ponumberid", "PO200");
        // CH900 is the seeded order's challan on PO200, so this delivery is refused and no
        // transaction is added.
        fill(other, "MH12CD5678", "CH900", "12000");
        submit(other);
        waitFor(() -> "Challan No CH900 is already recorded for PO200".equals(dialogMessage()));
        assertTrue(other.findViewById(R.id.cirLoginButton).isEnabled());
        assertEquals(1, server.transactions().size());
    }

    @Test
    public void serverHttpErrorsShowAnErrorAndLetTheUserRetry() throws Exception {
        PoInsertFormActivity checked = open("1", "CEM2");
        // A form opened with a vehicle and driver already filled in ("dribvername" as the extra is
        // spelled) must fail the same way as one where the vehicle was picked.
        PoInsertFormActivity prefilled = open("1", "CEM2", "vehicleno", "MH12AB1234", "dribvername", "RAMESH PATIL(9822000001)");
        ApiClient.baseUrl += "gone/";
        fill(checked, "MH12CD5678", "CH101", "12000");
        submitAndWaitForRefusal(checked);
        assertEquals("Something went wrong", dialogMessage());

        fill(prefilled, "MH12AB1234", "CH102", "12000");
        submitAndWaitForRefusal(prefilled);
        assertEquals("Something went wrong", dialogMessage());
        // The recorded call proves the prefilled path still reaches addnewtransaction.
        assertTrue(server.calls.contains("gone/addnewtransaction"));
    }

    @Test
    public void materialOfficerAtThePlantCannotSubmit() throws Exception {
        // At these coordinates the location matches, and the form refuses before checking the
        // vehicle.
        PoInsertFormActivity form = openAsMaterialOfficer(18.5205, 73.8567, true);
        waitFor(() -> form.locationmatch);
        fill(form, "MH12AB1234", "CH101", "12000");
        submit(form);
        assertEquals(" You can not create Transaction From Plnat !", dialogMessage());
        assertFalse(server.calls.contains("checkvehiclestat"));

        PoInsertFormActivity firstUse = openAsMaterialOfficer(18.5205, 73.8567, false);
        assertFalse(firstUse.locationmatch);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Denied at first, then granted; the test passes request code 1 with the result, after
        // which the location is read and matches.
        firstUse.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> firstUse.locationmatch);
    }

    @Test
    public void materialOfficerAwayFromThePlantSubmits() throws Exception {
        // 18.5304 is 0.0099 degrees north of 18.5205, about 1.1 km at 111 km per degree, and that
        // is far enough for no match, so the submit goes through.
        PoInsertFormActivity form = openAsMaterialOfficer(18.5304, 73.8567, true);
        assertFalse(form.locationmatch);
        fill(form, "MH12AB1234", "CH101", "12000");
        submit(form);
        assertEquals(CompleteActivity.class.getName(), waitForStart(form).getComponent().getClassName());
    }

    private PoInsertFormActivity openAsMaterialOfficer(double latitude, double longitude, boolean allowed) throws Exception {
        // The role is read from the "myrole" preferences under "rdcrole".
        app.getSharedPreferences("myrole", Context.MODE_PRIVATE).edit().putString("rdcrole", "MATERIALOFFICER").commit();
        if (allowed) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Location here = new Location("test");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        boolean[] asked = {false};
        // A dynamic proxy can only implement an interface. Every method except getLastLocation
        // returns null, and getLastLocation returns an already completed Task holding the given
        // location and records that it was asked.
        FusedLocationProviderClient device = (FusedLocationProviderClient) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getLastLocation")) {
                        return null;
                    }
                    asked[0] = true;
                    return Tasks.forResult(here);
                });
        // The hook runs after create but before start and resume, so the form uses the fake client
        // from then on.
        PoInsertFormActivity form = open("1", "CEM2", created -> {
            try {
                field("fusedLocationClient").set(created, device);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Waits until the location has been asked for, then idles so the Task's listener can run.
        if (allowed) {
            waitFor(() -> asked[0]);
            idleFor(100);
        }
        return form;
    }

    private PoInsertFormActivity open(String user, String item, String... extras) throws Exception {
        return open(user, item, form -> { }, extras);
    }

    /** Starts the form as the purchase-order list does, after the login, and waits for its lists. */
    private PoInsertFormActivity open(String user, String item, Consumer<PoInsertFormActivity> created, String... extras)
            throws Exception {
        // Written before the activity is built, into the "loginpref" userid that SharedPref reads.
        app.getSharedPreferences("loginpref", Context.MODE_PRIVATE).edit().putString("userid", user).commit();
        Intent intent = new Intent(app, PoInsertFormActivity.class).putExtra("ponumberid", "PO100")
                .putExtra("itemname", item).putExtra("availablety", "50000").putExtra("sitename", "RDC PUNE")
                .putExtra("vemail", "vendor@example.com");
        // Extras come in name and value pairs and override the defaults; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<PoInsertFormActivity> controller = Robolectric.buildActivity(PoInsertFormActivity.class, intent).create();
        created.accept(controller.get());
        PoInsertFormActivity form = controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        // Both adapters exist only after both list calls have answered.
        waitFor(() -> vehicle(form).getAdapter() != null && driver(form).getAdapter() != null);
        return form;
    }

    /** Opens the form to edit the order, as the list does for vendor 5's delivery on PO200. */
    private PoInsertFormActivity openOrder(String orderid) throws Exception {
        // The extra names, including "chllanno" and "dribvername", are used as they stand because
        // they must match the form's own keys.
        return open("5", "CEM2", "ponumberid", "PO200", "sitename", "RDC THANE",
                "orderid", orderid, "vehicleno", "MH04EF9012", "dribvername", "ANIL MORE(9822000003)",
                "chllanno", "CH900", "net", "12000", "challannoone", "CH901", "netone", "300");
    }

    private static void fill(PoInsertFormActivity form, String vehicleNumber, String challan, String net) {
        // Only the vehicle field is left, so its driver is filled in; the other fields need no
        // focus change.
        leave(type(vehicle(form), vehicleNumber));
        type(form.findViewById(R.id.challanno), challan);
        type(form.findViewById(R.id.netweight), net);
    }

    private static void submit(PoInsertFormActivity form) {
        form.findViewById(R.id.cirLoginButton).performClick();
    }

    private void submitAndWaitForRefusal(PoInsertFormActivity form) throws Exception {
        submit(form);
        // The button is disabled while a request is in flight and re-enabled on a refusal; after a
        // failed local check it is already enabled, so the wait ends at once.
        waitFor(() -> form.findViewById(R.id.cirLoginButton).isEnabled());
    }

    private Dialog openPopup(PoInsertFormActivity form) {
        // Choosing the last entry and leaving the field opens the add-driver popup.
        leave(type(driver(form), "Add new Driver"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    private Dialog addDriver(PoInsertFormActivity form, String name, String mobile) {
        Dialog popup = openPopup(form);
        type(popup.findViewById(R.id.userName), name);
        type(popup.findViewById(R.id.mobile), mobile);
        popup.findViewById(R.id.button_save_user_data).performClick();
        return popup;
    }

    private byte[] pickPdf(Activity form, View choose, String name) {
        byte[] pdf = ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8);
        Uri uri = Uri.parse("content://com.example.files/docs/" + name);
        // Registers the bytes so the content resolver returns them for this URI, as a file
        // picker's result would.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf));
        choose.performClick();
        // The form starts a chooser that wraps a GET_CONTENT intent for PDFs; receiveResult
        // delivers the picked URI back to the form.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return pdf;
    }

    private byte[][] attachBothInvoices(Activity form) {
        ((RadioButton) form.findViewById(R.id.radioYes)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radioYes1)).setChecked(true);
        return new byte[][]{pickPdf(form, form.findViewById(R.id.buttonChooseFile), "inv1.pdf"),
                pickPdf(form, form.findViewById(R.id.buttonChooseFile1), "inv2.pdf")};
    }

    private static Intent waitForStart(Activity form) throws Exception {
        // Peeks without consuming, then takes the intent, so a later getNextStartedActivity sees
        // only a further start, which is how the edit test proves there was none.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    private static AutoCompleteTextView vehicle(Activity form) {
        return form.findViewById(R.id.autoCompleteTextView);
    }

    private static AutoCompleteTextView driver(Activity form) {
        return form.findViewById(R.id.drivername);
    }

    private static <T extends TextView> T type(T field, String text) {
        field.setText(text);
        return field;
    }

    /** What Android does when a field loses focus. */
    private static void leave(View field) {
        // Calls the listener directly; it throws a NullPointerException if the field has none.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private static String error(Activity form, int id) {
        CharSequence error = ((TextView) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static List<String> items(AutoCompleteTextView field) {
        ListAdapter adapter = field.getAdapter();
        List<String> items = new ArrayList<>();
        // A missing adapter yields an empty list instead of a failure.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.textMessage);
        // Null when there is no dialog, when it has no textMessage (as with the spinner), or when
        // it has been closed.
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = PoInsertFormActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main thread's work, where the server's answers arrive, until done (5 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms; each sleep lets the server answer, and each idle runs the
        // callbacks posted to the main looper. The final assert fails the test on a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(int millis) throws InterruptedException {
        // Runs millis/10 rounds without any condition; for example, 300 gives 30 rounds.
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
