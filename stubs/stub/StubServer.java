/*
 * Stand-in for the store's server (http://<server>/mp/<Name>.aspx), which can't be had here.
 * It answers each endpoint the app calls the way the screens slice the replies ({[...]}, rows split
 * on ",", fields on "$", a bare 2 for success), keeps its data in an in-process H2 database made
 * from schema.sql and seed.sql beside it, and checks DCODE, UID, UCHK and UTOK on each call against
 * what sign-in (T1Login) handed out. The endpoints live in the *Api classes beside this one.
 * Run alone: see README.md (port from -Dport, default 8080).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    public interface Api { String call(Req r) throws Exception; }

    private static final AtomicInteger DBS = new AtomicInteger();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Api> open = new HashMap<>();
    private HttpServer http;
    public final Connection db;

    public StubServer() throws Exception {
        Class.forName("org.h2.Driver");
        db = DriverManager.getConnection("jdbc:h2:mem:store" + DBS.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        runScript("schema.sql");
        runScript("seed.sql");
        open.put("T1Login", this::login);
        on("T1Exit", r -> { r.exec("UPDATE session SET active=FALSE WHERE uchk=? AND utok=?", r.p("UCHK"), r.p("UTOK")); return "{[2]}"; });
        ShellApi.register(this);
        T1Api.register(this);
        T2FileApi.register(this);
        T2SalesApi.register(this);
        T2LinkApi.register(this);
        T3Api.register(this);
        T6Api.register(this);
    }

    /** Registers an endpoint, /mp/NAME.aspx, that only a signed-in session may call. */
    public void on(String name, Api api) { apis.put(name, api); }

    /** Registers a page outside /mp (for example /WeVgserver/ImgUpload.ashx) that checks no session. */
    public void page(String path, Api api) { open.put(path, api); }

    public int start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() throws Exception {
        http.stop(0);
        db.close();
    }

    private void runScript(String name) throws Exception {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try (Statement st = db.createStatement()) {
                for (String part : sql.split(";\\s*\\n")) {
                    if (!part.replaceAll("(?m)^--.*$", "").trim().isEmpty()) st.execute(part);
                }
            }
        }
    }

    private void handle(HttpExchange ex) {
        String body;
        int code = 200;
        try {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] posted = ex.getRequestBody().readAllBytes();
            if (posted.length > 0) parse(new String(posted, StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/mp/") && path.endsWith(".aspx") ? path.substring(4, path.length() - 5) : path;
            Req r = new Req(this, params);
            Api api = open.get(name);
            if (api == null) {
                api = apis.get(name);
                if (api == null) { code = 404; body = ""; }
                else if (!r.signedIn()) { code = 403; body = ""; }
                else body = api.call(r);
            } else body = api.call(r);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "";
        }
        try {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static void parse(String q, Map<String, String> into) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            String v = pair.substring(i + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException raw) {
                // a value the app sent without encoding it
            }
            into.put(pair.substring(0, i), v);
        }
    }

    /** T1Login.aspx?DCODE&UID&PWD (the password encoded as T1updpwd encodes it): {[2$UCHK$UTOK$CON]}, or {[9]}. */
    private String login(Req r) throws Exception {
        String[] staff = r.one("SELECT con FROM staff WHERE dcode=? AND uid=? AND pwd=?", r.p("DCODE"), r.p("UID"), r.p("PWD"));
        if (staff == null || r.p("PWD").isEmpty()) return "{[9]}";
        String uchk = UUID.randomUUID().toString().substring(0, 8);
        String utok = UUID.randomUUID().toString().replace("-", "");
        r.exec("INSERT INTO session(uchk, utok, dcode, uid, active) VALUES(?,?,?,?,TRUE)", uchk, utok, r.p("DCODE"), r.p("UID"));
        return "{[2$" + uchk + "$" + utok + "$" + staff[0] + "]}";
    }

    /** One request: its parameters, the caller's session and the database. */
    public static class Req {
        public final StubServer server;
        public final Map<String, String> params;

        Req(StubServer server, Map<String, String> params) {
            this.server = server;
            this.params = params;
        }

        /** A parameter, "" when absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String dcode() { return p("DCODE"); }

        public String uid() { return p("UID"); }

        /** The caller's permission string. */
        public String con() throws Exception { return one("SELECT con FROM staff WHERE dcode=? AND uid=?", dcode(), uid())[0]; }

        boolean signedIn() throws Exception {
            return one("SELECT uid FROM session WHERE uchk=? AND utok=? AND dcode=? AND uid=? AND active",
                    p("UCHK"), p("UTOK"), p("DCODE"), p("UID")) != null;
        }

        /** Every row of a query, each column as a string ("" for null). */
        public List<String[]> rows(String sql, Object... args) throws Exception {
            try (PreparedStatement ps = server.db.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
                try (ResultSet rs = ps.executeQuery()) {
                    int n = rs.getMetaData().getColumnCount();
                    List<String[]> out = new ArrayList<>();
                    while (rs.next()) {
                        String[] row = new String[n];
                        for (int c = 0; c < n; c++) {
                            String v = rs.getString(c + 1);
                            row[c] = v == null ? "" : v;
                        }
                        out.add(row);
                    }
                    return out;
                }
            }
        }

        /** The first row of a query, or null. */
        public String[] one(String sql, Object... args) throws Exception {
            List<String[]> all = rows(sql, args);
            return all.isEmpty() ? null : all.get(0);
        }

        /** A single value, "" when there is no row. */
        public String value(String sql, Object... args) throws Exception {
            String[] row = one(sql, args);
            return row == null ? "" : row[0];
        }

        public int exec(String sql, Object... args) throws Exception {
            try (PreparedStatement ps = server.db.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
                return ps.executeUpdate();
            }
        }
    }

    /** {[row,row,...]}: each row's fields joined with "$". */
    public static String list(List<String[]> rows) {
        List<String> items = new ArrayList<>();
        for (String[] row : rows) items.add(String.join("$", row));
        return "{[" + String.join(",", items) + "]}";
    }

    /** {[text]} */
    public static String reply(String text) { return "{[" + text + "]}"; }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        new StubServer().start(port);
        System.out.println("Stand-in for the store's server on http://127.0.0.1:" + port + "/mp/");
    }
}
