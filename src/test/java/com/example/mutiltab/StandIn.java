package com.example.mutiltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** Starts the server stand-in on a free port with fresh data, and points the app at it as Syspara saves it;
 *  and the small helpers the tests share to drive the screens and read the stand-in's data. */
public class StandIn {
    public static final String DCODE = "88886666";
    public static final String PCODE = "66668888";
    public static StubServer server;
    public static String site;

    public static StubServer start() throws Exception {
        if (server != null) server.stop();
        server = new StubServer();
        site = "127.0.0.1:" + server.start(0);
        MyFile file = new MyFile(RuntimeEnvironment.getApplication());
        file.save(site, "0");
        file.save(DCODE + ";" + PCODE + ";1001", "1");
        return server;
    }

    /** Ends the screens opened with open (Mymain's message timer with them), then the stand-in. */
    public static void stop() throws Exception {
        for (ActivityController<?> c : opened.values()) c.pause().stop().destroy();
        opened.clear();
        if (server != null) server.stop();
        server = null;
    }

    /** Signs staff uid in with password 123456 at the stand-in and sets the session as sign-in does. */
    public static void signIn(String uid) throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        String reply = get("/mp/T1Login.aspx?DCODE=" + DCODE + "&UID=" + uid + "&PWD=zByCxD");
        String[] f = reply.substring(2, reply.indexOf("]}")).split("\\$");
        app.PSetUrl(site);
        app.PSetDCODE(DCODE);
        app.PSetPcode(PCODE + uid);
        app.PSetSecond(f[1]);
        app.PSetDTOK(f[2]);
        app.PSetCON(f[3]);
    }

    /** A raw GET at the stand-in. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + site + path).openConnection();
        if (c.getResponseCode() != 200) return "";
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }

    /** The app's session parameters, as the screens send them. */
    public static String auth() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        return "DCODE=" + app.PGetDCODE() + "&UID=" + app.PGetPcode().substring(8) + "&UCHK=" + app.PGetSecond() + "&UTOK=" + app.PGetDTOK();
    }

    static final Map<Activity, ActivityController<?>> opened = new LinkedHashMap<>();

    static MyApp app() { return (MyApp) RuntimeEnvironment.getApplication(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Opens a screen with the intent (null: a plain one), kept to be ended by stop. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.put(c.get(), c);
        idle();
        return c.get();
    }

    /** The screen the last click started, opened with the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** The main window of a signed-in staff member, on its home tab. */
    static Mymain home(String uid) throws Exception {
        signIn(uid);
        return open(Mymain.class, null);
    }

    /** The main window of the signed-in user on its customer tab. */
    static Mymain customers() {
        Mymain main = open(Mymain.class, null);
        click(main, R.id.mymain_tab2);
        return main;
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static void tap(ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    /** Long-presses a row and returns the context menu it builds. */
    static ContextMenuBuilder longPress(Activity a, ListView lv, int pos) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        lv.createContextMenu(menu);
        return menu;
    }

    static List<Integer> ids(ContextMenuBuilder menu) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getItemId());
        return out;
    }

    /** The raw rows a list shows, each followed by sep. */
    static String rows(ListView lv, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(lv.getAdapter().getItem(i)).append(sep);
        return sb.toString();
    }

    /** The page a WebView of the screen loaded, fetched now from the stand-in. */
    static String page(Activity a, int webId) {
        try {
            return get(shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl().substring(("http://" + site).length()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sql(String s, Object... args) throws Exception {
        try (PreparedStatement ps = server.db.prepareStatement(s)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.execute();
        }
    }

    /** One value from the stand-in's data (null when there is no row). */
    static String db(String s, Object... args) throws Exception {
        try (PreparedStatement ps = server.db.prepareStatement(s)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
