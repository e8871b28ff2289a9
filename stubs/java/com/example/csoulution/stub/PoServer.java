package com.example.csoulution.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the company's server, for runs and tests on this machine; not the real server.
 * It answers the eight calls of the form's Api from its own state (sites, users, vendors'
 * vehicles, purchase orders and transactions), seeded from stubs/seed.json. A stored transaction
 * stays open, holding its vehicle and driver.
 * Start it with: mvn -q test-compile exec:java [-Dexec.args="PORT"] (port 8080 by default).
 */
public class PoServer {
    private final Gson gson = new Gson();
    private final JsonObject db;
    private HttpServer http;
    /** The name of each call received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public PoServer(Path seed) throws IOException {
        db = gson.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), JsonObject.class);
    }

    public static void main(String[] args) throws IOException {
        int port = new PoServer(Paths.get("stubs/seed.json")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on http://localhost:" + port + "/");
    }

    /** Starts serving on the port (0 for any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JsonArray transactions() {
        return db.getAsJsonArray("transactions");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(params(body));
        }
        JsonElement answer;
        synchronized (this) {
            calls.add(call);
            answer = answer(call, params, body);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String call, Map<String, String> p, String body) {
        switch (call) {
            case "getlocationofsite": {
                JsonObject site = find("sites", "sitename", p.get("sitename"));
                return site == null ? new JsonObject() : site;
            }
            case "getuser": {
                JsonArray users = new JsonArray();
                for (JsonObject u : all("users")) {
                    if (text(u, "userrole").equals(p.get("role")) && text(u, "site").equals(p.get("sitename"))) {
                        users.add(u);
                    }
                }
                return users;
            }
            case "getcehicle": {
                JsonArray vehicles = new JsonArray();
                for (JsonObject v : all("vehicles")) {
                    if (text(v, "vendorid").equals(p.get("vendorid"))) {
                        JsonObject driver = find("users", "userid", text(v, "driverrid"));
                        JsonObject listed = v.deepCopy();
                        listed.addProperty("drivername", text(driver, "username"));
                        listed.addProperty("drivermobile", text(driver, "usermobile"));
                        vehicles.add(listed);
                    }
                }
                return vehicles;
            }
            case "addnewdriver": {
                if (find("users", "usermobile", p.get("mobile")) != null) {
                    return status("2", "Mobile number " + p.get("mobile") + " is already registered");
                }
                JsonObject driver = new JsonObject();
                driver.addProperty("userid", all("users").size() + 1);
                driver.addProperty("username", p.get("username"));
                driver.addProperty("usermobile", p.get("mobile"));
                driver.addProperty("userrole", "DRIVER");
                driver.addProperty("site", p.get("sitename"));
                driver.addProperty("email", p.get("email"));
                db.getAsJsonArray("users").add(driver);
                return status("1", "Driver added");
            }
            case "checkvehiclestat": {
                JsonObject held = open("vehicleno", p.get("vehicleno"));
                JsonObject answer = status(held == null ? "0" : "1", held == null ? "Vehicle free" : "Vehicle active");
                if (held != null) {
                    answer.addProperty("sitename", text(find("orders", "ponumberid", text(held, "ponumberid")), "sitename"));
                }
                return answer;
            }
            case "checkdriverstat":
                return open("driverid", p.get("driverid")) == null ? status("0", "Driver free") : status("1", "Driver active");
            case "addnewtransaction": {
                JsonObject t = gson.fromJson(body, JsonObject.class);
                for (JsonObject old : all("transactions")) {
                    for (String challan : new String[]{text(t, "challanno"), text(t, "challanone")}) {
                        if (!challan.isEmpty() && text(old, "ponumberid").equals(text(t, "ponumberid"))
                                && (challan.equals(text(old, "challanno")) || challan.equals(text(old, "challanone")))) {
                            return status("0", "Challan No " + challan + " is already recorded for " + text(t, "ponumberid"));
                        }
                    }
                }
                t.addProperty("orderid", String.valueOf(all("transactions").size() + 1));
                t.addProperty("open", true);
                db.getAsJsonArray("transactions").add(t);
                return status("1", "Transaction saved");
            }
            case "updatetransaction": {
                JsonObject t = find("transactions", "orderid", p.get("orderid"));
                if (t == null) {
                    return status("0", "No order " + p.get("orderid"));
                }
                for (String field : new String[]{"vehicleno", "driverid", "challanno", "netweight", "challanone", "netone"}) {
                    t.addProperty(field, p.get(field));
                }
                return status("1", "Transaction updated");
            }
            default:
                return null;
        }
    }

    /** The open transaction whose field holds the value, or null. */
    private JsonObject open(String field, String value) {
        for (JsonObject t : all("transactions")) {
            if (t.get("open").getAsBoolean() && vehicle(text(t, field)).equals(vehicle(value))) {
                return t;
            }
        }
        return null;
    }

    /** Vehicle numbers (and ids) compared upper-cased and without separators. */
    private static String vehicle(String number) {
        return number == null ? "" : number.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private JsonObject find(String table, String field, String value) {
        for (JsonObject row : all(table)) {
            if (text(row, field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private static String text(JsonObject row, String field) {
        return row == null || row.get(field) == null || row.get(field).isJsonNull() ? "" : row.get(field).getAsString();
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
