// Stand-in for the company backend at https://www.server.example/ (app/user/, app/mywork/,
// app/carManage/, app/system/ and the portal pages), for runs and tests. The real
// server can't be had; this one is written from the app's callers and does the work for real on the
// data of seed.json, kept in memory (State). It listens on 127.0.0.1 only; the app reaches it through
// the JVM's https.proxyHost/https.proxyPort (a CONNECT tunnel to its TLS side, whose certificate for
// www.server.example is made once with keytool in target/backend.p12) or http.proxyHost/http.proxyPort.
// Start: `java backend.BackendServer [port]` (default 8089, the tunnel on port + 1), or
// BackendServer.start(0) from a test.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer implements HttpHandler {
    /** Flow kinds (applyWorkflow's workflowType): name, and the getType list that its "type" comes from. */
    private static final Map<String, String[]> KINDS = new HashMap<>();

    static {
        KINDS.put("leave", new String[]{"请假申请", "Leave"});
        KINDS.put("evection", new String[]{"出差申请", "Evection"});
        KINDS.put("overtime", new String[]{"加班申请", null});
        KINDS.put("pait", new String[]{"调休申请", "Pait"});
        KINDS.put("regular", new String[]{"转正申请", "Regular"});
        KINDS.put("punchcard", new String[]{"补卡申请", "Punchcard"});
        KINDS.put("dimission", new String[]{"离职申请", "Dimission"});
    }

    /** The key and certificate of www.server.example, which the app's JVM trusts (proxyThisJvm). */
    public static final File KEYSTORE = new File("target", "backend.p12");
    private static final String KEYSTORE_PASSWORD = "backend";

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final ExecutorService pool;
    private final State state;

    private BackendServer(HttpServer http, HttpsServer https, ServerSocket tunnel, ExecutorService pool, State state) {
        this.http = http;
        this.https = https;
        this.tunnel = tunnel;
        this.pool = pool;
        this.state = state;
    }

    /** Starts on 127.0.0.1:port (0 = a free port; the tunnel on port + 1) with the data of seed.json. */
    public static BackendServer start(int port) throws IOException {
        State state;
        try {
            state = new State(State.loadSeed());
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        ServerSocket tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1"));
        BackendServer s = new BackendServer(http, https, tunnel, pool, state);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", s);
            server.setExecutor(pool);
            server.start();
        }
        pool.execute(s::acceptTunnels);
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port that takes CONNECT www.server.example:443 (https.proxyPort). */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Points this JVM's proxy settings at this server and trusts its certificate. */
    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
    }

    /** The TLS context of KEYSTORE, which keytool makes on the first start. */
    private static SSLContext tls() throws IOException {
        try {
            if (!KEYSTORE.exists()) {
                KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=www.server.example", "-ext", "san=dns:www.server.example", "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.getPath(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
                if (p.waitFor() != 0) throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT with 200 and then passes the bytes both ways to the TLS side. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> {
                    try (Socket c = client; Socket tls = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        int last = 0;
                        while (last != 0x0d0a0d0a) { // the request's head, to its blank line
                            int b = in.read();
                            if (b < 0) return;
                            last = last << 8 | b;
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        pool.execute(() -> pipe(tls, c));
                        pipe(c, tls);
                    } catch (IOException e) {
                        // the client or the TLS side went away
                    }
                });
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** The data, for a test to read and change. */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
        state.deleteFiles();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend on 127.0.0.1:" + s.port() + ", its CONNECT tunnel on 127.0.0.1:" + s.tunnelPort());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    /** A business error: answered as the envelope with status "1" and the message as errordesc. */
    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = Request.read(ex);
            synchronized (state) {
                reply = route(r, ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (Fail f) {
            reply = error(200, f.getMessage());
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r, String host) throws Exception {
        String p = r.path;
        if (p.startsWith("/upload/")) return bytes(state.file(p.substring(8)), p);
        if (p.startsWith("/download/")) return bytes(state.downloads().get(p.substring(10)), p);
        if (!p.startsWith("/app/")) return page(r);
        switch (p.substring(5)) {
            case "user/login.do": return wrap(login(r));
            case "user/getUserInfo.action": return wrap(userInfo(r));
            case "system/getAppVersion.action": return wrap(appVersion(r, host));
            case "system/uploadPic.action": return wrap(uploadPic(r));
            case "mywork/getWorkDay.action": return wrap(workDay(r));
            case "mywork/getType.action": return wrap(types(r));
            case "mywork/applyWorkflow.action": return wrap(applyWorkflow(r));
            case "mywork/flowList.action": return wrap(r.params.containsKey("flowId") ? flowDetail(r) : flowList(r));
            case "mywork/getOrgAndPerson.action": return wrap(orgAndPerson(r));
            case "mywork/getNoticeList.action": return wrap(notices(r));
            case "mywork/about.action": return wrap(about(r));
            case "mywork/punchCard.action": return wrap(punchCard(r));
            case "mywork/inspiration.action":
            case "mywork/inspirationNofile.action": return wrap(inspiration(r, p.endsWith("Nofile.action")));
            case "carManage/getCarType.action": return wrap(carTypes(r));
            case "carManage/getCarList.action": return wrap(cars(r));
            case "carManage/getProList.action": return wrap(projects(r));
            case "carManage/startRecord.action": return wrap(startRecord(r));
            case "carManage/uploadRecord.action": return wrap(uploadRecord(r));
            case "carManage/pauseRecord.action": return wrap(pauseRecord(r));
            case "carManage/submitTravel.action": return wrap(submitTravel(r));
            case "carManage/uploadWholeTravel.action": return wrap(uploadWholeTravel(r));
            case "carManage/getRecordInfo.action": return wrap(recordInfo(r));
            case "carManage/getRecordVideoState.action": return plain(videoState(r));
            case "carManage/updateVideoFiles.action": return plain(videoPart(r));
            case "carManage/showMap.action": return page(r); // an uploaded trip's map page (xc_id)
            default: return error(404, "没有这个接口: " + p);
        }
    }

    /** The reply that the app unwraps with AnalysisUtils: a 4-letter callback around the envelope. */
    private static Reply wrap(Object date) throws JSONException {
        return jsonp(new JSONObject().put("status", "0").put("errordesc", "").put("date", date), 200);
    }

    private static Reply error(int code, String msg) {
        try {
            return jsonp(new JSONObject().put("status", "1").put("errorcode", "1").put("errordesc", msg), code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply jsonp(JSONObject envelope, int code) {
        return new Reply(code, "application/javascript; charset=UTF-8",
                ("back(" + envelope + ")").getBytes(StandardCharsets.UTF_8));
    }

    private static Reply plain(JSONObject o) {
        return new Reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply bytes(byte[] data, String path) {
        if (data == null) return new Reply(404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        String lower = path.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Reply(200, type, data);
    }

    // ---- user, system ----

    private JSONObject seed() {
        return state.seed();
    }

    private JSONObject company() throws JSONException {
        return seed().getJSONObject("company");
    }

    /** The user named by parameter key (id or staffId), or a Fail. */
    private JSONObject me(Request r, String key) throws JSONException {
        JSONObject u = state.user(r.get(key));
        if (u == null) throw new Fail("用户不存在,请重新登录");
        return u;
    }

    private String departmentName(JSONObject u) throws JSONException {
        JSONObject d = state.department(u.getString("departmentId"));
        return d == null ? "" : d.getString("name");
    }

    private JSONObject login(Request r) throws JSONException {
        JSONObject c = company();
        JSONObject u = State.find(seed().getJSONArray("users"), "loginName", r.get("name").trim());
        if (u == null || !u.getString("pwd").equals(r.get("pwd"))
                || !c.getString("companyDesc").equalsIgnoreCase(r.get("companyDesc").trim())) {
            throw new Fail("用户名、密码或公司标识码错误");
        }
        JSONObject menu = new JSONObject();
        JSONArray items = seed().optJSONArray("menu");
        if (items == null || items.length() == 0) {
            menu.put("error", "1").put("error_result", "公司尚未配置应用菜单");
        } else {
            menu.put("error", "0").put("error_result", "").put("menu", new JSONObject()
                    .put("companyId", c.getString("companyId"))
                    .put("version", String.valueOf(seed().getInt("menuVersion")))
                    .put("menu", items));
        }
        return new JSONObject().put("result", "0").put("id", u.getString("id")).put("role", u.getString("role"))
                .put("staffId", u.getString("staffId")).put("companyDesc", c.getString("companyDesc"))
                .put("companyId", c.getString("companyId")).put("departmentId", u.getString("departmentId"))
                .put("roles", u.getString("roles")).put("loginName", u.getString("loginName"))
                .putOpt("name", u.opt("name")).put("departmentName", departmentName(u))
                .put("companyName", c.getString("companyName")).put("menu", menu);
    }

    private JSONObject userInfo(Request r) throws JSONException {
        JSONObject u = me(r, "id");
        return new JSONObject().put("staffNo", u.getString("staffNo")).put("name", u.getString("name"))
                .put("companyName", company().getString("companyName")).put("pos", u.getString("pos"))
                .put("department", departmentName(u));
    }

    /** The seeded version; downUrl is a patch from the version sent (requestAppVersion) when that is older, else the full apk. */
    private JSONObject appVersion(Request r, String host) throws JSONException {
        JSONObject v = seed().getJSONObject("appVersion");
        String latest = v.getString("version");
        String from = r.get("requestAppVersion");
        String name = !from.isEmpty() && versionNumber(from) < versionNumber(latest)
                ? "moa-" + from + "-" + latest + ".patch" : "moa-" + latest + ".apk";
        JSONObject out = new JSONObject().put("newVersion", latest)
                .put("downUrl", "http://" + host + "/download/" + name)
                .put("newAbout", v.optString("about"));
        byte[] file = state.downloads().get(name);
        if (file != null) out.put("filesize", String.format(Locale.US, "%.2f", file.length / 1048576.0));
        return out;
    }

    private static int versionNumber(String v) {
        try {
            return Integer.parseInt(v.trim().replace(".", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A trip photo: id = xcId, type 1001 start / 1002 end. */
    private JSONObject uploadPic(Request r) throws Exception {
        Request.Upload f = r.files.get("file");
        String type = r.get("type");
        if (f == null) throw new Fail("没有上传文件");
        if (r.get("id").isEmpty()) throw new Fail("缺少行程编号");
        if (!type.equals("1001") && !type.equals("1002")) throw new Fail("未知的图片类型: " + type);
        String name = state.store(f.fileName, f.data);
        tripOrNew(r.get("id")).put(type.equals("1001") ? "startPic" : "endPic", name);
        return new JSONObject().put("result", "0").put("fileName", name);
    }

    // ---- my work ----

    /** Day codes ("11" all day, "01" am, "10" pm, "00" rest) from the month before the date to three months after. */
    private JSONObject workDay(Request r) throws JSONException {
        me(r, "staffId");
        LocalDate at = parseDate(r.get("date"));
        LocalDate first = (at == null ? LocalDate.now() : at).withDayOfMonth(1);
        LocalDate start = first.minusMonths(1), end = first.plusMonths(3);
        JSONArray week = seed().getJSONArray("weekDays");
        JSONObject special = seed().getJSONObject("specialDays");
        StringBuilder days = new StringBuilder();
        for (LocalDate d = start; d.isBefore(end); d = d.plusDays(1)) {
            if (days.length() > 0) days.append(';');
            days.append(special.optString(d.toString(), week.getString(d.getDayOfWeek().getValue() % 7)));
        }
        JSONObject t = seed().getJSONObject("workTime");
        return new JSONObject().put("workDay", days.toString()).put("startDay", start.toString())
                .put("amBegin", t.getString("amBegin")).put("amEnd", t.getString("amEnd"))
                .put("pmBegin", t.getString("pmBegin")).put("pmEnd", t.getString("pmEnd"));
    }

    private JSONObject types(Request r) throws JSONException {
        JSONObject u = me(r, "id");
        String type = r.get("type");
        JSONArray list = seed().getJSONObject("types").optJSONArray(type);
        if (list == null) throw new Fail("未知类别: " + type);
        JSONObject out = new JSONObject().put("typeArray", list);
        switch (type) {
            case "Pait":
                JSONObject have = u.optJSONObject("pait");
                StringBuilder nums = new StringBuilder();
                for (int i = 0; i < list.length(); i++) {
                    if (i > 0) nums.append(';');
                    nums.append(have == null ? "0" : have.optString(list.getJSONObject(i).getString("typeId"), "0"));
                }
                out.put("holidayNum", nums.toString());
                break;
            case "Regular":
                LocalDate entry = parseDate(u.getString("entryDate"));
                out.put("entryDate", entry.toString()).put("regularDate", entry.plusMonths(u.optInt("probationMonths", 3)).toString());
                break;
            case "Dimission":
                out.put("entryDate", u.getString("entryDate"));
                break;
            case "Punchcard":
                me(r, "staffId");
                LocalDate today = LocalDate.now();
                out.put("punchCardTime", new JSONObject().put("yesterday", today.minusDays(1).toString()).put("today", today.toString()));
                break;
            default:
                break;
        }
        return out;
    }

    private JSONArray applyWorkflow(Request r) throws JSONException {
        JSONObject u = me(r, "id");
        String kind = r.get("workflowType");
        String[] k = KINDS.get(kind);
        if (k == null) throw new Fail("未知的流程类型: " + kind);
        JSONObject next = state.user(r.get("nextPerson"));
        if (next == null) throw new Fail("请选择审批人");
        if (next.getString("staffId").equals(u.getString("staffId"))) throw new Fail("下级审批人不可以指向自己");
        String typeName = "";
        if (k[1] != null) {
            JSONObject t = State.find(seed().getJSONObject("types").getJSONArray(k[1]), "typeId", r.get("type"));
            if (t == null) throw new Fail("请选择类别");
            typeName = t.getString("typeName");
        }
        String matter;
        switch (kind) {
            case "regular":
                require(r, "entryDate", "regularDate");
                matter = r.get("entryDate") + " ~ " + r.get("regularDate");
                break;
            case "punchcard":
                require(r, "punchcardDate");
                matter = r.get("punchcardDate");
                break;
            case "dimission":
                require(r, "startDate", "endDate", "reason");
                matter = r.get("endDate");
                break;
            default: // leave, evection, overtime, pait
                require(r, "startDate", "endDate", "reason");
                LocalDateTime b = parseDateTime(r.get("startDate")), e = parseDateTime(r.get("endDate"));
                if (!b.isBefore(e)) throw new Fail("请选择正确的时间段");
                if (kind.equals("pait") && u.optJSONObject("pait") != null
                        && Double.parseDouble(u.getJSONObject("pait").optString(r.get("type"), "0")) <= 0) {
                    throw new Fail("调休余额不足");
                }
                matter = r.get("startDate") + " ~ " + r.get("endDate");
        }
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) params.put(e.getKey(), e.getValue());
        String id = state.newId("");
        state.flows().add(new JSONObject().put("flowId", id).put("flowKind", kind)
                .put("flowName", k[0] + (typeName.isEmpty() ? "" : "(" + typeName + ")"))
                .put("flowTime", now()).put("flowEndTime", "").put("flowLaunch", u.getString("name"))
                .put("applicant", u.getString("staffId")).put("nextPerson", next.getString("staffId"))
                .put("status", "doing").put("typeName", typeName.isEmpty() ? k[0] : typeName)
                .put("reason", r.get("reason")).put("matterTime", matter).put("params", params)
                .put("flowInfo", new JSONArray().put(new JSONObject().put("approvePerson", u.getString("name"))
                        .put("approveContent", "提交申请,待" + next.getString("name") + "审批").put("staffId", u.getString("staffId")))));
        return new JSONArray().put(new JSONObject().put("result", "0").put("flowId", id));
    }

    private static void require(Request r, String... names) {
        for (String n : names) if (r.get(n).trim().isEmpty()) throw new Fail("请填写完整信息: " + n);
    }

    /** doing / done: pending / ended flows the user launched or must approve; record: all flows the user launched. */
    private JSONArray flowList(Request r) throws JSONException {
        String me = me(r, "id").getString("staffId");
        String status = r.get("status");
        if (!status.equals("doing") && !status.equals("done") && !status.equals("record")) throw new Fail("未知状态: " + status);
        JSONArray out = new JSONArray();
        List<JSONObject> all = new ArrayList<>(state.flows());
        Collections.reverse(all);
        for (JSONObject f : all) {
            boolean mine = f.getString("applicant").equals(me);
            boolean involved = mine || f.getString("nextPerson").equals(me);
            if (status.equals("record") ? mine : involved && f.getString("status").equals(status)) {
                out.put(new JSONObject().put("flowId", f.getString("flowId")).put("flowName", f.getString("flowName"))
                        .put("flowTime", f.getString("flowTime")).put("flowEndTime", f.getString("flowEndTime"))
                        .put("flowLaunch", f.getString("flowLaunch")).put("flowKind", f.getString("flowKind")));
            }
        }
        return out;
    }

    private JSONObject flowDetail(Request r) throws JSONException {
        String me = me(r, "id").getString("staffId");
        JSONObject f = state.flow(r.get("flowId"));
        if (f == null || !(f.getString("applicant").equals(me) || f.getString("nextPerson").equals(me))
                || (!r.get("flowKind").isEmpty() && !r.get("flowKind").equals(f.getString("flowKind")))) {
            throw new Fail("流程不存在");
        }
        return new JSONObject().put("result", "0").put("flowKind", f.getString("flowKind"))
                .put("flowMatterKind", f.getString("typeName")).put("flowMatterReason", f.getString("reason"))
                .put("flowMatterTime", f.getString("matterTime")).put("flowInfo", f.getJSONArray("flowInfo"));
    }

    /** The org tree: the company (no pId), its departments, and every person (id = staffId, type ""). */
    private JSONArray orgAndPerson(Request r) throws JSONException {
        me(r, "staffId");
        JSONObject c = company();
        String root = "c" + c.getString("companyId");
        JSONArray out = new JSONArray().put(new JSONObject().put("id", root).put("name", c.getString("companyName")).put("type", "company"));
        JSONArray deps = seed().getJSONArray("departments");
        for (int i = 0; i < deps.length(); i++) {
            JSONObject d = deps.getJSONObject(i);
            out.put(new JSONObject().put("id", d.getString("id")).put("pId", d.optString("pId", root))
                    .put("name", d.getString("name")).put("type", "department"));
        }
        JSONArray users = seed().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            out.put(new JSONObject().put("id", u.getString("staffId")).put("pId", u.getString("departmentId"))
                    .put("name", u.getString("name")).put("type", ""));
        }
        return out;
    }

    /** Notices newest first, within startDate..endDate (days, both ends kept) and with title in their title. */
    private JSONArray notices(Request r) throws JSONException {
        me(r, "id");
        LocalDate from = parseDate(r.get("startDate")), to = parseDate(r.get("endDate"));
        String title = r.get("title").trim();
        List<JSONObject> hits = new ArrayList<>();
        JSONArray all = seed().getJSONArray("notices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            LocalDate day = parseDate(n.getString("noticeTime"));
            if ((from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))
                    && n.getString("noticeTitle").contains(title)) hits.add(n);
        }
        hits.sort((a, b) -> b.optString("noticeTime").compareTo(a.optString("noticeTime")));
        JSONArray out = new JSONArray();
        for (JSONObject n : hits) {
            out.put(new JSONObject().put("noticeId", n.getString("noticeId")).put("noticeTitle", n.getString("noticeTitle"))
                    .put("noticeTime", n.getString("noticeTime")).put("noticeCreator", n.optString("noticeCreator")));
        }
        return out;
    }

    private JSONObject about(Request r) throws JSONException {
        JSONObject c = company();
        if (!c.getString("companyId").equals(r.get("companyId"))) throw new Fail("公司不存在");
        return new JSONObject().put("companyName", c.getString("companyName"))
                .put("companyPhone", c.getString("companyPhone")).put("companyAddress", c.getString("companyAddress"));
    }

    /** An idea: title plus an image or voice file (inspiration.action) or a text (inspirationNofile.action). */
    private String inspiration(Request r, boolean noFile) throws Exception {
        JSONObject u = me(r, "staffId");
        String type = r.get("type");
        if (r.get("title").trim().isEmpty()) throw new Fail("请先输入标题");
        JSONObject item = new JSONObject().put("id", state.newId("i")).put("staffId", u.getString("staffId"))
                .put("title", r.get("title")).put("type", type).put("time", now());
        if (noFile) {
            if (!type.equals("text")) throw new Fail("未知的灵感类型: " + type);
            if (r.get("text").trim().isEmpty()) throw new Fail("请输入内容");
            item.put("text", r.get("text"));
        } else {
            if (!type.equals("image") && !type.equals("voice")) throw new Fail("未知的灵感类型: " + type);
            Request.Upload f = r.files.get(type + "File");
            if (f == null) throw new Fail(type.equals("image") ? "请先选择图片" : "请先录音");
            item.put("file", state.store(f.fileName, f.data));
        }
        state.inspirations().add(item);
        return "灵感已保存: " + r.get("title");
    }

    /** A punch: the staff member, where (address, lat, lng), when (time) and the site photo (imageFile). */
    private JSONObject punchCard(Request r) throws Exception {
        JSONObject u = me(r, "staffId");
        Request.Upload f = r.files.get("imageFile");
        if (f == null) throw new Fail("请先拍照");
        if (r.get("address").trim().isEmpty()) throw new Fail("缺少打卡地点");
        String time = r.get("time").isEmpty() ? now()
                : parseDateTime(r.get("time")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        JSONObject p = new JSONObject().put("id", state.newId("pc")).put("staffId", u.getString("staffId"))
                .put("address", r.get("address")).put("lat", number(r.get("lat"), "纬度")).put("lng", number(r.get("lng"), "经度"))
                .put("punchTime", time).put("photo", state.store(f.fileName, f.data));
        state.punches().add(p);
        return new JSONObject().put("result", "0").put("punchTime", p.getString("punchTime"));
    }

    // ---- car trips ----

    private JSONObject carTypes(Request r) throws JSONException {
        me(r, "id");
        return new JSONObject().put("carType", seed().getJSONArray("carTypes"));
    }

    private JSONObject cars(Request r) throws JSONException {
        me(r, "id");
        String type = r.get("carType"), companyId = r.get("companyId");
        if (State.find(seed().getJSONArray("carTypes"), "carTypeId", type) == null) throw new Fail("车型不存在");
        if (!companyId.isEmpty() && !companyId.equals("null") && !companyId.equals(company().getString("companyId"))) {
            throw new Fail("公司不存在");
        }
        JSONArray out = new JSONArray(), all = seed().getJSONArray("cars");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("carType").equals(type)) {
                out.put(new JSONObject().put("carId", c.getString("carId")).put("carName", c.getString("carName"))
                        .put("standard", c.getDouble("standard")));
            }
        }
        return new JSONObject().put("carList", out);
    }

    /** Projects whose name holds the matching text. */
    private JSONObject projects(Request r) throws JSONException {
        me(r, "id");
        String match = r.get("matching").trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray(), all = seed().getJSONArray("projects");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("proName").toLowerCase(Locale.ROOT).contains(match)) {
                out.put(new JSONObject().put("proId", p.getString("proId")).put("proName", p.getString("proName")));
            }
        }
        return new JSONObject().put("proList", out);
    }

    private JSONObject car(String carId) throws JSONException {
        JSONObject c = State.find(seed().getJSONArray("cars"), "carId", carId);
        if (c == null) throw new Fail("车辆不存在");
        return c;
    }

    /** The project proId, null when proId is empty, else a Fail when unknown. */
    private JSONObject project(String proId) throws JSONException {
        if (proId.isEmpty() || proId.equals("null")) return null;
        JSONObject p = State.find(seed().getJSONArray("projects"), "proId", proId);
        if (p == null) throw new Fail("项目不存在");
        return p;
    }

    private static void setProject(JSONObject trip, JSONObject p) throws JSONException {
        if (p != null) trip.put("proId", p.getString("proId")).put("proName", p.getString("proName"));
    }

    private JSONObject trip(Request r) {
        JSONObject t = state.trips().get(r.get("xcId"));
        if (t == null) throw new Fail("行程不存在");
        return t;
    }

    private JSONObject tripOrNew(String xcId) throws JSONException {
        JSONObject t = state.trips().get(xcId);
        if (t == null) {
            t = new JSONObject().put("xcId", xcId).put("status", "new").put("points", new JSONArray());
            state.trips().put(xcId, t);
        }
        return t;
    }

    private static void copy(Request r, JSONObject to, String... names) throws JSONException {
        for (String n : names) if (r.params.containsKey(n)) to.put(n, r.get(n));
    }

    private static double number(String s, String what) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(what + "不正确: " + s);
        }
    }

    private JSONObject startRecord(Request r) throws JSONException {
        JSONObject u = me(r, "id");
        JSONObject c = car(r.get("carId"));
        number(r.get("startMileage"), "起始里程");
        JSONObject p = project(r.get("proId"));
        JSONObject t = tripOrNew(state.newId("xc"));
        setProject(t, p);
        copy(r, t, "startPos", "startLat", "startLon", "startMileage", "reason");
        t.put("staffId", u.getString("staffId")).put("carId", c.getString("carId")).put("carName", c.getString("carName"))
                .put("datestampStart", r.get("datestamp")).put("status", "running").put("lastAddr", r.get("startPos"));
        return new JSONObject().put("result", "0").put("xcId", t.getString("xcId"));
    }

    /** The points "lon,lat,kind,time[,direction,speed];..." after checking hmac = MD5(data). */
    private static List<JSONObject> points(String data, String hmac) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (data.isEmpty()) return out;
        if (!md5(data).equalsIgnoreCase(hmac.trim())) throw new Fail("数据校验失败");
        for (String seg : data.split(";")) {
            if (seg.trim().isEmpty()) continue;
            String[] f = seg.split(",", -1);
            if (f.length < 4) throw new Fail("轨迹点格式不正确: " + seg);
            out.add(new JSONObject().put("lon", number(f[0], "经度")).put("lat", number(f[1], "纬度")).put("kind", f[2])
                    .put("time", f[3]).put("direction", f.length > 4 ? f[4] : "").put("speed", f.length > 5 ? f[5] : ""));
        }
        return out;
    }

    private static void addPoints(JSONObject trip, List<JSONObject> points) throws JSONException {
        for (JSONObject p : points) trip.getJSONArray("points").put(p);
        if (!points.isEmpty()) trip.remove("lastAddr"); // the newest position is now a point, not a named place
    }

    private static String lastAddr(JSONObject trip) throws JSONException {
        if (!trip.optString("lastAddr").isEmpty()) return trip.getString("lastAddr");
        JSONArray p = trip.getJSONArray("points");
        if (p.length() == 0) return "";
        JSONObject last = p.getJSONObject(p.length() - 1);
        return last.getDouble("lon") + "," + last.getDouble("lat");
    }

    private JSONObject uploadRecord(Request r) throws Exception {
        me(r, "id");
        JSONObject t = trip(r);
        List<JSONObject> p = points(r.get("date"), r.get("hmac"));
        addPoints(t, p);
        return new JSONObject().put("result", "0").put("lastAddr", lastAddr(t)).put("count", p.size());
    }

    /** type pause / goon / stop, with the position where it happened. */
    private JSONObject pauseRecord(Request r) throws JSONException {
        me(r, "id");
        JSONObject t = trip(r);
        String type = r.get("type");
        if (!type.equals("pause") && !type.equals("goon") && !type.equals("stop")) throw new Fail("未知操作: " + type);
        t.put("status", type.equals("goon") ? "running" : type.equals("pause") ? "paused" : "stopped");
        if (!r.get("endPos").trim().isEmpty() && !r.get("endPos").equals("null")) t.put("lastAddr", r.get("endPos"));
        try {
            double lon = Double.parseDouble(r.get("pauseLon")), lat = Double.parseDouble(r.get("pauseLat"));
            if (lon != 0 && lat != 0) {
                t.getJSONArray("points").put(new JSONObject().put("lon", lon).put("lat", lat).put("kind", type)
                        .put("time", r.get("datestamp")));
            }
        } catch (NumberFormatException e) {
            // no position known at that moment
        }
        if (type.equals("stop")) t.put("endPos", lastAddr(t)).put("datestampEnd", r.get("datestamp"));
        return new JSONObject().put("result", "0").put("lastAddr", lastAddr(t));
    }

    private JSONObject submitTravel(Request r) throws JSONException {
        me(r, "id");
        JSONObject t = trip(r);
        setProject(t, project(r.get("proId")));
        copy(r, t, "xcRuntime", "xcKiloawlay", "endLat", "endLon", "endPos", "endMileage");
        if (r.params.containsKey("endDate")) t.put("datestampEnd", r.get("endDate"));
        t.put("status", "submitted").put("submitted", r.get("datestamp"));
        return new JSONObject().put("result", "0").put("xcId", t.getString("xcId"));
    }

    /** A whole trip recorded offline: its fields, start and end photos and the full track. */
    private JSONObject uploadWholeTravel(Request r) throws Exception {
        JSONObject u = me(r, "id");
        if (r.get("xcId").isEmpty()) throw new Fail("缺少行程编号");
        JSONObject c = car(r.get("carId"));
        JSONObject p = project(r.get("proId"));
        List<JSONObject> track = points(r.get("data"), r.get("hmac"));
        JSONObject old = state.trips().get(r.get("xcId"));
        for (String pic : new String[]{"startPic", "endPic"}) {
            if (!r.files.containsKey(pic) && (old == null || old.optString(pic).isEmpty())) throw new Fail("缺少照片: " + pic);
        }
        JSONObject t = tripOrNew(r.get("xcId"));
        setProject(t, p);
        copy(r, t, "startPos", "reason", "datestampStart", "datestampEnd", "startMileage", "endMileage", "xcRuntime",
                "xcKiloawlay", "endPos", "startLat", "startLon");
        t.put("staffId", u.getString("staffId")).put("carId", c.getString("carId")).put("carName", c.getString("carName"));
        for (String pic : new String[]{"startPic", "endPic"}) {
            Request.Upload f = r.files.get(pic);
            if (f != null) t.put(pic, state.store(f.fileName, f.data));
        }
        if (!track.isEmpty()) {
            t.put("points", new JSONArray());
            addPoints(t, track);
        }
        t.put("status", "submitted");
        return new JSONObject().put("result", "0").put("xcId", t.getString("xcId"));
    }

    private JSONObject recordInfo(Request r) throws JSONException {
        JSONObject t = trip(r);
        JSONObject out = new JSONObject().put("xcId", t.getString("xcId"))
                .put("startPic", t.optString("startPic")).put("endPic", t.optString("endPic"))
                .put("pointCount", t.getJSONArray("points").length()).put("status", t.getString("status"));
        for (String k : new String[]{"carId", "carName", "proId", "proName", "reason", "startPos", "endPos", "startMileage",
                "endMileage", "xcRuntime", "xcKiloawlay", "datestampStart", "datestampEnd"}) {
            out.put(k, t.optString(k));
        }
        return out;
    }

    /** Plain JSON: "0" + the parts stored ("part1;part2;"), "1" for a discarded video, "-1" when the video quota is used up. */
    private JSONObject videoState(Request r) throws Exception {
        JSONObject v = state.videos().get(r.get("id"));
        if (v != null && v.optBoolean("discarded")) return new JSONObject().put("result", "1");
        if ((v == null || !v.optBoolean("complete")) && videoBytes() >= seed().optLong("videoQuotaMB", 200) * 1048576L) {
            return new JSONObject().put("result", "-1");
        }
        StringBuilder parts = new StringBuilder();
        if (v != null) for (String p : State.keys(v.getJSONObject("parts"))) parts.append(p).append(';');
        return new JSONObject().put("result", "0").put("updated", parts.toString());
    }

    private long videoBytes() throws Exception {
        long sum = 0;
        for (JSONObject v : state.videos().values()) {
            JSONObject parts = v.getJSONObject("parts");
            for (String p : State.keys(parts)) sum += state.storedSize(parts.getString(p));
        }
        return sum;
    }

    /** Plain JSON: one part of a video (query staffId, id, recordId, fileCount, fileName; file videofile). */
    private JSONObject videoPart(Request r) throws Exception {
        Request.Upload f = r.files.get("videofile");
        Matcher m = Pattern.compile("part\\d+").matcher(r.get("fileName").isEmpty() || f == null ? "" : r.get("fileName"));
        String problem = state.user(r.get("staffId")) == null ? "用户不存在" : r.get("id").isEmpty() ? "缺少视频编号"
                : f == null ? "没有上传文件" : !m.find() ? "文件名不正确" : null;
        if (problem != null) return new JSONObject().put("result", "1").put("errordesc", problem);
        JSONObject v = state.videos().get(r.get("id"));
        if (v == null) {
            v = new JSONObject().put("id", r.get("id")).put("parts", new JSONObject()).put("discarded", false);
            state.videos().put(r.get("id"), v);
        }
        v.put("recordId", r.get("recordId")).put("staffId", r.get("staffId"));
        v.getJSONObject("parts").put(m.group(), state.store(f.fileName, f.data));
        if (r.get("fileCount").equals("1")) v.put("complete", true);
        return new JSONObject().put("result", "0").put("fileName", r.get("fileName"));
    }

    // ---- portal pages ----

    /** A plain HTML page naming what was asked (state and parameters); a notice (state 15 + operId) or a trip (xc_id) is shown. */
    private Reply page(Request r) throws JSONException {
        String st = r.get("state");
        String title = st.isEmpty() ? r.path : seed().getJSONObject("pages").optString(st, "页面 " + st);
        StringBuilder b = new StringBuilder("<p>").append(esc(r.path)).append("</p><ul>");
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            b.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        }
        b.append("</ul>");
        // a notice page: state 15 with the notice as operId (the app's notice links)
        JSONObject n = st.equals("15") ? State.find(seed().getJSONArray("notices"), "noticeId", r.get("operId")) : null;
        if (n != null) {
            title = n.getString("noticeTitle");
            b.append("<p>").append(esc(n.getString("noticeTime"))).append("</p>").append(n.getString("noticeContent"));
        }
        String xcId = r.get("xc_id");
        JSONObject t = state.trips().get(xcId);
        if (t != null) {
            title = "行程 " + xcId;
            b.append("<p>").append(esc(t.optString("carName"))).append(": ").append(esc(t.optString("startPos")))
                    .append(" → ").append(esc(t.optString("endPos"))).append("</p><ol>");
            JSONArray p = t.getJSONArray("points");
            for (int i = 0; i < p.length(); i++) {
                JSONObject q = p.getJSONObject(i);
                b.append("<li>").append(esc(q.optString("time"))).append(" ").append(q.getDouble("lon"))
                        .append(",").append(q.getDouble("lat")).append("</li>");
            }
            b.append("</ol>");
        } else if (!xcId.isEmpty()) {
            b.append("<p>行程不存在</p>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + b + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- small helpers ----

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** "yyyy-M-d" (padded or not, a time after it ignored; an overflowing day rolls on), "yyyy-M"; "" gives null. */
    static LocalDate parseDate(String s) {
        s = s.trim();
        if (s.isEmpty()) return null;
        try {
            String[] p = s.split("[ T]")[0].split("-");
            LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), 1);
            return p.length > 2 ? d.plusDays(Integer.parseInt(p[2]) - 1) : d;
        } catch (RuntimeException e) {
            throw new Fail("日期格式不正确: " + s);
        }
    }

    /** "yyyy-M-d H:mm[:ss]" or a date alone (midnight). */
    static LocalDateTime parseDateTime(String s) {
        LocalDateTime at = parseDate(s).atStartOfDay();
        String[] parts = s.trim().split("[ T]+");
        if (parts.length < 2) return at;
        try {
            String[] t = parts[1].split(":");
            return at.plusHours(Integer.parseInt(t[0])).plusMinutes(t.length > 1 ? Integer.parseInt(t[1]) : 0)
                    .plusSeconds(t.length > 2 ? Integer.parseInt(t[2]) : 0);
        } catch (RuntimeException e) {
            throw new Fail("时间格式不正确: " + s);
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
