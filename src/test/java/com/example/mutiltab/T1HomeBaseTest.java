package com.example.mutiltab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the home tab's tests share: the stand-in, the screens they open and the database. */
@RunWith(RobolectricTestRunner.class)
public abstract class T1HomeBaseTest {
    static final String MONTH = "DATEADD('DAY', 1-DAY_OF_MONTH(CURRENT_DATE), CURRENT_DATE)";
    final Map<Activity, ActivityController<?>> opened = new HashMap<>();
    MyApp app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened.values()) c.pause().stop().destroy();  // stops Mymain's message timer
        StandIn.stop();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.put(c.get(), c);
        idle();
        return c.get();
    }

    /** The main window of a signed-in staff member, on its home tab. */
    Mymain home(String uid) throws Exception {
        StandIn.signIn(uid);
        return open(Mymain.class, null);
    }

    /** The screen the last click started, opened with the intent it was given. */
    <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    void resume(Activity a) {
        opened.get(a).pause().resume();
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static ListView list(Activity a, int id) { return a.findViewById(id); }

    static String row(ListView lv, int pos) { return (String) lv.getAdapter().getItem(pos); }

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

    static void sql(String s, Object... args) throws Exception {
        try (PreparedStatement ps = StandIn.server.db.prepareStatement(s)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.execute();
        }
    }

    /** The first row of a query, its columns joined with "|" ("" when there is none). */
    static String one(String s, Object... args) throws Exception {
        try (PreparedStatement ps = StandIn.server.db.prepareStatement(s)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) return "";
            List<String> f = new ArrayList<>();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) f.add(String.valueOf(rs.getString(c)));
            return String.join("|", f);
        }
    }
}
