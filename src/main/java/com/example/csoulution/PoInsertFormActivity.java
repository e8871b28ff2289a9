/*
 * Collects a delivery entry against the order id passed in as ponumberid: a vehicle, a driver, one
 * or two challan numbers with net weights, and optional PDF invoices. It sends the entry to the
 * server as a new transaction, or as an update when an orderid extra is present. onCreate reads
 * the intent extras, binds the views, loads the vehicle and driver suggestions asynchronously and,
 * for material officers, starts a site-distance check that can block submission. Submitting runs
 * checkvehicle, or skips it for an unchanged prefilled vehicle, then validate; orderinsert makes
 * the network call only when no validate check fails. Callbacks share state through fields such as
 * driverid, ready, vavailable, optionalFormflag and the two Base64 invoice slots.
 */
package com.example.csoulution;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import static java.util.Locale.ROOT;

/**
 * All state lives in fields and is changed from UI listeners and Retrofit callbacks. On Android,
 * Retrofit delivers those callbacks on the main thread, so they never run at the same time as the
 * listeners.
 */
public class PoInsertFormActivity extends AppCompatActivity {
    ArrayAdapter<String> adapter;
    String drivernamefororder;
    private EditText challanno;
    private EditText challan_no1;
    private EditText invoicenumbe;
    private EditText invoicenumbe2;
    private EditText net_1;
    private ImageView btnimg;
    CircleImageView img;
    private Button buttonChooseFile;
    private Button buttonChooseFile1;
    private TextView aditional;
    private AutoCompleteTextView sp;
    private EditText net;
    private TextView weightlabel;
    AutoCompleteTextView autoCompleteTextView;
    private Spinner vehiclenumber;
    private Button btnsubmitpo;
    Vibrator v;
    Bitmap bitmap;
    /**
     * An empty string means no invoice file has been read into this slot; validate tests for that,
     * and orderinsert sends the slot as it stands. Slot 1 belongs to buttonChooseFile and slot 2
     * to buttonChooseFile1.
     */
    private String base64File1 ="";
    private String base64File2 ="";
    /** Whether the second invoice's choose button started the current pick. */
    private boolean secondInvoicePick;
    private Spinner spinlocation;
    /**
     * Shares the value 1 with LOCATION_PERMISSION_REQUEST_CODE. They do not collide, because
     * activity results and permission results arrive through separate callbacks.
     */
    private final static int PICK_FILE_REQUEST = 1;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    String challanno1;
    private ImageButton plusButton;
    private FusedLocationProviderClient fusedLocationClient;
    private String netone1;
    private String challanoneno;
    String vehicleno1,ponumberid1,net1,itemname;
    String encodedimage;
    private EditText gross,tare;
    /**
     * Numeric id of the logged-in user, compared with each driver entry's user id in loaddrivers.
     */
    int myid;
    String roleid,rolename,orderid,rdcsite,sitename;

    List<UserLIst> rs = new ArrayList<>();
    List<Vehiclelist> vs = new ArrayList<>();
    private AutoCompleteTextView driverfield;
    /**
     * Vehicle verdict: empty before any check, "yes" when free, "no" when checkvehicle reports the
     * vehicle active elsewhere. validate refuses both "" and "no".
     */
    String ready = "";
    String drivernameforsubmit = "";
    /**
     * Fixed values sent with every new transaction.
     */
    String  MRNNO = "0",ROYALTI_PASS = "0",grossweight = "0",tareweight = "0",netweight = "0";
    /**
     * True once the vehicle counts as free, either from checkvehicle or from the unchanged
     * prefilled vehicle; validate refuses to continue while it is false.
     */
    private boolean vavailable;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
    /**
     * Formatted once, when the activity instance is created, so the transaction time sent is the
     * time the form opened, not the time it was submitted. Example: a form opened at 09:58 and
     * submitted at 10:05 still sends 09:58.
     */
    String myDate = format.format(new Date());
    String challannumber = " ";
    String  vendorid,vehiclenumberinput;
    /**
     * "0" means no driver is chosen, and validate refuses to submit while it holds that value. Any
     * other value is a user id taken from the vehicle or driver lists.
     */
    String driverid = "0" ,ponumberid ,vendoremail;
    List<Locationlist> ls = new ArrayList<>();
    List<RoleList> rl = new ArrayList<>();
    /**
     * One dialog instance is reused by driver loading, adding a driver and submission. Each step
     * starts it before its request and dismisses it on the outcome.
     */
    final LoadingDialog loadingDialog = new LoadingDialog(PoInsertFormActivity.this);
    // site coordinates fetched from the server
    float Locationlati = 0,Locationlongi = 0;
    String ActiveVehicleSiteName ;
    String DriverName;
    String driverlist;
    /**
     * True once the device's last known position lies within RADIUS metres of the site; the submit
     * button then refuses to proceed. It stays false for other roles, and when the position or the
     * site coordinates cannot be read.
     */
    boolean locationmatch = false;
    String creationtime;
   private   TextView onechallan;
    private EditText email;
    private RadioGroup radioGroup;
    private RadioButton radioYes,radioNo;

    private RadioGroup radioGroup1;
    private RadioButton radioYes1,radioNo1;

    String siteid;
    /**
     * 1 when the first entry is marked as an invoice (radioYes), 0 for a plain challan. It is sent
     * as a string, and validate uses it to decide whether base64File1 is required; withinvoicetwo
     * plays the same role for the second entry.
     */
    int withinvoiceone = 0;
    int withinvoicetwo = 0;

    private boolean driverstate;
    private LinearLayout invoice,additionalchallan;
    private TextView invoicadditional,invoicadditiona;
    String availableqty;
    private TextView emailtxt,roletxt,locationtxt,confirmtext,driverlbl,passtext;
    private Spinner drivername;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_po_insert_form);
        // Site id stored under the "locid" preferences; an empty string when none has been stored.
        SharedPreferences prefs = getSharedPreferences("locid", MODE_MULTI_PROCESS);
        siteid = prefs.getString("loc", "");
        initMainActivityControls();
        Intent i = getIntent();
        ponumberid = i.getStringExtra("ponumberid");
         itemname = i.getStringExtra("itemname");
        // Only these item codes may carry a second challan, so the plus button is shown just for
        // them. Example: itemname "GGBS" shows it and "SAND1" hides it.
        String itemNamesArray[] = {"GGBS", "FLYASH", "CEMOPC", "CEMOPCFREE", "CEMPPC", "ALCOFINE", "CEM1", "CEM2", "CEM3", "FLYASHFREE","GGBSFREE","ULTFNE","CEMSRC","CEMPSC","CEMPSCFREE","ULTPOZ100","MSILICAFRE","MICROFINE","CEMPPCFREE"};
        // A missing extra (null) is not found in the list, so the button is hidden.
        boolean isItemNameInArray = Arrays.asList(itemNamesArray).contains(itemname);
         plusButton = findViewById(R.id.plusButton);

        if (isItemNameInArray) {
            // The itemname is in the array, so make the view visible
            plusButton.setVisibility(View.VISIBLE);
            System.out.println("View is now VISIBLE.");
        } else {
            // The itemname is not in the array, so make the view gone
            plusButton.setVisibility(View.GONE);
            System.out.println("View is now GONE.");
        }
// initialize the location client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        optionalForm = findViewById(R.id.optionalForm);
        radioGroup = findViewById(R.id.radioGroup);
        radioYes = findViewById(R.id.radioYes);
        radioNo = findViewById(R.id.radioNo);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioYes1 = findViewById(R.id.radioYes1);
        radioNo1 = findViewById(R.id.radioNo1);


         // Read from the "availablety" extra. It must parse as a number, because the quantity
         // checks below and validate both call Double.parseDouble on it.
         availableqty = i.getStringExtra("availablety");
         sitename = i.getStringExtra("sitename");

        vendoremail = i.getStringExtra("vemail");
         // These extras prefill the form when an existing order is opened for editing, which
         // happens in the orderid block at the end of onCreate.
         challanno1 = i.getStringExtra("chllanno");
         vehicleno1 = i.getStringExtra("vehicleno");
     ponumberid1 = i.getStringExtra("ponumberid");
         net1 = i.getStringExtra("net");
         // Read from the "dribvername" extra. When set, loaddrivers lists it first, and the submit
         // handler can skip the server vehicle check for the prefilled vehicle.
         DriverName = i.getStringExtra("dribvername");
      challanoneno = i.getStringExtra("challannoone");
         netone1 = i.getStringExtra("netone");
         buttonChooseFile = findViewById(R.id.buttonChooseFile);
        buttonChooseFile1 = findViewById(R.id.buttonChooseFile1);


        challan_no1= findViewById(R.id.challan_no1);
        invoicenumbe= findViewById(R.id.invoicenumbe);
        invoicenumbe2 = findViewById(R.id.invoicenumbe2);
        net_1 = findViewById(R.id.net_1);
        aditional = findViewById(R.id.aditional);
        // A non-null orderid switches the screen to edit mode. The fields are prefilled at the end
        // of onCreate, and orderinsert calls updatetransaction instead of addnewtransaction.
        orderid = i.getStringExtra("orderid");
        invoicadditiona = findViewById(R.id.invoicadditiona);
        invoicadditional = findViewById(R.id.invoicadditional);
        additionalchallan = findViewById(R.id.additionalchallan);

        // material officers get their location checked against the site location

     SharedPreferences myroleId = getSharedPreferences("myrole", MODE_MULTI_PROCESS);
        // Empty when no role has been stored, which skips the location check.
        String role = myroleId.getString("rdcrole", "");
                // Only material officers get the location check; for other roles locationmatch
                // stays false.
                if (role.equals("MATERIALOFFICER")) {
                    // check for permission
                    if (ActivityCompat.checkSelfPermission(PoInsertFormActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The request is asynchronous. The answer arrives in
                        // onRequestPermissionsResult, which calls getCurrentLocation when
                        // permission is granted.
                        ActivityCompat.requestPermissions(PoInsertFormActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION_REQUEST_CODE);
                    }
                    // The site's coordinates are needed either way: once permission is granted,
                    // onRequestPermissionsResult measures against them.

                    Call<LocationPoJo> locationcall = ApiClient.getApi().getlocationofsite(sitename);

                    locationcall.enqueue(new Callback<LocationPoJo>() {
                        @Override
                        public void onResponse(Call<LocationPoJo> call, @NonNull Response<LocationPoJo> response) {

                            // A successful response without a latitude leaves the coordinates at 0
                            // and the check off. Both values are parsed as floats, so a
                            // non-numeric string throws here.
                            if (response.isSuccessful() && response.body().getLatitude() != null) {
                                Locationlati = Float.parseFloat(response.body().getLatitude());
                                Locationlongi = Float.parseFloat(response.body().getLongitude());
                                // Runs only after the coordinates are stored, so this measurement
                                // compares against the site's real position.
                                getCurrentLocation();
                            } else {
                                locationmatch = false;

                            }


                        }

                        // A failed lookup leaves locationmatch false, so submission is not
                        // blocked.
                        @Override
                        public void onFailure(Call<LocationPoJo> call, Throwable t) {

                        }

                    });



                }

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second form can only be toggled once the first net weight is non-zero.
                // Example: "0" or "" shows a toast and nothing changes; "12.5" toggles the form.
                // net is bound later in onCreate, which works because this listener only runs on a
                // click after onCreate has finished.
                String netweight = net.getText().toString();
                String challanone = challan_no1.getText().toString().replaceAll("\\r","");
                String net_one = net_1.getText().toString().replaceAll("\\r","");
                if(netweight.equals("0") || netweight.isEmpty())
                {
                    Toast.makeText(PoInsertFormActivity.this,"Chalan Weight is Zero",Toast.LENGTH_SHORT).show();

                }
                else{
                    Toast.makeText(PoInsertFormActivity.this, netweight, Toast.LENGTH_SHORT).show();
                    // Opening the form sets optionalFormflag, so validate then applies the
                    // double-challan rules.
                    if (optionalForm.getVisibility() == View.GONE) {
                        optionalForm.setVisibility(View.VISIBLE);
                        optionalFormflag = true;
                        plusButton.setImageResource(R.drawable.ic_baseline_remove_24);

                    }else if (challanone.equals("") && net_one.equals("")) {

                        optionalForm.setVisibility(View.GONE);
                        optionalFormflag = false;
                        plusButton.setImageResource(R.drawable.ic_baseline_plus_one_24);
                    }else{
                        Toast.makeText(PoInsertFormActivity.this, "There is  2nd Challan Available", Toast.LENGTH_SHORT).show();
                    }



                }

            }
        });
        // onclickfile chooser
        View.OnClickListener fileChooserClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which button started the pick, so onActivityResult can store the file in
                // the matching slot.
                secondInvoicePick = v == buttonChooseFile1;
                openFileChooser();
            }
        };

//  invoice radio groups

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioButton = findViewById(checkedId);
                String selectedText = selectedRadioButton.getText().toString();
                Toast.makeText(PoInsertFormActivity.this,selectedText,Toast.LENGTH_SHORT).show();

                onechallan = findViewById(R.id.onechallan);
                // Yes marks the first entry as an invoice: the file button appears and
                // withinvoiceone becomes 1. No hides the button and the file label and resets the
                // flag, but keeps any file already in base64File1.
                if (checkedId == R.id.radioYes) {
                    buttonChooseFile.setVisibility(View.VISIBLE);
                    onechallan.setText("Enter Invoice Number");
                    withinvoiceone = 1;

                } else if (checkedId == R.id.radioNo) {
                    buttonChooseFile.setVisibility(View.GONE);
                    invoicadditiona.setVisibility(View.GONE);
                    onechallan.setText("Enter Challan No Number");
                    withinvoiceone = 0;
                }
            }
        });
        // Same pattern for the second entry. No also hides additionalchallan, and an already
        // chosen base64File2 is kept.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Handle radio button 2 selection
                if (checkedId == R.id.radioYes1) {
                    // Perform action for "Yes" selection
                    buttonChooseFile1.setVisibility(View.VISIBLE);
                    aditional.setText("Enter Second Invoice Number");
                    withinvoicetwo = 1;
                } else if (checkedId == R.id.radioNo1) {
                    // Perform action for "No" selection
                    buttonChooseFile1.setVisibility(View.GONE);
                    invoicadditional.setVisibility(View.GONE);
                    additionalchallan.setVisibility(View.GONE);
                    aditional.setText("Enter  Second Challan  Number");
                    withinvoicetwo = 0;

                }
            }
        });
        // One listener serves both buttons and tells them apart by the clicked view.
        buttonChooseFile.setOnClickListener(fileChooserClickListener);
        buttonChooseFile1.setOnClickListener(fileChooserClickListener);
        // Dismissed when loaddrivers receives a successful driver list.
        loadingDialog.startLoading();
        weightlabel = findViewById(R.id.weightdatas);


         // Logged-in user id as a string, sent as the vendor id of a new transaction.
         vendorid =SharedPref.getInstance(PoInsertFormActivity.this)
                 .LoggedInUserId();
        driverfield = findViewById(R.id.drivername);
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        btnsubmitpo = findViewById(R.id.cirLoginButton);
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

         // Read once here, before the vehicle list or any edit-mode prefill has set the field, so
         // it holds the field's initial text.
         vehiclenumberinput = autoCompleteTextView.getText().toString();
        driverlbl = findViewById(R.id.driverlbl);
        challanno = findViewById(R.id.challanno);


//black listed item

        String blacklisted[] = {"ADMAEA","ADMBA","ADMCORR","ADMCORRFRE","ADMCRST","ADMHPCEA","ADMHPCEA1","ADMHPCEAFR","ADMHRWRA","ADMHRWRAFR","ADMLPCEA","ADMLPCEAFR","ADMMPCEA","ADMMPCEAFR","ADMNONSHR","ADMPCEA","ADMRA","ADMRAFREE","ADMSFWRA","ADMVMA","ADMWPA","ADMWPAFREE","ICE","WATER","WATERFREE","ULTFNE","ULTPOZ100","MSILICA","MSILICAFRE","PCPP1","PCPPM","ALCOFINE","ALCOFREE"};
        List<String> blacklisteditemarray =Arrays.asList(blacklisted);
        // Items in this list need at least 2000 available. The message calls that 2 MT, so 1000
        // units equal one MT. availableqty must be numeric or parseDouble throws.
        if(blacklisteditemarray.contains(itemname))
        {

            double availableqtyvalue = Double.parseDouble(availableqty);
            if (availableqtyvalue < 2000) {
                // Available quantity is less than 2 tons
                btnsubmitpo.setEnabled(true);
                autoCompleteTextView.setEnabled(false);
                Showerrordialog("Available Quantity is less than 2 MT, please contact MO.");

            }
        }
// items that need at least 20 MT available

        String blacklisteditemformt[] = {"BOMIC","CA10MM","CA10MMFREE","CA10MMS","CA12MM","CA12MMFREE","CA20MM","CA20MMFREE","CA20MMS","CA25MMFREE","CA40MM","CEM1","CEM5","CEMOPC","CEMOPCFREE","CEMPPC","CEMPPCFREE","CEMPSC","CEMPSCFREE","CEMSRC","EPSTB","FACSSAND","FACSSFREE","FAGBS","FAGBSFREE","FAMSAND","FAMSFREE","FARSAND","FARSFREE","FASLAG","FAWSAND","FAWSFREE","FIBREPE","FIBREPP","FIBRESS","FIBRESSFRE","FLYASH","FLYASHFREE","GGBS","GGBSFREE","MICROFINE","SAND1","SAND2","SAND3","SLAG"};
        List<String> blacklisteditemformtitem =Arrays.asList(blacklisteditemformt);
        if(blacklisteditemformtitem.contains(itemname))
        {

            double availableqtyvalue = Double.parseDouble(availableqty);
            // Same scale as the list above: 20000 units are shown as 20 MT. Example: availableqty
            // "15000" locks the vehicle field and shows the dialog, while "20000" passes.
            if (availableqtyvalue < 20000) {

                btnsubmitpo.setEnabled(true);
                autoCompleteTextView.setEnabled(false);
                Showerrordialog("Available Quantity is less than 20 MT, please contact MO.");

            }
        }


        // net must be bound before the edit-mode block at the end of onCreate writes net1 into it.
        net = findViewById(R.id.netweight);


      // loaddrivers fills the driver field and loadvehicles fills the vehicle field; both load
      // asynchronously.
      loaddrivers();
        loadvehicles();

       // Throws if the stored user id is not numeric. It is set before loaddrivers' callback can
       // run, because Retrofit callbacks arrive on the main thread after onCreate returns.
       myid = Integer.parseInt( SharedPref.getInstance(PoInsertFormActivity.this).LoggedInUserId());

        //edit text on click


        challanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gives the driver field focus, which runs its focus listener, so an unmatched
                // driver opens the add-driver dialog before a challan is typed.
                driverfield.requestFocus();
            }
        });


        /* Click Event For Submit Button  */
        btnsubmitpo.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled before any network call, so repeated taps cannot send the
                // transaction twice. Each validation failure and each refused or failed request
                // enables it again.
                if (!btnsubmitpo.isEnabled()) {
                    // Button is already disabled, prevent multiple clicks
                    return;
                }

                btnsubmitpo.setEnabled(false);

                // The device is within RADIUS metres of the site, so the transaction is refused
                // and the loading dialog is not started.
                if(locationmatch)
                {
                    Showerrordialog(" You can not create Transaction From Plnat !");
                }else {

                    loadingDialog.startLoading();

            // Here the text is only upper-cased and stripped of carriage returns, so the
            // comparison with vehicleno1 must match exactly. validate strips every
            // non-alphanumeric character later.
            String vehiclenumberup = autoCompleteTextView.getText().toString().toUpperCase(ROOT).replaceAll("\\r","");
                // An unchanged prefilled vehicle with a known driver skips checkvehicle and is
                // treated as free. Example: editing an order for "AB12CD3456" without touching the
                // field goes straight to validate.
                if(vehiclenumberup.equals(vehicleno1) && !DriverName.isEmpty())
                {
                    vavailable = true;
                    ready = "yes";
                    driverstate = true;
                    validate();
                }else {

                    // checkvehicle goes on to validate by itself when the vehicle is free.
                    checkvehicle(vehiclenumberup);
                }

                }

            }
        });

        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {


                // drivernamefororder briefly holds the vehicle text here; the driver listener
                // reuses the same field for the driver text.
                drivernamefororder = ((TextView) view).getText().toString();
                if (!drivernamefororder.equals("Select Vehicle")) {

                    // Each non-matching vehicle clears the driver and a match breaks out, so the
                    // result depends only on whether some listed vehicle equals the text. With an
                    // empty vs nothing changes.
                    for (Vehiclelist s : vs) {

                        if(drivernamefororder.equals(s.getVehiclenumber()))
                        {
                            driverid = String.valueOf(s.getDriverrid());
                            // Writes the driver in the same "NAME(mobile)" form the driver list
                            // uses, so the driver focus listener can match it.
                            driverfield.setText(s.getDrivername().toUpperCase(ROOT)+"("+s.getDrivermobile()+")");
                            drivernameforsubmit = s.getDrivername();
                            break;
                        }
                        else{
                            driverid = "0";
                            driverfield.setText("");
                            drivernameforsubmit = "";
                        }
                    }

                }


            }
        });

        driverfield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping clears the chosen driver, so a new one has to be picked before validate
                // accepts the form.
                driverid = "0";
                driverfield.setText("");
                driverfield.requestFocus();

            }
        });
        driverfield.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                challanno.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs on both gaining and losing focus. A match must equal "NAME(mobile)" with the name
        // upper-cased, the same form loaddrivers puts in the list.
        driverfield.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                drivernamefororder = ((TextView) view).getText().toString();
                if (!drivernamefororder.equals("Select Driver")) {

                    // Each match overwrites driverid, so when entries share the same name and
                    // mobile the last one wins.
                    for (UserLIst s : rs) {
                        String username  = s.getUsername().toUpperCase(ROOT)+"("+s.getUsermobile()+")";
                        if(username.equals(drivernamefororder))
                        {

                            driverid = String.valueOf(s.getUserid());
                            drivernameforsubmit = s.getUsername();
                            challanno.requestFocus();
                            challanno.setCursorVisible(true);

                        }


                    }


                }
                // drivernameforsubmit is not reset in this listener, so the dialog opens only
                // while no driver has been matched since the vehicle listener last cleared it. It
                // also opens while the "Select Driver" placeholder is showing.
                if(drivernameforsubmit.equals("")){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PoInsertFormActivity.this);
                    alertDialogBuilder.setTitle("Add New Driver");
                    alertDialogBuilder.setIcon(R.drawable.rdcimg01);
                    alertDialogBuilder.setCancelable(false);


                    // A fresh popup view is inflated for each dialog, so the field references used
                    // below point at this dialog's inputs.
                    initPopupViewControls();

                    alertDialogBuilder.setView(popupInputDialogView);

                    final AlertDialog alertDialog = alertDialogBuilder.create();

// Code for showing the dialog
                    alertDialog.show();


// Click listener on the ADD button
                    addbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadingDialog.startLoading();
                            String username1 = userNameEditText.getText().toString();
                            String mobile1 = mobile.getText().toString();

                            // A fixed text is sent as the email value of the new driver.
                            String emailinfo = "no any";

                            // Example: the name "ABCDE" with the mobile "9000000000" passes; a
                            // four-letter name or a nine-digit mobile is refused without a
                            // request.
                            if ((username1.length() >= 5) &&  (mobile1.length() >= 10)) {


                                Call<Setstatus> adddrivercall = ApiClient.getApi().addnewdriver(username1, mobile1,emailinfo,sitename);

                                adddrivercall.enqueue(new Callback<Setstatus>() {
                                    @Override
                                    public void onResponse(Call<Setstatus> call, Response<Setstatus> response) {

                                        if (response.body() == null) {
                                            onFailure(call, new HttpException(response));
                                            return;
                                        }
                                        // Status "1" means the driver was added; "2" means
                                        // refused, with a server message; any other value shows a
                                        // generic error. Every branch reloads the list, so a newly
                                        // added driver becomes selectable.
                                        if(response.body().getStatus().equals("1"))
                                      {

                                          loadingDialog.dismiss();
                                          alertDialog.cancel();
                                          loaddrivers();
                                          challanno.requestFocus();
                                          challanno.setCursorVisible(true);

                                      }else if(response.body().getStatus().equals("2")){

                                          loadingDialog.dismiss();
                                          alertDialog.cancel();
                                          Showerrordialog(response.body().getMessage());
                                          loaddrivers();
                                        }
                                    else {
                                            // The loading dialog stays up until the reload
                                            // succeeds, because loaddrivers dismisses it.
                                            loaddrivers();
                                          alertDialog.cancel();
                                            Showerrordialog("Something went wrong");
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<Setstatus> call, Throwable t) {

                                        // The add dialog stays open, so the same details can be
                                        // sent again.
                                        loadingDialog.dismiss();
                                        loaddrivers();
                                        Showerrordialog("Something went wrong");

                                    }
                                });


                            } else {
                                loadingDialog.dismiss();

                                Showerrordialog("Invalid mobile or name Details");

                            }
                        }
                    });




// Click listener on the Cancel button
                    cancelUserDataButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                }
            }
        });

        // Edit mode opens the second-challan form and sets its flag. validate therefore applies
        // the double-challan rules, including requiring both invoice files.
        if(orderid != null) {
            autoCompleteTextView.setText(vehicleno1);
            challanno.setText(challanno1);
            optionalForm.setVisibility(View.VISIBLE);
            optionalFormflag = true;
            plusButton.setImageResource(R.drawable.ic_baseline_remove_24);
            challan_no1.setText(challanoneno);
            net_1.setText(netone1);
            net.setText(net1);


        }


    }
    /**
     * Both statuses set driverstate to true; only a failed call (network or HTTP error) produces an
     * error dialog.
     */
    private void checkdriver(String driverid) {

        // Sent with the current driverid, which may still be "0". A successful response does not
        // dismiss the loading dialog; validate or orderinsert does that.
        Call<Setstatus> checkdrivercall = ApiClient.getApi().checkdriverstat(driverid);

        checkdrivercall.enqueue(new Callback<Setstatus>() {
            @Override
            public void onResponse(Call<Setstatus> call, @NonNull Response<Setstatus> response) {

                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus().equals("1")) {

                    driverstate = true;
                }

                else {

                    driverstate = true;

                }

            }

            @Override
            public void onFailure(Call<Setstatus> call, Throwable t) {

                loadingDialog.dismiss();
                Showerrordialog("Something went wrong");

            }
        });

    }


    /**
     * The checks run in order. The first one that fails sets an error, vibrates for 100 ms,
     * re-enables submit and dismisses the loading dialog; orderinsert runs only when none fails.
     * The checks read vavailable, ready, driverid, optionalFormflag, both invoice flags and both
     * Base64 slots, all set earlier by listeners and callbacks.
     */
    private void validate() {

        btnsubmitpo.setEnabled(false);
        // Example: "ab 12-cd 3456" becomes "AB12CD3456", ten characters, which passes the length
        // test. Anything shorter than 8 characters after stripping is refused.
        String vehiclenumberup = autoCompleteTextView.getText().toString().toUpperCase(ROOT).replaceAll("[^a-zA-Z0-9]","").replaceAll("\\r","");
        String  challannumber = challanno.getText().toString().replaceAll("\\r","");
        String  netweight = net.getText().toString().replaceAll("\\r","");
        String challanone = challan_no1.getText().toString().replaceAll("\\r","");
        String net_one = net_1.getText().toString().replaceAll("\\r","");


        if (vehiclenumberup.isEmpty() || vehiclenumberup.length() < 8 ||  !vavailable) {

            // ActiveVehicleSiteName is set only when checkvehicle has reported the vehicle as
            // active, so otherwise the message ends in "null".
            autoCompleteTextView.setError("Enter Vehicle Number or Vehicle Number is Active in "+ ActiveVehicleSiteName);
            autoCompleteTextView.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else if (driverid.equals("0")) {
            // Reached when no list entry matched the typed driver.
            driverlbl.setError("select driver");
            driverlbl.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }
        else if (challannumber.isEmpty()) {
            challanno.setError("Enter Challan No");
            challanno.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

    else  if(netweight.isEmpty()) {
            weightlabel.setError("Enter Valid Weight  Data");
            weightlabel.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else  if(Double.parseDouble(netweight) > Double.parseDouble(availableqty)){
            net.setError("more than available Qty !");
            net.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }
        else  if(Double.parseDouble(netweight) < 1){
            net.setError("Challan Qty Should Not be Zero !");
            net.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else if(ready.equals("no") || ready.equals("")) {

            autoCompleteTextView.setError("vehicle is still Active !");
            autoCompleteTextView.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }


        else if (optionalFormflag && challanone.isEmpty()){
            challan_no1.setError("Please Enter Additional Chalan No !");
            challan_no1.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else if (net_one.isEmpty() && optionalFormflag){
            net_1.setError("more than available Qty !");
            net_1.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else  if((optionalFormflag && net_one.isEmpty()) || net_one.equals("0")){
            net_1.setError("Please Enter Additional Net  !");
            net_1.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else  if(optionalFormflag && Double.parseDouble(net_one) > Double.parseDouble(availableqty)){
            net_1.setError("more than available Qty  !");
            net_1.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

    else  if( challanone.equals(challannumber)){
        challan_no1.setError("Challan No could not be same  !");
        net_1.requestFocus();
        v.vibrate(100);
        btnsubmitpo.setEnabled(true);
        loadingDialog.dismiss();
    }

        else if(withinvoiceone !=0 && base64File1 == ""){
            challan_no1.setError("Upload Invoice File  !");
            net_1.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else if (optionalFormflag && ((Double.parseDouble(net_one) < 1) || (Double.parseDouble(netweight) < 1))){
            challanno.setError(" In case of double  Net Weight Require !");
            challanno.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }

        else if(withinvoicetwo !=0 && base64File2 == ""){
            challanno.setError(" Invoice File Require in Second Challan  !");
            challanno.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }
        else  if(optionalFormflag && (base64File1 == "" || base64File2 == "")){
            challanno.setError(" Invoice  Require in Double  Challan case !");
            challanno.requestFocus();
            v.vibrate(100);
            btnsubmitpo.setEnabled(true);
            loadingDialog.dismiss();
        }
        else {
            // Passes the cleaned vehicle number and the raw second-challan values; orderinsert
            // maps an empty net_one to "0".
            orderinsert(vehiclenumberup,challannumber,netweight,ponumberid,challanone,net_one);
        }
    }

    private void orderinsert(String vehiclenumberup, String challannumber, String netweight, String ponumberid, String challanone, String net_one) {

        // Example: "" or " " becomes "0", while "7.5" is kept. Only the insert request uses this
        // value; the update request sends net_one unchanged.
        String sanitizedNetOne = net_one;
        if (net_one == null || net_one.trim().isEmpty()) {
            sanitizedNetOne = "0";
        }

        // Fixed values sent with every new transaction; weight fills two of the parameters.
        String moisper = "0.00",acceptby = "1",condi = "0",weight="0";
        // The invoice flags go out as "0" or "1" strings, next to the two Base64 slots, which are
        // empty strings when no file was kept.
        InsertTransaction i = new InsertTransaction(myDate, driverid, vendorid, ponumberid, weight, weight,netweight,  MRNNO, challannumber, ROYALTI_PASS, vehiclenumberup, moisper, acceptby,encodedimage, condi, condi,vendoremail,challanone,sanitizedNetOne,String.valueOf(withinvoiceone),String.valueOf(withinvoicetwo),base64File1,base64File2);

      // A new order is inserted in full. An edited one sends only vehicle, driver, challan and
      // weight fields, so invoice files are not part of an update.
      if(orderid == null) {
          Call<Setstatus> insertcall = ApiClient.getApi().addnewtransaction(i);

          insertcall.enqueue(new Callback<Setstatus>() {
              @Override
              public void onResponse(Call<Setstatus> call, Response<Setstatus> response) {

                  // An HTTP error has no body and is handled as a failed call.
                  if (response.body() == null) {
                      onFailure(call, new HttpException(response));
                      return;
                  }
                  // Status "1" opens CompleteActivity and finishes this screen, so Back does not
                  // return to the submitted form.
                  if (response.body().getStatus().equals("1")) {
                      loadingDialog.dismiss();
                      Intent i = new Intent(PoInsertFormActivity.this, CompleteActivity.class);
                      startActivity(i);
                      finish();
                  } else {
                      loadingDialog.dismiss();
                      btnsubmitpo.setEnabled(true);
                      Showerrordialog(response.body().getMessage());
                  }

              }

              @Override
              public void onFailure(Call<Setstatus> call, Throwable t) {
                  btnsubmitpo.setEnabled(true);
                  loadingDialog.dismiss();
                  Showerrordialog("Something went wrong");
              }
          });
      }else{

          Call<Setstatus> updatecall = ApiClient.getApi().updatetransaction(orderid,vehiclenumberup,driverid,challannumber,netweight,challanone,net_one);

          updatecall.enqueue(new Callback<Setstatus>() {
              @Override
              public void onResponse(Call<Setstatus> call, Response<Setstatus> response) {

                  if (response.body() == null) {
                      onFailure(call, new HttpException(response));
                      return;
                  }

                  // On success the screen finishes. Otherwise the server message is toasted and a
                  // generic error dialog follows, with submit enabled again.
                  if (response.body().getStatus().equals("1")) {
                      Intent i = new Intent(PoInsertFormActivity.this, CompleteActivity.class);
                      startActivity(i);
                      finish();
                  }else{
                      Toast.makeText(PoInsertFormActivity.this,response.body().getMessage(),Toast.LENGTH_SHORT).show();
                      btnsubmitpo.setEnabled(true);
                      loadingDialog.dismiss();
                      Showerrordialog("Something went Wrong !");
                  }


              }

              @Override
              public void onFailure(Call<Setstatus> call, Throwable t) {
                  btnsubmitpo.setEnabled(true);
                  loadingDialog.dismiss();
                  Toast.makeText(PoInsertFormActivity.this,t.toString(),Toast.LENGTH_SHORT).show();
                  Showerrordialog("Something went wrong");

              }
          });
}
    }


    /**
     * Builds the vehicle suggestions: "Select Vehicle" followed by each number upper-cased. It
     * keeps the full list in vs for the driver lookup. A non-success response leaves the
     * suggestions unchanged; a failed call retries at once, with no delay or limit.
     */
    private  void loadvehicles() {
        String  id =SharedPref.getInstance(PoInsertFormActivity.this)
                .LoggedInUserId();

        Call<List<Vehiclelist>> vehiclecall = ApiClient.getApi().getcehicle(id);
        vehiclecall.enqueue(new Callback<List<Vehiclelist>>() {
            @Override
            public void onResponse(Call<List<Vehiclelist>> call, @NonNull Response<List<Vehiclelist>> response) {


                List<String> data = new ArrayList<String>();
                if (response.isSuccessful()) {

                    vs = response.body();
                    data.add("Select Vehicle");

                    for (Vehiclelist s : response.body()) {


                        data.add(s.getVehiclenumber().toUpperCase(ROOT));
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, data);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Threshold 1 shows suggestions from the first typed character.
                    autoCompleteTextView.setThreshold(1);
                    autoCompleteTextView.setAdapter(dataAdapter);

                }
            }

            @Override
            public void onFailure(Call<List<Vehiclelist>> call, Throwable t) {

                loadvehicles();
            }

        });

    }
    /**
     * Builds the driver suggestions from users with the DRIVER role at sitename: a header entry,
     * one "NAME(mobile)" entry per user and a final "Add new Driver". A failed call retries at
     * once, with no delay or limit. A non-success response leaves the old list and the loading
     * dialog as they were.
     */
    private void loaddrivers() {
        Call<List<UserLIst>> drivercall = ApiClient.getApi().getuser("DRIVER",sitename);
        drivercall.enqueue(new Callback<List<UserLIst>>() {
            @Override
            public void onResponse(Call<List<UserLIst>> call,@NonNull Response<List<UserLIst>> response) {




                List<String> data = new ArrayList<String>();
                if (response.isSuccessful()) {

                    rs = response.body();

                    // A passed-in driver leads the list in place of the placeholder.
                    if(DriverName == null){
                        data.add("Select Driver");
                    }else{
                        data.add(DriverName.toUpperCase(ROOT));
                    }


                    for (UserLIst s : response.body()) {

                        if (DriverName != null) {

                            String drivername = DriverName.toUpperCase(ROOT);
                            String listedname = s.getUsername().toUpperCase(ROOT)+"("+s.getUsermobile()+")";
                            // The passed-in driver is not listed twice; its id is taken from the
                            // matching entry instead. Example: DriverName "abc(9000000000)"
                            // matches the entry for user ABC with that mobile.
                            if(drivername.equals(listedname)){
                              driverid = String.valueOf(s.getUserid());
                            }else {
                                data.add(s.getUsername().toUpperCase(ROOT) + "(" + s.getUsermobile() + ")");
                            }
                        } else {

                            // Both branches add the same entry, so every returned user reaches the
                            // list.
                            if (s.getUserrole().equals("VENDOR") && s.getUserid() == myid)

                                data.add(s.getUsername().toUpperCase(ROOT) + "(" + s.getUsermobile() + ")");

                            else {
                                data.add(s.getUsername().toUpperCase(ROOT) + "(" + s.getUsermobile() + ")");
                            }
                        }
                    }

                    data.add("Add new Driver");
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, data);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    driverfield.setThreshold(1);
                    driverfield.setAdapter(dataAdapter);

                    // Closes the dialog started in onCreate, as well as one left open by the
                    // add-driver flow.
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<UserLIst>> call, @NonNull Throwable t) {

                loaddrivers();
            }
        });
    }


    private void initMainActivityControls() {
        // Looks up the button only while it is unbound, so repeated calls keep the first
        // reference.
        if(openInputPopupDialogButton == null) {
            openInputPopupDialogButton = findViewById(R.id.useraddbtn);
        }

    }


    private boolean isFormVisible = false;
    /**
     * Mirrors whether the second-challan form is open. validate uses it to decide whether the
     * second challan, its weight and both invoice files are required.
     */
    private boolean optionalFormflag = false;
    private View popupInputDialogView             = null;



    private LinearLayout optionalForm;
    private Button openInputPopupDialogButton     = null;

    private EditText userNameEditText = null;
    private EditText mobile = null;
    private EditText password = null;
    private EditText confirmpass = null;
    private Spinner spinrole = null;

    private Button cancelUserDataButton           = null;


    private Button addbutton=null;


    private ListView userDataListView             = null;


    private ArrayList<String> playerNames=new ArrayList<>();


    /**
     * Inflates the add-driver popup and hides its role, location, password and email inputs,
     * leaving name and mobile. The activity's email field is rebound to the popup's email input.
     */
    private void initPopupViewControls() {

// Inflate the pop-up layout


        popupInputDialogView = View.inflate(PoInsertFormActivity.this, R.layout.popupform, null);




// Initialize the controls of pop-up window

        userNameEditText = popupInputDialogView.findViewById(R.id.userName);
        mobile = popupInputDialogView.findViewById(R.id.mobile);
        email = popupInputDialogView.findViewById(R.id.email);
        confirmpass = popupInputDialogView.findViewById (R.id.confirmpassword);
        password = popupInputDialogView.findViewById(R.id.password);
        spinrole = popupInputDialogView.findViewById(R.id.role);
        cancelUserDataButton = popupInputDialogView.findViewById(R.id.button_cancel_user_data);
        addbutton = popupInputDialogView.findViewById(R.id.button_save_user_data);
        spinlocation = popupInputDialogView.findViewById(R.id.location);
        roletxt = popupInputDialogView.findViewById(R.id.roletext);
        confirmtext= popupInputDialogView.findViewById(R.id.confirmtext);
        passtext = popupInputDialogView.findViewById(R.id.passtext);
        locationtxt = popupInputDialogView.findViewById(R.id.locationtext);
        emailtxt = popupInputDialogView.findViewById(R.id.emailtxt);

        roletxt.setVisibility(View.GONE);
        locationtxt.setVisibility(View.GONE);
        spinrole.setVisibility(View.GONE);
        spinlocation.setVisibility(View.GONE);
        confirmpass.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        passtext.setVisibility(View.GONE);
        confirmtext.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        emailtxt.setVisibility(View.GONE);

    }

    /**
     * Error dialog with a custom layout. The window background is transparent, so only the
     * layout's own shape shows.
     */
    private void Showerrordialog(String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(PoInsertFormActivity.this,R.style.AlertDialogTheme);
        View view = LayoutInflater.from(PoInsertFormActivity.this).inflate(R.layout.layout_success_dialog,findViewById(R.id.layoutDialogContainer));
        builder.setView(view);
        ((TextView) view.findViewById(R.id.textTitle)).setText("Please Try Again !");
        ((TextView)view.findViewById(R.id.textMessage)).setText(message);
        ((Button)view.findViewById(R.id.buttonAction)).setText("Okay");
        ((ImageView)view.findViewById(R.id.imageIcon)).setImageResource(R.drawable.ic_error);

        final AlertDialog alertDialog = builder.create();

        // The Okay button only dismisses the dialog; no follow-up action runs.
        view.findViewById(R.id.buttonAction).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                alertDialog.dismiss();

            }
        });





        if (alertDialog.getWindow() != null){

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();

    }

    /**
     * Same layout and transparent window as Showerrordialog, with a success title and a check icon
     * instead of the error ones.
     */
    private void ShowSuccess(String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(PoInsertFormActivity.this,R.style.AlertDialogTheme);
        View view = LayoutInflater.from(PoInsertFormActivity.this).inflate(R.layout.layout_success_dialog,findViewById(R.id.layoutDialogContainer));
        builder.setView(view);
        ((TextView) view.findViewById(R.id.textTitle)).setText("Order Updated Sucessfully !");
        ((TextView)view.findViewById(R.id.textMessage)).setText(message);
        ((Button)view.findViewById(R.id.buttonAction)).setText("Okay");
        ((ImageView)view.findViewById(R.id.imageIcon)).setImageResource(R.drawable.checkcircle);

        final AlertDialog alertDialog = builder.create();

        view.findViewById(R.id.buttonAction).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                alertDialog.dismiss();

            }
        });





        if (alertDialog.getWindow() != null){

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();

    }

    /**
     * Asks the server whether the vehicle is active elsewhere. Status "1" marks it busy, shows the
     * site where it is active and re-enables submit. For an edited order validate still runs
     * afterwards and reports the busy vehicle again; a new order goes on to checkdriver.
     */
    public   void checkvehicle(String vehicleno) {
        Call<Setstatus> checkvehiclecall = ApiClient.getApi().checkvehiclestat(vehicleno);

        checkvehiclecall.enqueue(new Callback<Setstatus>() {
            @Override
            public void onResponse(Call<Setstatus> call, @NonNull Response<Setstatus> response) {

                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus().equals("1"))
                {

                    vavailable = false;
                    ready = "no";
                    ActiveVehicleSiteName = response.body().getSitename();
                    autoCompleteTextView.setError("vehicle is still Active !"+ActiveVehicleSiteName);
                    btnsubmitpo.setEnabled(true);
                    loadingDialog.dismiss();
                }

                else
                   {

                    // Marks the vehicle free, so the vehicle and ready checks in validate pass.
                    vavailable = true;
                    ready = "yes";
                    // An edited order is validated once, below.
                    if (orderid == null) {
                        validate();
                    }

                }


                if(orderid != null)
                {
                    driverstate = true;
                    validate();
                }else{
                    // Runs for new orders whatever the status, possibly after validate has already
                    // started orderinsert. It only sets driverstate, or shows an error when its
                    // call fails.
                    checkdriver(driverid);
                }

            }

            @Override
            public void onFailure(Call<Setstatus> call, Throwable t) {

                btnsubmitpo.setEnabled(true);
                loadingDialog.dismiss();
                Showerrordialog("Something went wrong");

            }
        });


    }
    private void openFileChooser() {
        // Opens a content picker limited to PDF files; the result returns to onActivityResult
        // under PICK_FILE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent, "Select a file"), PICK_FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, is ignored and leaves both slots as they were.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // File selected, get the file URI
            Uri fileUri = data.getData();
            String selectedFileName = getFileName(fileUri);



            // Convert the file to Base64
            try {
                String base64File = convertFileToBase64(fileUri);


                // The file goes into the slot of the choose button that started the pick.
                if(withinvoiceone!= 0 && !secondInvoicePick){
                    base64File1 = base64File;

                }
                if(withinvoicetwo !=0 && secondInvoicePick){
                    base64File2 = base64File;
                }
            } catch (IOException e) {
                // On a read error neither slot changes and the file name label keeps its old text.
                e.printStackTrace();
                Toast.makeText(this, "Could not read the file", Toast.LENGTH_SHORT).show();
                return;

            }

            // Both buttons write to the same filename1 label, so it shows the last file picked.
            TextView selectedFileNameTextView = findViewById(R.id.filename1);
            selectedFileNameTextView.setText(selectedFileName);



        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, then encodes it. Base64.DEFAULT wraps
     * its output into lines, so the text is about 4/3 of the file size plus line breaks: a
     * 3000-byte PDF becomes 4000 characters before the breaks.
     */
    private String convertFileToBase64(Uri fileUri) throws IOException {
        ContentResolver contentResolver = getContentResolver();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read throws.
        try (InputStream inputStream = contentResolver.openInputStream(fileUri)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
        }
        byte[] fileBytes = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(fileBytes, Base64.DEFAULT);
    }

    /**
     * Prefers the provider's display name for content URIs, and otherwise takes the text after the
     * last '/' in the path. Example: a file URI with the path "/docs/inv.pdf" yields "inv.pdf".
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    private void getCurrentLocation() {
        // Either fine or coarse permission is enough. Without either it returns silently, and
        // locationmatch keeps its value.
        if (ActivityCompat.checkSelfPermission(PoInsertFormActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(PoInsertFormActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A null last location, which is possible when the device has no recent
                        // fix, leaves locationmatch unchanged.
                        if (location != null) {
                            double currentLatitude = location.getLatitude();
                            double currentLongitude = location.getLongitude();
                            // calculate the distance between the client's location and the site location
                            float[] results = new float[1];
                            // distanceBetween writes the distance in metres into results[0]. If
                            // this runs from onRequestPermissionsResult before the site response
                            // has arrived, Locationlati and Locationlongi are still 0, and the
                            // distance is measured to that point.
                            Location.distanceBetween(currentLatitude, currentLongitude, Locationlati, Locationlongi, results);
                            float distanceInMeters = results[0];
                            // check if the client is within the radius of the site location
                            if (distanceInMeters > RADIUS) {
                                locationmatch = false;
                            } else {
                                locationmatch = true;

                            }
                        }
                    }
                });
    }
    /**
     * Radius in metres around the site coordinates, used by getCurrentLocation.
     */
    int RADIUS = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant calls getCurrentLocation. A denial only shows a toast, so locationmatch stays
        // false and submission is allowed.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // check if the request was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                // permission was denied, show an error message
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }



}
