package com.example.mutiltab;

import static com.example.mutiltab.StandIn.click;
import static com.example.mutiltab.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the events tests share: a fresh stand-in, a signed-in user, the events tab and small screen helpers. */
abstract class T3BaseTest {
    /** What Mymain.onContextItemSelected starts for the events tab's menu items (6 binds the devices in place). */
    static final Class<?>[] MENU = {T3actedit.class, T3actcard.class, T3actcus.class, T3qrcode.class,
            T3actzpro.class, T3actzprolist.class, null, T3acttime.class};
    MyApp app;
    AppCompatActivity host;
    ActivityController<Mymain> main;

    String uid() { return "1001"; }

    @Before
    public void up() throws Exception {
        StandIn.start();
        StandIn.signIn(uid());
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void down() throws Exception {
        end();
        StandIn.stop();
    }

    /** The main window on the events tab. */
    AppCompatActivity tab() {
        end();
        main = Robolectric.buildActivity(Mymain.class).setup();
        host = main.get();
        click(host, R.id.mymain_tab4);
        return host;
    }

    private void end() {
        if (main != null) main.pause().stop().destroy();
        main = null;
    }

    /** Long-presses row pos of the events list and picks menu item id; Mymain handles it. */
    Activity menu(int pos, int id) {
        MenuItem item = longPress(host, R.id.t3_listview, pos).findItem(id);
        assertNotNull("menu item " + id, item);
        host.onContextItemSelected(item);
        idle();
        return follow(host, MENU[id].asSubclass(Activity.class));
    }

    /** Selects the spinner entry that starts with s. */
    static void pick(Activity a, int id, String s) {
        Spinner sp = a.findViewById(id);
        for (int i = 0; i < sp.getCount(); i++)
            if (sp.getItemAtPosition(i).toString().startsWith(s)) {
                sp.setSelection(i);
                return;
            }
        throw new AssertionError(s + " not in the spinner");
    }

    /** The next screen a started: checks its class and opens it with the intent. */
    static <T extends Activity> T follow(Activity a, Class<T> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent().getClassName().equals(Tmmesg.class.getName())) i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Row pos of a list as shown (laid out). */
    static View row(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 4000);
        return lv.getChildAt(pos);
    }

    static String rowText(Activity a, int list, int pos, int id) { return ((TextView) row(a, list, pos).findViewById(id)).getText().toString(); }

    static int count(Activity a, int list) { return ((ListView) a.findViewById(list)).getAdapter().getCount(); }

    /** Ticks the check box of row pos. */
    static void tick(Activity a, int list, int pos, int box) { row(a, list, pos).findViewById(box).performClick(); }

    static void tap(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        lv.performItemClick(row(a, list, pos), pos, pos);
        idle();
    }

    /** Long-presses row pos and builds the context menu the list offers. */
    static ContextMenuBuilder longPress(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
        l.onItemLongClick(lv, row(a, list, pos), pos, pos);
        ContextMenuBuilder m = new ContextMenuBuilder(a);
        lv.createContextMenu(m);
        return m;
    }

    /** Long-presses row pos and picks item id from its menu, as the screen handles it. */
    static void choose(Activity a, int list, int pos, int id) {
        MenuItem item = longPress(a, list, pos).findItem(id);
        assertNotNull("menu item " + id, item);
        a.onContextItemSelected(item);
        idle();
    }
}
