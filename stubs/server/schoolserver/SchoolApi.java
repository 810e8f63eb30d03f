// Stand-in for the school's backend: every call the app makes, answered from one in-memory store.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import schoolserver.SchoolServer.Fail;
import schoolserver.SchoolServer.Part;
import schoolserver.SchoolServer.Req;
import schoolserver.SchoolServer.Res;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Paths are the ones the app's Retrofit services and AppConstants URLs call; "{base}" in stored URLs becomes the request's own http://host/. */
final class SchoolApi {
    private static final String DAILY = "-1000";
    final JsonObject store;
    private final Map<String, JsonObject> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Req q;
    private JsonObject who;
    private String[] a;

    SchoolApi(JsonObject store) { this.store = store; }

    synchronized Res answer(Req req) throws IOException {
        q = req;
        who = null;
        if (q.auth != null && q.auth.regionMatches(true, 0, "bearer ", 0, 7) && (who = access.get(q.auth.substring(7).trim())) == null)
            throw new Fail(401, "Invalid access token");
        // open calls
        if (is("POST", "oauth/token")) return token();
        if (is("GET", "files/*")) return uploads.containsKey(a[0]) ? new Res(200, uploads.get(a[0]).type(), uploads.get(a[0]).bytes(), null) : SchoolServer.file(a[0]);
        if (is("GET", "api/accounts/*/branches")) {
            account(a[0]);
            JsonArray r = new JsonArray();
            for (JsonObject b : all("branches")) {
                JsonObject c = b.deepCopy();
                c.add("aboutUsList", c.get("aboutUs"));
                r.add(c);
            }
            return ok(r);
        }
        if (is("GET", "api/accounts/*/reports")) {
            account(a[0]);
            return ok(arr("reports"));
        }
        if (is("POST", "api/mobile/2")) {
            JsonObject u = login(String.valueOf(q.param("username")), String.valueOf(q.param("password")));
            if (u == null) throw new Fail(401, "Wrong username or password", "ERR");
            return ok(user(u));
        }
        if (who == null) throw new Fail(401, "Full authentication is required");
        // auth / onboarding
        if (is("POST", "api/authenticator")) return "1".equals(q.param("operationId")) ? accessCode() : "2".equals(q.param("operationId")) ? register() : fail(400, "Unknown operationId");
        if (is("GET", "api/users/*")) {
            JsonObject u = q.param("username") != null ? login(q.param("username"), String.valueOf(q.param("password"))) : byId(a[0]);
            if (u == null) throw new Fail(401, "Wrong username or password");
            return ok(user(u));
        }
        if (is("GET", "api/validity/*/*")) {
            JsonObject u = where(a[0].equalsIgnoreCase("parent") ? "parents" : "students", "id", a[1]).stream().findFirst().orElse(null);
            if (u == null || "false".equals(s(u, "active"))) throw new Fail(403, "Invalid account: " + a[0] + " " + a[1] + " is deactivated or deleted");
            return ok(new JsonObject());
        }
        // account / school
        if (is("GET", "api/accounts/*/features")) {
            JsonArray r = new JsonArray();
            for (JsonElement id : account(a[0]).getAsJsonArray("features")) r.add(obj("id", id));
            return ok(r);
        }
        if (is("GET", "api/accounts/*/settings")) {
            JsonElement v = account(a[0]).getAsJsonObject("settings").get(need("key"));
            if (v == null) throw new Fail(404, "No setting " + q.param("key"));
            JsonObject r = obj("settingKey", q.param("key"));
            r.add("settingValue", v);
            return ok(r);
        }
        if (is("GET", "api/accounts/*/health-policy")) return ok(obj("healthPolicyURL", account(a[0]).get("healthPolicyURL")));
        if (is("GET", "api/branches/*/tags")) return ok(list(where("tags", "branchId", a[0])));
        if (is("POST", "api/devices")) {
            JsonObject d = obj("gcmRegKey", need("gcmRegKey"));
            for (String k : new String[]{"branchId", "studentId", "parentId", "macAddress"}) if (q.param(k) != null) d.addProperty(k, q.param(k));
            arr("devices").asList().removeIf(e -> same(e, d, "macAddress") && same(e, d, "studentId") && same(e, d, "parentId"));
            arr("devices").add(d);
            return json(201, d);
        }
        if (is("GET", "api/files/link/*")) {
            String n = a[0].replaceAll("\\s", "");
            for (JsonObject x : all("notifications"))
                for (JsonElement e : x.has("notificationsAttachmentsList") ? x.getAsJsonArray("notificationsAttachmentsList") : new JsonArray())
                    if (n.equals(s(e.getAsJsonObject(), "name").replaceAll("\\s", ""))) return link(s(e.getAsJsonObject(), "url"));
            for (JsonObject m : all("messages")) if (n.equals(s(m, "fileName"))) return link(s(m, "media"));
            throw new Fail(404, "No file " + a[0]);
        }
        // notifications / permission notes
        if (is("GET", "api/students/*/notifications")) {
            JsonObject st = student(a[0]);
            String tag = q.param("tagId");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : all("notifications")) if (targets(n, st) && (tag == null || tag.equals(s(n, "tagId")))) l.add(out(n, a[0], false));
            if (tag == null && Boolean.parseBoolean(q.param("withPermissionNotes"))) for (JsonObject n : all("permissionNotes")) if (targets(n, st)) l.add(out(n, a[0], true));
            return ok(newest(l, "time"));
        }
        if (is("PUT", "api/notifications/*/seen")) {
            JsonObject st = student(need("studentId"));
            if (a[0].equals("0")) {
                JsonObject o = q.json != null && q.json.isJsonObject() ? q.json.getAsJsonObject().deepCopy() : new JsonObject();
                o.add("studentId", st.get("id"));
                o.addProperty("openedAt", System.currentTimeMillis());
                arr("listOpenings").add(o);
                return ok(new JsonObject());
            }
            JsonObject n = one("notifications", "id", a[0], "Notification"), r = rec(n, targeted(n, st), false);
            r.addProperty("Parent".equalsIgnoreCase(q.param("type")) ? "seenByParent" : "seenByStudent", true);
            return ok(r);
        }
        if (is("GET", "api/students/*/permission-notes")) {
            JsonObject st = student(a[0]);
            return ok(newest(all("permissionNotes").stream().filter(n -> targets(n, st)).map(n -> out(n, a[0], true)).collect(Collectors.toList()), "time"));
        }
        if (is("PUT", "api/permission-note-receivers")) {
            JsonObject st = student(need("studentId")), n = one("permissionNotes", "id", need("permissionNoteId"), "Permission note"), r = rec(n, targeted(n, st), true);
            String status = need("status"), k = "Parent".equalsIgnoreCase(q.param("type")) ? "statusByParent" : "statusByStudent";
            if (!status.matches("[123]")) throw new Fail(400, "Unknown status " + status);
            if (status.equals("1")) {
                if ("0".equals(s(r, k))) r.addProperty(k, "1");
            } else if (n.get("lastReservationDate").getAsLong() < System.currentTimeMillis()) {
                throw new Fail(409, "Replies closed on " + Instant.ofEpochMilli(n.get("lastReservationDate").getAsLong()));
            } else r.addProperty(k, status);
            return ok(r);
        }
        // reports / food
        if (is("GET", "api/students/*/daily-report/finalized-dates")) return ok(dates(DAILY));
        if (is("GET", "api/students/*/reports/*/dates")) return ok(dates(a[1]));
        if (is("GET", "api/students/*/daily-report")) {
            String d = q.param("date");
            return ok(copy(entries(DAILY).stream().filter(e -> d == null || day(e).equals(d)).findFirst().orElseThrow(() -> new Fail(404, "No daily report on " + d)), "studentId"));
        }
        if (is("GET", "api/students/*/reports/*")) {
            String from = need("from"), to = need("to");
            return ok(copy(entries(a[1]).stream().filter(e -> day(e).compareTo(from) >= 0 && day(e).compareTo(to) <= 0).findFirst().orElseThrow(() -> new Fail(404, "No report from " + from + " to " + to)), "studentId"));
        }
        if (is("GET", "api/students/*/reports/*/comments")) {
            student(a[0]);
            String d = q.param("date");
            return ok(list(where("comments", "studentId", a[0]).stream().filter(c -> a[1].equals(s(c, "reportId")) && (d == null || d.equals(s(c, "date")))).collect(Collectors.toList())));
        }
        if (is("POST", "api/students/*/reports/*/comments")) {
            JsonObject st = student(a[0]), c = obj("body", q.param("comment") != null ? q.param("comment") : need("body"));
            c.addProperty("id", nextId());
            c.add("studentId", st.get("id"));
            c.addProperty("reportId", Long.parseLong(a[1]));
            c.addProperty("date", q.param("date") != null ? q.param("date") : LocalDateTime.now(ZoneOffset.UTC).toLocalDate().toString());
            c.add("name", who.get("name"));
            c.addProperty("self", true);
            c.addProperty("dateTime", now("yyyy-MM-dd HH:mm"));
            arr("comments").add(c);
            return json(201, c);
        }
        if (is("GET", "api/students/*/food-menu")) {
            JsonObject st = student(a[0]);
            return ok(where("foodMenus", "branchId", s(st, "branchId")).stream().findFirst().map(m -> copy(m, "branchId")).orElse(obj("foodMenuDaysList", new JsonArray())));
        }
        // medical care
        if (is("GET", "api/medical-records")) {
            if (q.param("accountId") != null) account(q.param("accountId"));
            student(need("studentId"));
            return ok(list(where("medicalRecords", "studentId", q.param("studentId")).stream().map(r -> obj("medicalRecord", copy(r, "studentId"))).collect(Collectors.toList())));
        }
        if (is("GET", "api/medicines")) return ok(arr("medicines"));
        if (is("GET", "api/instructions")) return ok(arr("instructions"));
        if (is("GET", "api/dosage-types")) return ok(arr("dosageTypes"));
        if (is("POST", "api/students/*/medications")) {
            JsonObject st = student(a[0]), m = medication(), r = obj("id", nextId()), p = new JsonObject();
            JsonArray l = new JsonArray();
            m.addProperty("id", nextId());
            m.add("medicalRecordId", r.get("id"));
            l.add(m);
            p.add("medications", l);
            r.add("studentId", st.get("id"));
            r.addProperty("createdBy", "mobile");
            r.add("prescription", p);
            arr("medicalRecords").add(r);
            return json(201, obj("id", r.get("id")));
        }
        if (is("PUT", "api/medical-records/*/medications")) {
            JsonObject r = one("medicalRecords", "id", a[0], "Medical record"), m = medication();
            JsonArray l = meds(r);
            m.add("medicalRecordId", r.get("id"));
            int i = m.has("id") && !m.get("id").isJsonNull() ? index(l, s(m, "id")) : -1;
            if (i < 0) m.addProperty("id", nextId());
            if (i < 0) l.add(m);
            else l.set(i, m);
            return ok(new JsonObject());
        }
        if (is("DELETE", "api/medical-records/*/medications/*")) {
            JsonObject r = one("medicalRecords", "id", a[0], "Medical record");
            JsonArray l = meds(r);
            int i = index(l, a[1]);
            if (i < 0) throw new Fail(404, "Medication " + a[1] + " not found");
            l.remove(i);
            if (l.size() == 0 && !r.has("incident") && !r.has("checkup")) arr("medicalRecords").remove(r);
            return new Res(204, null, new byte[0], null);
        }
        if (is("POST", "api/checkup-requests")) {
            JsonObject b = body(), st = student(b.has("student") ? s(b.getAsJsonObject("student"), "id") : q.param("studentId")), r = obj("id", nextId()), c = obj("id", nextId());
            c.add("medicalRecordId", r.get("id"));
            c.addProperty("checkupDate", b.has("creationDate") ? s(b, "creationDate") : now("dd-MM-yyyy HH:mm"));
            c.addProperty("status", "requested");
            if (b.has("description")) c.add("description", b.get("description"));
            c.add("request", b.deepCopy());
            r.add("studentId", st.get("id"));
            r.addProperty("createdBy", "mobile");
            r.add("checkup", c);
            arr("medicalRecords").add(r);
            return json(201, obj("id", r.get("id")));
        }
        // class view
        if (is("GET", "api/cameras")) {
            String cls = s(student(need("id")).getAsJsonObject("classes"), "id");
            return ok(list(where("cameras", "classId", cls).stream().map(c -> copy(c, "classId")).collect(Collectors.toList())));
        }
        // bus
        if (is("GET", "api/accounts/*/users/*/bus-information")) {
            account(a[0]);
            JsonObject i = one("busInformation", "studentId", a[1], "Bus information"), c = copy(i, "studentId");
            c.add("accountBusConfiguration", store.get("accountBusConfiguration"));
            for (String k : new String[]{"pickupBus", "dropOffBus"}) if (i.has(k)) c.add(k, copy(one("buses", "systemId", s(i, k), "Bus"), "state", "route", "pos"));
            c.add("location_listenerList", arr("locationListeners"));
            return ok(c);
        }
        if (is("PUT", "api/users/*/home-location")) {
            JsonObject u = byId(a[0]);
            u.addProperty("home_longitude", num("longitude"));
            u.addProperty("home_latitude", num("latitude"));
            if (q.param("address") != null) u.addProperty("address", q.param("address"));
            return new Res(204, null, new byte[0], null);
        }
        if (is("GET", "api/bus-location/*")) {
            JsonObject l = one("locationListeners", "webServiceName", a[0], "Location service");
            if (!s(l, "username").equals(q.param("username")) || !s(l, "password").equals(q.param("password"))) throw new Fail(401, "Wrong location service credentials");
            JsonObject b = where("buses", "systemId", String.valueOf(q.param("systemId"))).stream().findFirst().orElse(null);
            if (b == null || "unknown".equals(s(b, "state")) || !s(l, "groupName").equals(s(b, "busOwner"))) throw new Fail(404, "310");
            if ("silent".equals(s(b, "state"))) throw new Fail(409, "311");
            if ("down".equals(s(b, "state"))) throw new Fail(500, "308");
            JsonArray route = b.getAsJsonArray("route");
            int pos = b.has("pos") ? b.get("pos").getAsInt() : 0;
            b.addProperty("pos", pos + 1);
            JsonObject r = obj("latitude", route.get(pos % route.size()).getAsJsonArray().get(0));
            r.add("longitude", route.get(pos % route.size()).getAsJsonArray().get(1));
            r.add("systemId", b.get("systemId"));
            return ok(r);
        }
        if (is("GET", "api/students/*/ride-change-requests")) {
            student(a[0]);
            return ok(newest(where("rideChangeRequests", "studentId", a[0]), "id"));
        }
        if (is("POST", "api/students/*/ride-change-requests")) {
            String period = need("period");
            if (!period.matches("tomorrow|day|week|month")) throw new Fail(400, "Unknown period " + period);
            JsonObject r = obj("id", nextId()), h = obj("changedPickup", Boolean.parseBoolean(q.param("changedPickup")));
            h.addProperty("changedDropoff", Boolean.parseBoolean(q.param("changedDropoff")));
            r.add("studentId", student(a[0]).get("id"));
            r.addProperty("creationDate", now("yyyy-MM-dd HH:mm:ss"));
            r.addProperty("active", true);
            r.addProperty("period", period);
            r.add("studentCommuteHistoryList", list(List.of(h)));
            arr("rideChangeRequests").add(r);
            return json(201, r);
        }
        if (is("PUT", "api/students/*/ride-change-requests/*/cancel")) {
            JsonObject r = one("rideChangeRequests", "id", a[1], "Ride change request");
            if (!a[0].equals(s(r, "studentId"))) throw new Fail(404, "Ride change request " + a[1] + " not found");
            if (!r.get("active").getAsBoolean()) throw new Fail(409, "Ride change request " + a[1] + " is not active");
            r.addProperty("active", false);
            r.addProperty("cancelledOn", q.param("cancelledOn") != null ? q.param("cancelledOn") : now("yyyy-MM-dd HH:mm:ss"));
            return new Res(204, null, new byte[0], null);
        }
        // cafeteria / chat
        if (is("GET", "api/students/*/cafeteria-card")) {
            student(a[0]);
            return ok(copy(one("cafeteriaCards", "studentId", a[0], "Cafeteria card"), "studentId"));
        }
        if (is("GET", "api/students/*/messages")) {
            student(a[0]);
            long after = q.param("after") == null ? Long.MIN_VALUE : Long.parseLong(q.param("after"));
            return ok(list(where("messages", "studentId", a[0]).stream().filter(m -> Long.parseLong(s(m, "dateTimeSent")) > after).collect(Collectors.toList())));
        }
        if (is("POST", "api/students/*/messages")) return message();
        throw new Fail(404, "No such call: " + q.method + " /" + String.join("/", q.seg));
    }

    // ---- calls with more steps

    private Res token() {
        String grant = need("grant_type"), client = q.param("client_id"), rt;
        if (client != null && !client.equals("my-trusted-client")) throw new Fail(401, "Unknown client " + client);
        JsonObject u;
        if (grant.equals("password")) {
            if ((u = login(need("username"), need("password"))) == null) throw new Fail(401, "Bad credentials");
            refresh.put(rt = newToken(), u);
        } else if (grant.equals("refresh_token")) {
            if ((u = refresh.get(rt = need("refresh_token"))) == null) throw new Fail(401, "Invalid refresh token");
        } else throw new Fail(400, "Unsupported grant type " + grant);
        String at = newToken();
        access.put(at, u);
        JsonObject t = obj("value", at);
        t.addProperty("tokenType", "bearer");
        t.addProperty("expiration", System.currentTimeMillis() + 86_400_000L);
        t.add("refreshToken", obj("value", rt));
        return ok(t);
    }

    /** operationId 1: whose access code is it. */
    private Res accessCode() {
        if (q.param("accountId") != null) account(q.param("accountId"));
        String code = need("accessCode");
        for (String kind : new String[]{"parents", "students"})
            for (JsonObject u : all(kind))
                if (code.equals(s(u, "accessCode"))) {
                    JsonObject r = obj("id", u.get("id"));
                    r.add("name", u.get("name"));
                    if (u.has("relation")) r.add("relation", u.get("relation"));
                    return ok(r);
                }
        throw new Fail(404, "Unknown access code");
    }

    /** operationId 2: gives the code's parent or student a login; errors in header err. */
    private Res register() {
        String user = q.param("username"), pass = q.param("password");
        if (user == null || user.isBlank() || pass == null || pass.isBlank()) throw new Fail(400, "Username and password are required", "err");
        JsonObject u = where("PARENT".equalsIgnoreCase(q.param("type")) ? "parents" : "students", "id", String.valueOf(q.param("id"))).stream().findFirst()
                .orElseThrow(() -> new Fail(404, "Nobody to register with id " + q.param("id"), "err"));
        if (u != who || q.param("accessCode") != null && !q.param("accessCode").equals(s(u, "accessCode"))) throw new Fail(403, "The access code does not belong to this account", "err");
        if (u.has("username")) throw new Fail(409, "This account is already registered", "err");
        if (login(user, null) != null) throw new Fail(409, "The username " + user + " is taken", "err");
        u.addProperty("username", user);
        u.addProperty("password", pass);
        for (String k : new String[]{"name", "email", "telephone", "address"}) if (q.param(k) != null && !q.param(k).isBlank()) u.addProperty(k, q.param(k));
        try {
            u.addProperty("home_latitude", Double.parseDouble(q.param("latitude")));
            u.addProperty("home_longitude", Double.parseDouble(q.param("longitude")));
        } catch (RuntimeException ignored) {
            // no location given
        }
        return ok(user(u));
    }

    private Res message() {
        JsonObject st = student(a[0]);
        String text = q.param("message");
        if (q.files.isEmpty() && (text == null || text.isBlank())) throw new Fail(400, "Empty message");
        JsonObject m = obj("id", nextId());
        m.add("studentId", st.get("id"));
        m.addProperty("self", true);
        m.addProperty("dateTimeSent", String.valueOf(System.currentTimeMillis()));
        if (text != null) m.addProperty("message", text);
        if (!q.files.isEmpty()) {
            Part f = q.files.get(0);
            String name = s(m, "id") + "*" + f.fileName();
            uploads.put("chat/" + name, f);
            m.addProperty("fileName", name);
            m.addProperty("media", "{base}files/chat%2F" + URLEncoder.encode(name, UTF_8).replace("+", "%20") + "?alt=media");
            m.addProperty("type", q.param("type") != null ? q.param("type") : kind(f.type()));
        } else m.addProperty("type", "TEXT");
        arr("messages").add(m);
        return json(201, m);
    }

    private static String kind(String type) {
        for (String[] k : new String[][]{{"image", "IMAGE"}, {"audio", "AUDIO"}, {"video", "VIDEO"}, {"pdf", "PDF"}, {"word", "WORD"}, {"sheet", "EXCEL"}, {"excel", "EXCEL"}, {"presentation", "POWERPOINT"}, {"powerpoint", "POWERPOINT"}, {"text", "TXT"}})
            if (type.contains(k[0])) return k[1];
        return "FILE";
    }

    // ---- store helpers

    /** The parent or student with these credentials (an access code is its own username and password); password null: any. */
    private JsonObject login(String user, String pass) {
        for (String kind : new String[]{"parents", "students"})
            for (JsonObject u : all(kind))
                if (user.equalsIgnoreCase(String.valueOf(s(u, "username"))) && (pass == null || pass.equals(s(u, "password"))) || user.equals(s(u, "accessCode")) && user.equals(pass))
                    return u;
        return null;
    }

    /** A parent as UserParent {.., studentsList}, a student as StudentsList. */
    private JsonObject user(JsonObject u) {
        JsonObject r = copy(u, "password", "accessCode", "active", "studentIds");
        if (u.has("studentIds")) r.add("studentsList", list(all("students").stream().filter(st -> targets(u, st)).map(this::user).collect(Collectors.toList())));
        return r;
    }

    private JsonObject byId(String id) {
        return where("parents", "id", id).stream().findFirst().orElseGet(() -> one("students", "id", id, "User " + id));
    }

    private JsonObject student(String id) {
        if (id == null) throw new Fail(400, "Missing student id");
        return one("students", "id", id, "Student " + id);
    }

    private JsonObject account(String id) {
        JsonObject acc = store.getAsJsonObject("account");
        if (!id.equals(s(acc, "id"))) throw new Fail(404, "Account " + id + " not found");
        return acc;
    }

    /** Whether a notification, permission note or parent reaches the student: by studentIds, else by branchId, else all. */
    private static boolean targets(JsonObject n, JsonObject st) {
        if (n.has("studentIds")) return n.getAsJsonArray("studentIds").contains(st.get("id"));
        return !n.has("branchId") || s(n, "branchId").equals(s(st, "branchId"));
    }

    private static String targeted(JsonObject n, JsonObject st) {
        if (!targets(n, st)) throw new Fail(404, "Not sent to student " + s(st, "id"));
        return s(st, "id");
    }

    /** The student's receiver record of a notification (seen flags) or permission note (statuses "0".."3"). */
    private static JsonObject rec(JsonObject n, String sid, boolean permission) {
        if (!n.has("receivers")) n.add("receivers", new JsonObject());
        JsonObject all = n.getAsJsonObject("receivers"), r = all.getAsJsonObject(sid);
        if (r == null) {
            all.add(sid, r = permission ? obj("statusByParent", "0") : obj("seenByParent", false));
            if (permission) r.addProperty("statusByStudent", "0");
            else r.addProperty("seenByStudent", false);
        }
        return r;
    }

    private static JsonObject out(JsonObject n, String sid, boolean permission) {
        JsonObject c = copy(n, "studentIds", "receivers");
        c.add(permission ? "permissionNoteReceiver" : "notificationsReceiver", rec(n, sid, permission).deepCopy());
        return c;
    }

    /** Report entries of the student, newest first; report -1000 is the daily report. */
    private List<JsonObject> entries(String report) {
        student(a[0]);
        return where(report.equals(DAILY) ? "dailyReports" : "customReportEntries", "studentId", a[0]).stream()
                .filter(e -> report.equals(DAILY) || report.equals(s(e, "reportId"))).sorted(Comparator.comparingLong((JsonObject e) -> e.get("date").getAsLong()).reversed()).collect(Collectors.toList());
    }

    private JsonArray dates(String report) {
        JsonArray r = new JsonArray();
        entries(report).forEach(e -> r.add(e.get("date")));
        return r;
    }

    private static String day(JsonObject e) { return Instant.ofEpochMilli(e.get("date").getAsLong()).atOffset(ZoneOffset.UTC).toLocalDate().toString(); }

    private JsonObject medication() {
        JsonObject m = body().deepCopy();
        if (!m.has("medicine")) throw new Fail(400, "A medication needs a medicine");
        m.remove("selected_week_days");
        m.remove("times");
        return m;
    }

    private static JsonArray meds(JsonObject r) {
        if (!r.has("prescription")) r.add("prescription", obj("medications", new JsonArray()));
        return r.getAsJsonObject("prescription").getAsJsonArray("medications");
    }

    private static int index(JsonArray l, String id) {
        for (int i = 0; i < l.size(); i++) if (id.equals(s(l.get(i).getAsJsonObject(), "id"))) return i;
        return -1;
    }

    private JsonArray arr(String k) {
        if (!store.has(k)) store.add(k, new JsonArray());
        return store.getAsJsonArray(k);
    }

    private List<JsonObject> all(String k) {
        List<JsonObject> l = new ArrayList<>();
        arr(k).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private List<JsonObject> where(String k, String field, String v) {
        return all(k).stream().filter(o -> v.equals(s(o, field))).collect(Collectors.toList());
    }

    private JsonObject one(String k, String field, String v, String what) {
        return where(k, field, v).stream().findFirst().orElseThrow(() -> new Fail(404, what + " not found"));
    }

    private int nextId() {
        int n = store.get("nextId").getAsInt();
        store.addProperty("nextId", n + 1);
        return n;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean same(JsonElement e, JsonObject d, String k) { return String.valueOf(s(e.getAsJsonObject(), k)).equals(String.valueOf(s(d, k))); }

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, (String) v);
        return o;
    }

    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    private static JsonArray list(List<JsonObject> l) {
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    private static JsonArray newest(List<JsonObject> l, String k) {
        l.sort(Comparator.comparingLong((JsonObject o) -> o.get(k).getAsLong()).reversed());
        return list(l);
    }

    private String need(String k) {
        String v = q.param(k);
        if (v == null || v.isBlank()) throw new Fail(400, "Missing " + k);
        return v;
    }

    private double num(String k) {
        try {
            return Double.parseDouble(need(k));
        } catch (NumberFormatException e) {
            throw new Fail(400, k + " is not a number");
        }
    }

    private JsonObject body() {
        if (q.json == null || !q.json.isJsonObject()) throw new Fail(400, "A JSON object body is expected");
        return q.json.getAsJsonObject();
    }

    private boolean is(String method, String pattern) {
        String[] p = pattern.split("/");
        if (!method.equals(q.method) || p.length != q.seg.length) return false;
        List<String> c = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) c.add(q.seg[i]);
            else if (!p[i].equals(q.seg[i])) return false;
        }
        a = c.toArray(new String[0]);
        return true;
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String now(String pattern) { return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern)); }

    private Res link(String url) { return Res.text(200, url.replace("{base}", q.base)); }

    private Res ok(JsonElement e) { return json(200, e); }

    private Res json(int code, JsonElement e) {
        return new Res(code, "application/json; charset=utf-8", gson.toJson(e).replace("{base}", q.base).getBytes(UTF_8), null);
    }

    private static Res fail(int code, String msg) { throw new Fail(code, msg); }
}
