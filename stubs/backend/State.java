// Part of the stand-in for the company backend (see BackendServer): its data, loaded from
// seed.json at start, kept in memory (files in a temp folder) and changed by the calls. Tests read
// and change it through BackendServer.state().
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {
    private final JSONObject seed;
    private final Path dir;
    private final List<JSONObject> flows = new ArrayList<>();
    private final Map<String, JSONObject> trips = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final List<JSONObject> inspirations = new ArrayList<>();
    private final List<JSONObject> punches = new ArrayList<>();
    private final Map<String, Path> files = new LinkedHashMap<>();
    private final Map<String, byte[]> downloads = new LinkedHashMap<>();
    private int nextId = 1;

    State(JSONObject seed) throws IOException {
        this.seed = seed;
        this.dir = Files.createTempDirectory("backend");
    }

    /** Reads seed.json from the class path (backend/seed.json). */
    static JSONObject loadSeed() throws IOException, JSONException {
        InputStream in = State.class.getResourceAsStream("seed.json");
        try {
            return new JSONObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    // ---- accessors for tests ----

    /** The live seed data (company, users, types, cars, projects, notices, menu, appVersion ...). */
    public synchronized JSONObject seed() {
        return seed;
    }

    /** Flows stored by applyWorkflow.action, oldest first. */
    public synchronized List<JSONObject> flows() {
        return flows;
    }

    /** Trips by xcId, from startRecord / uploadRecord / pauseRecord / submitTravel / uploadWholeTravel / uploadPic. */
    public synchronized Map<String, JSONObject> trips() {
        return trips;
    }

    /** Videos by id: {"id","recordId","staffId","parts":{"part1":"<stored file>"...},"discarded":bool}. */
    public synchronized Map<String, JSONObject> videos() {
        return videos;
    }

    /** Inspirations stored by inspiration.action / inspirationNofile.action. */
    public synchronized List<JSONObject> inspirations() {
        return inspirations;
    }

    /** Punches stored by punchCard.action, oldest first: staffId, address, lat, lng, punchTime, photo (stored file). */
    public synchronized List<JSONObject> punches() {
        return punches;
    }

    /** Downloads served under /download/NAME (e.g. the apk or patch named by getAppVersion's downUrl). */
    public synchronized Map<String, byte[]> downloads() {
        return downloads;
    }

    /** The bytes of an uploaded file as served under /upload/NAME, or null. */
    public synchronized byte[] file(String name) throws IOException {
        Path p = files.get(name);
        return p == null ? null : Files.readAllBytes(p);
    }

    /** Sets the app version that getAppVersion.action announces. */
    public synchronized void setAppVersion(String version) throws JSONException {
        seed.getJSONObject("appVersion").put("version", version);
    }

    /** Ends a pending flow as its approver: agreed or refused, with a comment. */
    public synchronized void approve(String flowId, boolean agree, String content) throws JSONException {
        JSONObject f = flow(flowId);
        if (f == null || !"doing".equals(f.getString("status"))) throw new IllegalStateException("no pending flow " + flowId);
        JSONObject approver = user(f.getString("nextPerson"));
        f.getJSONArray("flowInfo").put(new JSONObject().put("approvePerson", approver.getString("name"))
                .put("approveContent", (agree ? "同意" : "不同意") + (content == null || content.isEmpty() ? "" : ":" + content))
                .put("staffId", approver.getString("staffId")));
        f.put("status", "done").put("agreed", agree).put("flowEndTime", BackendServer.now());
    }

    // ---- helpers for the calls ----

    /** The user whose id or staffId is key, or null. */
    synchronized JSONObject user(String key) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (key.equals(u.getString("id")) || key.equals(u.getString("staffId"))) return u;
        }
        return null;
    }

    JSONObject department(String id) throws JSONException {
        return find(seed.getJSONArray("departments"), "id", id);
    }

    JSONObject flow(String flowId) throws JSONException {
        for (JSONObject f : flows) if (f.getString("flowId").equals(flowId)) return f;
        return null;
    }

    String newId(String prefix) {
        return prefix + (System.currentTimeMillis() % 100000000L) + "" + (nextId++);
    }

    /** Stores bytes in the temp folder under a fresh name and returns that name. */
    String store(String hint, byte[] data) throws IOException {
        String safe = hint.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = newId("f") + "_" + (safe.isEmpty() ? "file" : safe);
        Path p = dir.resolve(name);
        Files.write(p, data);
        files.put(name, p);
        return name;
    }

    long storedSize(String name) throws IOException {
        Path p = files.get(name);
        return p == null ? 0 : Files.size(p);
    }

    void deleteFiles() {
        for (Path p : files.values()) p.toFile().delete();
        dir.toFile().delete();
    }

    static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (value.equals(o.optString(key))) return o;
        }
        return null;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }
}
