// Stand-in for the CRM server, used by runs and tests (the real server is not available).
// It serves a small in-memory copy of the data file over HTTP on 127.0.0.1 and answers
// every request from that data; nothing is canned.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubCrmServer {

    private static final String[] STATUS_NAMES = {"", "Draft", "Submitted", "Approved", "Rejected"};
    private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList(
            "sessionKey", "objectId", "numRecords", "sortDir", "sortColumn", "startIndex", "a", "ac", "v", "actionType"));

    private final String sessionKey;
    private final JSONObject user;
    private final JSONArray employees;
    private final JSONArray contacts;
    private final JSONArray followUps;
    private final JSONArray callLogs;
    private final JSONObject contactConfig;
    private JSONArray timesheets;
    private final JSONArray timesheetViews;
    private final Set<String> changedSettings = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public StubCrmServer(String dataFile) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(text);
            sessionKey = data.getString("sessionKey");
            user = data.getJSONObject("user");
            employees = data.getJSONArray("employees");
            contacts = data.getJSONArray("contacts");
            followUps = data.getJSONArray("followUps");
            callLogs = data.getJSONArray("callLogs");
            contactConfig = data.getJSONObject("contactConfig");
            timesheets = data.getJSONArray("timesheets");
            timesheetViews = data.getJSONArray("timesheetViews");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load CRM data from " + dataFile, e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/", this::handle);
        server.createContext("/", ex -> send(ex, 404, error("404", "Unknown request").toString()));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- controls and accessors for runs and tests ----

    public synchronized void changeSettings(String objectName) {
        changedSettings.add(objectName);
    }

    public synchronized void setCollaborationEnabled(String code, boolean enabled) {
        JSONArray settings = contactConfig.optJSONArray("collaborationSettings");
        for (int i = 0; settings != null && i < settings.length(); i++) {
            JSONObject s = settings.optJSONObject(i);
            if (code.equals(s.optString("code"))) {
                put(s, "isEnabled", enabled ? "Y" : "N");
                return;
            }
        }
        throw new IllegalArgumentException("No collaboration setting " + code);
    }

    public String getSessionKey() { return sessionKey; }
    public synchronized JSONObject getUser() { return user; }
    public synchronized JSONArray getFollowUps() { return followUps; }
    public synchronized JSONArray getCallLogs() { return callLogs; }
    public synchronized JSONArray getContacts() { return contacts; }
    public synchronized JSONArray getTimesheets() { return timesheets; }
    public synchronized List<String> getRequests() { return new ArrayList<>(requests); }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        String body;
        synchronized (this) {
            try {
                String path = ex.getRequestURI().getPath().substring("/app/".length());
                Map<String, String> p = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                }
                StringBuilder rec = new StringBuilder(ex.getRequestURI().getPath()).append('?');
                for (Map.Entry<String, String> e : p.entrySet()) {
                    rec.append(rec.charAt(rec.length() - 1) == '?' ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                }
                requests.add(rec.toString());
                if (!sessionKey.equals(p.get("sessionKey"))) {
                    status = 401;
                    answer = error("401", "Invalid session");
                } else {
                    answer = settingsUpdated(path, p);
                    if (answer == null) {
                        answer = route(path, p.getOrDefault("a", ""), p);
                    }
                    if (answer == null) {
                        status = 404;
                        answer = error("404", "Unknown request");
                    }
                }
            } catch (Exception e) {
                status = 400;
                answer = error("400", "Bad request: " + e.getMessage());
            }
            body = answer.toString();
        }
        send(ex, status, body);
    }

    /** Answers 109 while the object's settings are marked as changed, unless the request acknowledges it. */
    private JSONObject settingsUpdated(String path, Map<String, String> p) {
        if (!path.startsWith("dao/v6/")) {
            return null;
        }
        String objectName = path.substring("dao/v6/".length()).split("/")[0];
        if (!changedSettings.contains(objectName)) {
            return null;
        }
        if ("settingsUpdated".equals(p.get("actionType"))) {
            changedSettings.remove(objectName);
            return null;
        }
        return error("109", "Settings Updated");
    }

    private JSONObject route(String path, String a, Map<String, String> p) throws Exception {
        switch (path) {
            case "dao/v6/contacts":
                switch (a) {
                    case "getAllByAdvancedSearch": return searchContactsByPhone(p);
                    case "getAll": return list(all(contacts), p, false);
                    case "getConfigData": return contactConfig;
                    case "save": return saveContact(p);
                    default: return null;
                }
            case "dao/v6/employees":
                return "getAll".equals(a) ? list(all(employees), p, false) : null;
            case "dao/activities":
                switch (a) {
                    case "createFollowUpActivity": return createFollowUp(p);
                    case "updateFollowUpActivity": return updateFollowUp(p);
                    case "createCallLogActivity": return createCallLog(p);
                    default: return null;
                }
            case "dao/v6/timesheets":
                return timesheetAction(a, p);
            case "dao/timesheet":
                return "getTimeseheetSubmitData".equals(a) ? timesheetSubmitData(p) : null;
            default:
                return null;
        }
    }

    // ---- contacts ----

    private JSONObject searchContactsByPhone(Map<String, String> p) throws Exception {
        Set<String> wanted = new HashSet<>();
        JSONArray sent = new JSONObject(p.getOrDefault("searchData", "{}")).optJSONArray("phoneNumbers");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            wanted.add(sent.optJSONObject(i).optString("phoneNumber"));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : all(contacts)) {
            JSONArray numbers = c.optJSONArray("phoneNumbers");
            for (int i = 0; numbers != null && i < numbers.length(); i++) {
                if (wanted.contains(numbers.optString(i))) {
                    found.add(c);
                    break;
                }
            }
        }
        return list(found, p, false);
    }

    private JSONObject saveContact(Map<String, String> p) throws Exception {
        JSONObject c = new JSONObject(p.get("contactData"));
        int id = nextId(contacts, "contactId");
        c.put("contactId", id);
        contacts.put(c);
        return obj("isCreated", "yes", "contactId", id);
    }

    // ---- activities ----

    private JSONObject createFollowUp(Map<String, String> p) throws Exception {
        JSONObject f = new JSONObject(p.get("followUpData"));
        int id = nextId(followUps, "followUpActivityId");
        f.put("followUpActivityId", id);
        f.put("actType", p.getOrDefault("actType", ""));
        followUps.put(f);
        return obj("isCreated", "yes", "followUpActivityId", id);
    }

    private JSONObject updateFollowUp(Map<String, String> p) throws Exception {
        JSONObject f = find(followUps, "followUpActivityId", p.get("followUpActivityId"));
        if (f == null) {
            return error("404", "Follow up not found");
        }
        if (p.containsKey("followUpDate")) {
            f.put("startDate", p.get("followUpDate"));
        }
        if (p.containsKey("followUpDescription")) {
            f.put("description", p.get("followUpDescription"));
        }
        return obj("IdxFollowUp", f);
    }

    private JSONObject createCallLog(Map<String, String> p) throws Exception {
        JSONObject c = new JSONObject(p.get("callLogData"));
        int id = nextId(callLogs, "callLogId");
        c.put("callLogId", id);
        callLogs.put(c);
        return obj("isCreated", "yes", "callLogId", id);
    }

    // ---- timesheets ----

    private JSONObject timesheetAction(String a, Map<String, String> p) throws Exception {
        switch (a) {
            case "getAll": return timesheetsByTab(p);
            case "getAllBySearchId": {
                JSONObject view = find(timesheetViews, "reportId", p.get("reportId"));
                if (view == null) {
                    return error("404", "View not found");
                }
                JSONObject criteria = view.optJSONObject("criteria");
                Map<String, String> filters = new LinkedHashMap<>();
                for (Iterator<String> it = criteria.keys(); it.hasNext(); ) {
                    String k = it.next();
                    filters.put(k, str(criteria.opt(k)));
                }
                return list(filter(filters), p, true);
            }
            case "getAllBySearchText": {
                String text = p.getOrDefault("searchText", "").toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject t : all(timesheets)) {
                    if (t.optString("employeeName").toLowerCase().contains(text)
                            || t.optString("description").toLowerCase().contains(text)) {
                        found.add(t);
                    }
                }
                return list(found, p, true);
            }
            case "getAllByAdvancedSearch": {
                Map<String, String> filters = new LinkedHashMap<>(p);
                filters.keySet().removeAll(NOT_FILTERS);
                return list(filter(filters), p, true);
            }
            case "save": return saveTimesheet(p);
            case "update": return updateTimesheet(p);
            case "deleteTimesheet": {
                JSONObject t = find(timesheets, "timesheetId", p.get("timesheetId"));
                if (t == null) {
                    return timesheetNotFound();
                }
                JSONArray rest = new JSONArray();
                for (JSONObject o : all(timesheets)) {
                    if (o != t) {
                        rest.put(o);
                    }
                }
                timesheets = rest;
                return obj("isDeleted", "yes");
            }
            case "approveTimesheet": return setStatus(p.get("timesheetId"), 3, "isApproved");
            case "rejectTimesheet": return setStatus(p.get("timesheetId"), 4, "isRejected");
            default: return null;
        }
    }

    private JSONObject timesheetsByTab(Map<String, String> p) throws Exception {
        String tab = p.get("selectedTab");
        String me = user.optString("employeeId");
        Set<String> myEmployees = new HashSet<>();
        for (JSONObject e : all(employees)) {
            if (me.equals(str(e.opt("managerId")))) {
                myEmployees.add(str(e.opt("employeeId")));
            }
        }
        String statusParam = p.get("statusId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : all(timesheets)) {
            String owner = str(t.opt("employeeId"));
            String approver = str(t.opt("approverId"));
            String followUpBy = str(t.opt("followUpBy"));
            int status = t.optInt("statusId");
            boolean keep;
            if (tab == null || tab.isEmpty()) {
                keep = true;
            } else {
                switch (tab) {
                    case "MY_TIMESHEETS": keep = me.equals(owner); break;
                    case "ALL_SUBMITTED_TIMESHEETS": keep = status == 2; break;
                    case "BY_TAG": keep = hasLabel(t, p.get("labelId")); break;
                    case "BY_STATUS":
                        keep = statusParam == null || statusParam.isEmpty() || "-1".equals(statusParam)
                                || statusParam.equals(str(t.opt("statusId")));
                        break;
                    case "MY_FOLLOWUPS": keep = me.equals(followUpBy); break;
                    case "TO_FOLLOW_UP": keep = !"0".equals(followUpBy); break;
                    case "MY_EMPLOYEE_FOLLOWUPS": keep = myEmployees.contains(followUpBy); break;
                    case "PENDING_MY_APPROVAL": keep = me.equals(approver) && status == 2; break;
                    case "APPROVED": keep = me.equals(approver) && status == 3; break;
                    case "REJECTED": keep = me.equals(approver) && status == 4; break;
                    default: return error("400", "Unknown tab");
                }
            }
            if (keep) {
                found.add(t);
            }
        }
        return list(found, p, true);
    }

    private boolean hasLabel(JSONObject t, String labelId) {
        JSONArray labels = t.optJSONArray("labelIds");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            if (str(labels.opt(i)).equals(labelId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject saveTimesheet(Map<String, String> p) throws Exception {
        JSONObject t = new JSONObject(p.get("timesheetData"));
        if (!t.has("employeeId")) {
            t.put("employeeId", user.opt("employeeId"));
        }
        JSONObject employee = find(employees, "employeeId", str(t.opt("employeeId")));
        int id = nextId(timesheets, "timesheetId");
        t.put("timesheetId", id);
        t.put("statusId", 1);
        t.put("statusName", STATUS_NAMES[1]);
        t.put("employeeName", employee == null ? "" : employee.optString("fullName"));
        if (!t.has("approverId")) {
            t.put("approverId", employee == null ? 0 : employee.optInt("managerId"));
        }
        if (!t.has("labelIds")) {
            t.put("labelIds", new JSONArray());
        }
        if (!t.has("followUpBy")) {
            t.put("followUpBy", 0);
        }
        timesheets.put(t);
        return obj("isCreated", "yes", "timesheetId", id);
    }

    private JSONObject updateTimesheet(Map<String, String> p) throws Exception {
        JSONObject changes = new JSONObject(p.get("timesheetData"));
        JSONObject t = find(timesheets, "timesheetId", str(changes.opt("timesheetId")));
        if (t == null) {
            return timesheetNotFound();
        }
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("timesheetId")) {
                t.put(k, changes.get(k));
            }
        }
        if (changes.has("statusId")) {
            setStatus(t, changes.optInt("statusId"));
        }
        return obj("isUpdated", "yes", "timesheetId", t.opt("timesheetId"));
    }

    private JSONObject setStatus(String timesheetId, int statusId, String flag) throws Exception {
        JSONObject t = find(timesheets, "timesheetId", timesheetId);
        if (t == null) {
            return timesheetNotFound();
        }
        setStatus(t, statusId);
        return obj(flag, "yes");
    }

    private void setStatus(JSONObject t, int statusId) throws Exception {
        t.put("statusId", statusId);
        t.put("statusName", statusId >= 1 && statusId < STATUS_NAMES.length ? STATUS_NAMES[statusId] : "");
    }

    private JSONObject timesheetSubmitData(Map<String, String> p) throws Exception {
        JSONObject t = find(timesheets, "timesheetId", p.get("timesheetId"));
        if (t == null) {
            return timesheetNotFound();
        }
        JSONArray approvers = new JSONArray();
        JSONObject employee = find(employees, "employeeId", str(t.opt("employeeId")));
        JSONObject manager = employee == null ? null : find(employees, "employeeId", str(employee.opt("managerId")));
        if (manager != null) {
            approvers.put(obj("employeeId", manager.opt("employeeId"), "fullName", manager.optString("fullName")));
        }
        return obj("timesheetId", t.opt("timesheetId"), "totalHours", t.opt("totalHours"),
                "employeeName", t.optString("employeeName"), "approvers", approvers);
    }

    private JSONObject timesheetNotFound() {
        return error("404", "Timesheet not found");
    }

    /** Timesheets whose fields (as strings) equal every filter value. */
    private List<JSONObject> filter(Map<String, String> filters) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : all(timesheets)) {
            boolean keep = true;
            for (Map.Entry<String, String> f : filters.entrySet()) {
                keep &= str(t.opt(f.getKey())).equals(f.getValue());
            }
            if (keep) {
                found.add(t);
            }
        }
        return found;
    }

    /** {"countOfRecords": total, "data": [page]}; sorting and paging only when asked for. */
    private JSONObject list(List<JSONObject> records, Map<String, String> p, boolean paged) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(records);
        String column = p.get("sortColumn");
        if (paged && column != null && !column.isEmpty()) {
            Comparator<JSONObject> byColumn = Comparator.comparing(o -> str(o.opt(column)));
            if ("desc".equalsIgnoreCase(p.get("sortDir"))) {
                byColumn = Collections.reverseOrder(byColumn);
            }
            sorted.sort(byColumn);
        }
        int start = paged ? Math.max(0, intParam(p, "startIndex", 0)) : 0;
        int count = paged ? Math.max(0, intParam(p, "numRecords", 50)) : sorted.size();
        JSONArray data = new JSONArray();
        for (int i = start; i < sorted.size() && i < start + count; i++) {
            data.put(sorted.get(i));
        }
        return obj("countOfRecords", sorted.size(), "data", data);
    }

    // ---- small helpers ----

    private static List<JSONObject> all(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : all(array)) {
            if (value != null && value.equals(str(o.opt(key)))) {
                return o;
            }
        }
        return null;
    }

    private static int nextId(JSONArray array, String key) {
        int max = 0;
        for (JSONObject o : all(array)) {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    private static String str(Object value) {
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(p.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject error(String code, String message) {
        return obj("responseCode", code, "responseMessage", message);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
