package stubservers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stands for the patient REST server the app reaches through Retrofit (sdk/api/APIServices,
 * sdk/api2/PatientApi and PageContentApi) at Environment2.baseUrl. It keeps patients, cases,
 * devices, events, notifications, reports and page content in memory, starting from the data file
 * stubs/servers/start-data.json, and answers the endpoints the app's jobs call from that state.
 * The access token is read from the Authorization header ("Bearer " optional); an unknown token
 * gets 401. Page content needs an apikey header (the app sends the key it names; its value is not checked here).
 */
public final class PatientServer {

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final JsonArray patches;
    private final JsonArray activityEventMaster;
    private final JsonArray stopMonitoringReasons;
    private final JsonArray medicalDetailsQuestions;
    private final JsonArray pageContents;
    /** Customers by id. */
    private final Map<String, JsonObject> patients = new LinkedHashMap<>();
    /** Cases by id; "customer" holds the customer id. */
    private final Map<String, JsonObject> cases = new LinkedHashMap<>();
    /** Access token to customer id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Support and refer requests received. */
    private final List<JsonObject> supportRequests = new ArrayList<>();
    private int nextId = 1;

    public PatientServer(JsonObject data, String host, int port) throws IOException {
        patches = data.getAsJsonArray("patches");
        activityEventMaster = data.getAsJsonArray("activityEventMaster");
        stopMonitoringReasons = data.getAsJsonArray("stopMonitoringReasons");
        medicalDetailsQuestions = data.getAsJsonArray("medicalDetailsQuestions");
        pageContents = data.getAsJsonArray("pageContents");
        for (JsonElement p : data.getAsJsonArray("patients")) {
            JsonObject patient = p.getAsJsonObject().deepCopy();
            unsavedProfile(patient);
            patients.put(patient.get("id").getAsString(), patient);
        }
        for (JsonElement c : data.getAsJsonArray("cases")) {
            JsonObject kase = c.getAsJsonObject().deepCopy();
            JsonArray devices = new JsonArray();
            for (JsonElement d : kase.getAsJsonArray("devices")) {
                JsonObject slot = d.getAsJsonObject();
                JsonObject device = slot.deepCopy();
                device.remove("monitoringPeriod");
                device.addProperty("customerCase", kase.get("id").getAsString());
                // Waiting for its patch: the app's pairing goes on only for a device at validation (VALIDATED/ONGOING).
                device.addProperty("stage", "VALIDATED");
                device.addProperty("status", "ONGOING");
                device.add("instance", instance(null, slot.get("monitoringPeriod")));
                devices.add(device);
            }
            kase.add("devices", devices);
            if (!kase.has("history")) kase.add("history", new JsonArray());
            kase.add("events", new JsonArray());
            kase.add("notifications", new JsonArray());
            kase.add("leadStatus", new JsonArray());
            kase.add("acknowledgements", new JsonArray());
            cases.put(kase.get("id").getAsString(), kase);
        }
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A copy of the case as the server holds it. */
    public synchronized JsonObject caseById(String id) {
        return cases.get(id).deepCopy();
    }

    private JsonObject instance(String patchId, JsonElement monitoringPeriod) {
        JsonObject instance = new JsonObject();
        instance.addProperty("id", "i-" + (nextId++));
        instance.addProperty("patchId", patchId);
        instance.add("monitoringPeriod", monitoringPeriod == null ? JsonNull.INSTANCE : monitoringPeriod.deepCopy());
        return instance;
    }

    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("success", false);
        return new Reply(code, body);
    }

    private static JsonObject status(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("success", true);
        return body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = null;
            JsonElement rawBody = null;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!text.isEmpty()) {
                    rawBody = JsonParser.parseString(text);
                    if (rawBody.isJsonObject()) body = rawBody.getAsJsonObject();
                }
            }
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path.split("/"), query, body, rawBody, exchange);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.code == 204 || reply.body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private String customerOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        String token = header.startsWith("Bearer ") ? header.substring(7) : header;
        return tokens.get(token);
    }

    private Reply route(String method, String[] p, Map<String, String> q, JsonObject body, JsonElement rawBody,
                        HttpExchange exchange) {
        // Unauthenticated calls: registration, login lookup, guest referral, page content.
        if (p.length >= 1 && p[p.length - 1].equals("pageContent")) {
            return pageContent(exchange.getRequestHeaders().getFirst("apikey"), q);
        }
        if (p.length < 2 || !p[0].equals("patient")) return error(404, "not found");
        if (method.equals("POST") && is(p, "patient", "auth", "register")) return register(body);
        if (method.equals("POST") && is(p, "patient", "support", "referCustomer")) return support(body);
        if (method.equals("GET") && p.length == 3 && p[1].equals("customer") && !p[2].equals("reports")) {
            return patientsByPhone(p[2], q.get("countryCode"));
        }

        String customerId = customerOf(exchange);
        if (customerId == null) return error(401, "unknown token");
        JsonObject customer = patients.get(customerId);

        if (is(p, "patient", "customer")) {
            if (method.equals("PATCH")) {
                for (String key : body.keySet()) {
                    if (!body.get(key).isJsonNull()) customer.add(key, body.get(key).deepCopy());
                }
            }
            return ok(customer);
        }
        if (method.equals("POST") && is(p, "patient", "support")) return support(body);
        if (method.equals("GET") && is(p, "patient", "customer", "reports", "abc")) return customerReports(customerId);
        if (method.equals("GET") && is(p, "patient", "medicalDetails")) return ok(medicalDetailsQuestions);
        if (method.equals("GET") && is(p, "patient", "support")) {
            JsonObject guest = new JsonObject();
            guest.add("customer", customer);
            return support(guest);
        }
        if (method.equals("GET") && is(p, "patient", "device")) {
            JsonArray devices = new JsonArray();
            for (JsonObject c : cases.values()) {
                if (c.get("customer").getAsString().equals(customerId)) devices.addAll(c.getAsJsonArray("devices"));
            }
            return ok(devices);
        }
        if (method.equals("GET") && is(p, "patient", "case")) {
            JsonObject active = activeCase(customerId);
            return active == null ? new Reply(204, null) : ok(caseView(active));
        }
        if (method.equals("GET") && is(p, "patient", "case", "past")) {
            JsonArray past = new JsonArray();
            for (JsonObject c : cases.values()) {
                if (c.get("customer").getAsString().equals(customerId) && !c.get("isActive").getAsBoolean()) {
                    past.add(caseView(c));
                }
            }
            return ok(past);
        }
        if (method.equals("GET") && is(p, "patient", "case", "stopmonitoring", "reasons")) return ok(stopMonitoringReasons);
        if (method.equals("GET") && is(p, "patient", "deviceInstance", "validatePatch")) {
            String patchId = q.get("patchId");
            JsonObject result = new JsonObject();
            boolean known = contains(patches, patchId);
            boolean used = deviceByPatch(patchId) != null;
            result.addProperty("isValid", known && !used);
            result.addProperty("message", !known ? "Invalid patch" : used ? "Patch already in use" : "Valid patch");
            return ok(result);
        }

        if (p.length < 3 || !p[1].equals("case")) return error(404, "not found");
        JsonObject kase = cases.get(p[2]);
        if (kase == null || !kase.get("customer").getAsString().equals(customerId)) return error(404, "case not found");
        String tail = String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length));
        switch (method + " " + tail) {
            case "GET device":
                return ok(kase.getAsJsonArray("devices"));
            case "POST device":
                return addDevice(kase, body);
            case "POST device/pair":
                return pair(kase, body);
            case "POST device/liveStream":
                return liveStream(kase, body);
            case "POST device/startmonitoring":
                return startMonitoring(kase, body);
            case "POST stopmonitoring":
                return stopMonitoring(kase, body);
            case "POST device/replace":
                return replace(kase, body);
            case "POST device/dataSyncCompletedVV":
                return dataSyncCompleted(kase, body);
            case "POST device/cancelLiveStream": {
                JsonObject device = device(kase, str(body, "deviceId"));
                if (device == null) return error(404, "device not found");
                device.addProperty("stage", "PAIRED");
                device.addProperty("status", "SUCCESS");
                return ok(status("Live streaming cancelled"));
            }
            case "POST applicationAcknowledgement":
                kase.getAsJsonArray("acknowledgements").add(body.deepCopy());
                return ok(status("Acknowledged"));
            case "GET medical":
                return ok(medicalDetailsQuestions);
            case "PATCH medical":
                kase.add("medical", body.deepCopy());
                return ok(caseView(kase));
            case "GET getCaseMedicalDetails": {
                if (kase.has("medical")) return ok(kase.get("medical"));
                JsonObject empty = new JsonObject();
                empty.add("healthRecords", new JsonArray());
                empty.add("height", JsonNull.INSTANCE);
                empty.addProperty("weight", 0);
                return ok(empty);
            }
            case "POST batteryStatus":
                kase.add("batteryStatus", body.getAsJsonArray("devices").deepCopy());
                return ok(status("Battery status updated"));
            case "POST patchLeadOffStatus":
                kase.addProperty("isPatchLeadOff", body.get("isPatchLeadOff").getAsBoolean());
                return ok(status("Lead status updated"));
            case "POST patchLeadStatus":
                kase.getAsJsonArray("leadStatus").addAll(rawBody.getAsJsonArray().deepCopy());
                return ok(status("Lead status saved"));
            case "GET getActivityEventMaster": {
                JsonObject master = new JsonObject();
                master.add("caseActivityEventMasters", activityEventMaster);
                return ok(master);
            }
            case "POST event":
                return markEvent(kase, body);
            case "GET notification":
                return notifications(kase, q.get("type"));
            case "GET reports": {
                JsonObject reports = new JsonObject();
                reports.add("data", kase.getAsJsonArray("reports"));
                return ok(reports);
            }
            default:
                if (method.equals("DELETE") && p.length == 5 && p[3].equals("notification")) {
                    JsonArray notifications = kase.getAsJsonArray("notifications");
                    for (int i = 0; i < notifications.size(); i++) {
                        if (notifications.get(i).getAsJsonObject().get("id").getAsString().equals(p[4])) {
                            notifications.remove(i);
                            return ok(new JsonObject());
                        }
                    }
                    return error(404, "notification not found");
                }
                return error(404, "not found");
        }
    }

    private static boolean is(String[] p, String... parts) {
        return java.util.Arrays.equals(p, parts);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private Reply register(JsonObject user) {
        JsonObject customer = null;
        boolean existing = true;
        String patientId = str(user, "patientId");
        JsonObject mobile = user.has("mobile") && user.get("mobile").isJsonObject() ? user.getAsJsonObject("mobile") : null;
        if (patientId != null) {
            for (JsonObject p : patients.values()) {
                if (patientId.equals(str(p, "patientId"))) customer = p;
            }
            if (customer == null) return error(400, "Invalid patient id");
        } else if (mobile != null) {
            for (JsonObject p : patients.values()) {
                JsonObject m = p.getAsJsonObject("mobile");
                if (m != null && java.util.Objects.equals(str(m, "number"), str(mobile, "number"))
                        && java.util.Objects.equals(str(m, "countryCode"), str(mobile, "countryCode"))) {
                    customer = p;
                }
            }
            if (customer == null) {
                existing = false;
                customer = new JsonObject();
                customer.addProperty("id", "p-" + (nextId++));
                customer.add("mobile", mobile.deepCopy());
                customer.addProperty("role", "PATIENT");
                customer.add("healthRecords", new JsonArray());
                unsavedProfile(customer);
                patients.put(customer.get("id").getAsString(), customer);
            }
        } else {
            return error(400, "patientId or mobile required");
        }
        if (user.has("fcmId") && !user.get("fcmId").isJsonNull()) customer.add("fcmId", user.get("fcmId"));
        if (user.has("mobileDeviceInfo") && !user.get("mobileDeviceInfo").isJsonNull()) {
            customer.add("mobileDeviceInfo", user.get("mobileDeviceInfo").deepCopy());
        }
        String token = str(customer, "accessToken");
        if (token == null) {
            token = UUID.randomUUID().toString();
            customer.addProperty("accessToken", token);
            tokens.put(token, customer.get("id").getAsString());
        }
        JsonObject patient = new JsonObject();
        patient.addProperty("message", existing ? "Patient found" : "Patient registered");
        JsonObject view = customer.deepCopy();
        view.remove("accessToken");
        patient.add("customer", view);
        patient.addProperty("accessToken", token);
        patient.addProperty("existing", existing);
        return ok(patient);
    }

    /**
     * Height and weight as the server keeps them until the clinical profile is saved: value "0" (the app's
     * sign of an incomplete profile). A saved profile (PATCH patient/customer) replaces them.
     */
    private static void unsavedProfile(JsonObject customer) {
        String[][] measures = {{"heightWithUnits", "cm"}, {"weightWithUnits", "kg"}};
        for (String[] measure : measures) {
            if (customer.has(measure[0])) continue;
            JsonObject unset = new JsonObject();
            unset.addProperty("value", "0");
            unset.addProperty("displayUnits", measure[1]);
            customer.add(measure[0], unset);
        }
    }

    private Reply patientsByPhone(String phone, String countryCode) {
        JsonArray found = new JsonArray();
        for (JsonObject p : patients.values()) {
            JsonObject m = p.getAsJsonObject("mobile");
            if (m == null || !phone.equals(str(m, "number"))) continue;
            // The app's lookup sends the country code's digits ("91"); the stored one has its plus ("+91").
            if (countryCode != null && !countryCode.replace("+", "").equals(String.valueOf(str(m, "countryCode")).replace("+", ""))) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "patientId", "firstName", "lastName", "dob", "gender", "mobile"}) {
                item.add(key, p.has(key) ? p.get(key).deepCopy() : JsonNull.INSTANCE);
            }
            item.add("uhid", new JsonArray());
            JsonObject active = activeCase(p.get("id").getAsString());
            item.add("activeCase", active == null ? JsonNull.INSTANCE : caseView(active));
            found.add(item);
        }
        return ok(found);
    }

    private Reply support(JsonObject request) {
        JsonObject callback = new JsonObject();
        callback.addProperty("id", "s-" + (nextId++));
        callback.add("customer", request.get("customer").deepCopy());
        supportRequests.add(callback);
        return ok(callback);
    }

    private Reply pageContent(String apiKey, Map<String, String> q) {
        if (apiKey == null || apiKey.isEmpty()) return error(401, "apikey required");
        JsonArray found = new JsonArray();
        for (JsonElement e : pageContents) {
            JsonObject c = e.getAsJsonObject();
            if (matches(c, "client", q) && matches(c, "expired", q) && matches(c, "contentType", q)
                    && matches(c, "category", q) && matches(c, "feature", q)
                    && (matches(c, "country", q) || countryName(c).equals(q.get("country")))) {
                found.add(c);
            }
        }
        JsonObject response = new JsonObject();
        response.add("pageContents", found);
        response.addProperty("count", found.size());
        response.addProperty("pages", 1);
        return ok(response);
    }

    private static boolean matches(JsonObject item, String key, Map<String, String> q) {
        String wanted = q.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equals(str(item, key));
    }

    /**
     * The page content's country as the app's country detectors name it (CountryContentProvider: the
     * upper-case country name, "INDIA" for "IN"), on a device in English.
     */
    private static String countryName(JsonObject content) {
        return new Locale("", String.valueOf(str(content, "country"))).getDisplayCountry(Locale.ENGLISH).toUpperCase(Locale.ROOT);
    }

    private Reply customerReports(String customerId) {
        JsonArray reports = new JsonArray();
        for (JsonObject c : cases.values()) {
            if (!c.get("customer").getAsString().equals(customerId) || c.getAsJsonArray("reports").size() == 0) continue;
            JsonObject byCase = new JsonObject();
            byCase.addProperty("caseNumber", str(c, "caseNumber"));
            byCase.add("caseReports", c.getAsJsonArray("reports"));
            byCase.add("doctor", c.has("doctor") ? c.get("doctor") : JsonNull.INSTANCE);
            reports.add(byCase);
        }
        JsonObject response = new JsonObject();
        response.add("reports", reports);
        response.addProperty("count", reports.size());
        response.addProperty("pages", 1);
        return ok(response);
    }

    private JsonObject activeCase(String customerId) {
        for (JsonObject c : cases.values()) {
            if (c.get("customer").getAsString().equals(customerId) && c.get("isActive").getAsBoolean()) return c;
        }
        return null;
    }

    /** The case as the app reads it: customer in full, the server's own bookkeeping left out. */
    private JsonObject caseView(JsonObject kase) {
        JsonObject view = kase.deepCopy();
        JsonObject customer = patients.get(kase.get("customer").getAsString()).deepCopy();
        customer.remove("accessToken");
        view.add("customer", customer);
        view.remove("events");
        view.remove("notifications");
        view.remove("leadStatus");
        view.remove("acknowledgements");
        view.remove("reports");
        return view;
    }

    private void setStage(JsonObject kase, String stage, String status) {
        kase.addProperty("stage", stage);
        kase.addProperty("status", status);
        JsonObject entry = new JsonObject();
        entry.addProperty("createdAt", System.currentTimeMillis());
        entry.addProperty("stage", stage);
        entry.addProperty("status", status);
        // The app reads a stage's start from the stamps of its statusHistory (CaseUtils).
        JsonObject stamp = new JsonObject();
        stamp.add("createdAt", entry.get("createdAt"));
        stamp.addProperty("status", status);
        JsonArray statusHistory = new JsonArray();
        statusHistory.add(stamp);
        entry.add("statusHistory", statusHistory);
        kase.getAsJsonArray("history").add(entry);
    }

    private static JsonObject device(JsonObject kase, String deviceId) {
        for (JsonElement e : kase.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(deviceId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject deviceByPatch(String patchId) {
        for (JsonObject c : cases.values()) {
            for (JsonElement e : c.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (patchId != null && patchId.equals(str(d.getAsJsonObject("instance"), "patchId"))
                        && !"COMPLETED".equals(str(d, "stage"))) {
                    return d;
                }
            }
        }
        return null;
    }

    private Reply addDevice(JsonObject kase, JsonObject request) {
        JsonObject device = device(kase, str(request, "deviceId"));
        // The app sends an empty deviceId and the patch name: the patch goes to the case's device at validation.
        for (JsonElement e : kase.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (device == null && "VALIDATED".equals(str(d, "stage")) && "ONGOING".equals(str(d, "status"))) device = d;
        }
        if (device == null) return error(404, "device not found");
        String patchId = str(request, "patchId");
        JsonObject holder = deviceByPatch(patchId);
        if (!contains(patches, patchId) || (holder != null && holder != device)) return error(400, "Invalid patch");
        device.getAsJsonObject("instance").addProperty("patchId", patchId);
        // Validated: the app's case-device refresh sends the pair call for a device at PAIRED/ONGOING.
        device.addProperty("stage", "PAIRED");
        device.addProperty("status", "ONGOING");
        setStage(kase, "ADDDEVICE", "ONGOING");
        return ok(device);
    }

    private Reply pair(JsonObject kase, JsonObject request) {
        JsonObject device = device(kase, str(request, "deviceId"));
        if (device == null) return error(404, "device not found");
        if (!str(request, "patchId").equals(str(device.getAsJsonObject("instance"), "patchId"))) {
            return error(400, "Patch not validated for this device");
        }
        // Paired: the live screen (case at LIVESTREAMING) offers the start for a device at LIVESTREAMING/ONGOING.
        device.addProperty("stage", "LIVESTREAMING");
        device.addProperty("status", "ONGOING");
        setStage(kase, "LIVESTREAMING", "ONGOING");
        return ok(device);
    }

    private Reply liveStream(JsonObject kase, JsonObject request) {
        JsonObject device = device(kase, str(request, "deviceId"));
        if (device == null) return error(404, "device not found");
        device.addProperty("stage", "LIVESTREAMING");
        device.addProperty("status", "STARTED");
        device.add("liveStreamingStartTime", request.get("liveStreamingStartTime"));
        device.add("deviceAddress", request.get("deviceAddress"));
        if (request.has("rssi") && !request.get("rssi").isJsonNull()) device.add("rssi", request.get("rssi"));
        if (request.has("extras") && !request.get("extras").isJsonNull()) device.add("extras", request.get("extras"));
        setStage(kase, "LIVESTREAMING", "STARTED");
        return ok(status("Live streaming started"));
    }

    private Reply startMonitoring(JsonObject kase, JsonObject request) {
        JsonObject device = device(kase, str(request, "deviceId"));
        if (device == null) return error(404, "device not found");
        device.addProperty("stage", "MONITORING");
        device.addProperty("status", "STARTED");
        setStage(kase, "MONITORING", "STARTED");
        return ok(device);
    }

    private Reply stopMonitoring(JsonObject kase, JsonObject request) {
        for (JsonElement e : kase.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (!"COMPLETED".equals(str(d, "stage"))) {
                d.addProperty("stage", "DATASYNC");
                d.addProperty("status", "STARTED");
            }
        }
        kase.add("stoppedBy", request.get("stoppedBy"));
        kase.add("forceStop", request.get("forceStop"));
        setStage(kase, "DATASYNC", "STARTED");
        return ok(status("Monitoring stopped"));
    }

    private Reply replace(JsonObject kase, JsonObject request) {
        JsonObject old = device(kase, str(request, "deviceId"));
        if (old == null) return error(404, "device not found");
        old.addProperty("stage", "DATASYNC");
        old.addProperty("status", "STARTED");
        JsonObject fresh = old.deepCopy();
        fresh.addProperty("id", "d-" + (nextId++));
        fresh.addProperty("stage", "INITIALIZED");
        fresh.addProperty("status", "ONGOING");
        fresh.remove("liveStreamingStartTime");
        fresh.remove("deviceAddress");
        fresh.remove("extras");
        fresh.add("instance", instance(null, old.getAsJsonObject("instance").get("monitoringPeriod")));
        kase.getAsJsonArray("devices").add(fresh);
        return ok(fresh);
    }

    private Reply dataSyncCompleted(JsonObject kase, JsonObject request) {
        JsonObject device = deviceByPatch(str(request, "patchId"));
        if (device == null || device(kase, str(device, "id")) != device) return error(404, "device not found");
        device.addProperty("stage", "COMPLETED");
        device.addProperty("status", "COMPLETED");
        boolean replacing = request.has("isReplaceDevice") && request.get("isReplaceDevice").getAsBoolean();
        boolean allDone = true;
        for (JsonElement e : kase.getAsJsonArray("devices")) {
            String stage = str(e.getAsJsonObject(), "stage");
            if ("DATASYNC".equals(stage) || "MONITORING".equals(stage) || "LIVESTREAMING".equals(stage)) allDone = false;
        }
        if (!replacing && allDone) setStage(kase, "DATASYNCCOMPLETED", "COMPLETED");
        return ok(caseView(kase));
    }

    private Reply markEvent(JsonObject kase, JsonObject request) {
        JsonArray marked = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("markEvent")) {
            JsonObject type = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", "e-" + (nextId++));
            item.addProperty("customerCase", kase.get("id").getAsString());
            item.add("event", type.get("type"));
            item.add("text", type.get("text"));
            kase.getAsJsonArray("events").add(item);
            marked.add(item);

            JsonObject notification = new JsonObject();
            long time = type.has("eventTime") && type.get("eventTime").getAsLong() > 0
                    ? type.get("eventTime").getAsLong() : System.currentTimeMillis();
            String iso = java.time.Instant.ofEpochMilli(time).toString();
            notification.addProperty("id", item.get("id").getAsString());
            notification.addProperty("_id", item.get("id").getAsString());
            notification.add("code", type.get("code"));
            notification.add("event", type.get("type"));
            notification.add("text", type.get("text"));
            notification.addProperty("type", "EVENT");
            notification.addProperty("createdAt", java.time.Instant.now().toString());
            notification.addProperty("updatedAt", java.time.Instant.now().toString());
            notification.addProperty("eventTime", iso);
            notification.addProperty("incidentAt", iso);
            notification.addProperty("isReadByCustomer", false);
            notification.addProperty("alertSource", "PATIENT");
            notification.addProperty("isPlatformAlert", false);
            kase.getAsJsonArray("notifications").add(notification);
        }
        return ok(marked);
    }

    /** Notifications of the case, grouped by the day of their event time as the app lists them. */
    private Reply notifications(JsonObject kase, String type) {
        Map<String, JsonObject> byDay = new LinkedHashMap<>();
        for (JsonElement e : kase.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (type != null && !type.equals(str(n, "type"))) continue;
            java.time.LocalDate day = java.time.Instant.parse(str(n, "eventTime")).atZone(java.time.ZoneOffset.UTC).toLocalDate();
            JsonObject group = byDay.computeIfAbsent(day.toString(), k -> {
                JsonObject g = new JsonObject();
                JsonObject id = new JsonObject();
                id.addProperty("day", day.getDayOfMonth());
                id.addProperty("month", day.getMonthValue());
                id.addProperty("year", day.getYear());
                g.add("_id", id);
                g.add("notification", new JsonArray());
                return g;
            });
            group.getAsJsonArray("notification").add(n);
        }
        JsonArray groups = new JsonArray();
        byDay.values().forEach(groups::add);
        return ok(groups);
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        return o.get(key).getAsString();
    }
}
