/*
 * Robolectric checks of the main window against the server that StandIn starts before each test
 * and stops after it. Tests sign in through the real Userlogin or reach Mymain through home(uid).
 * They then tap views, long-press list rows and post the message poll to mHandler, and read both
 * the screens and the MyApp session values. Several tests also seed or read the server's database
 * through sql and StandIn.server.db. open, home, idle, sql, get and auth come from the static
 * StandIn import.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main window: sign-in, its four tabs, the customer tab, the message popup and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ShellMainTest {
    /**
     * The application object; assertions read the session values the screens stored in it.
     */
    private MyApp app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The cast succeeds because Robolectric's application here is the app's own MyApp.
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();  // stops Mymain's message timer with the screens
    }

    private static String text(View v, int id) {
        // Reads a TextView's text by id inside any view, whether a screen or a list row.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows the customer tab shows: "name|phone" each. */
    private static List<String> rows(Mymain main) {
        // Each row is inflated afresh through getView with no recycled view, then reduced to
        // "name|phone"; the phone is trimmed before joining.
        ListView lv = main.findViewById(R.id.t2_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(text(row, R.id.t2_lc_lname) + "|" + text(row, R.id.t2_lc_lphone).trim());
        }
        return out;
    }

    /**
     * Sets the search spinner position and the search text, then taps refresh; callers read the
     * list straight after, without idling.
     */
    private static void search(Mymain main, int item, String value) {
        ((Spinner) main.findViewById(R.id.t2_item)).setSelection(item);
        ((EditText) main.findViewById(R.id.t2_inval)).setText(value);
        main.findViewById(R.id.t2_refresh).performClick();
    }

    @Test
    public void signInOpensTheMainWindowWithFourTabs() throws Exception {
        Userlogin ul = open(Userlogin.class, null);
        ((EditText) ul.findViewById(R.id.ul_pwd)).setText("123456");
        // Mymain is started only if the typed password matches what the server holds for user
        // 1001.
        ul.findViewById(R.id.ul_login).performClick();
        Intent next = shadowOf(ul).getNextStartedActivity();
        assertEquals(Mymain.class.getName(), next.getComponent().getClassName());
        // Userlogin finishes itself once Mymain is started.
        assertTrue(ul.isFinishing());
        // the UID rule every screen uses gives the user, and the session handed out is the one sent back
        assertEquals("1001", app.PGetPcode().substring(8));
        // Checks the length of the CON value, which is stored from the fourth reply field.
        assertEquals(39, app.PGetCON().length());
        // The uchk and utok kept in MyApp must match an active session row for user 1001 on the
        // server.
        assertTrue(StandIn.server.db.createStatement().executeQuery("SELECT uid FROM session WHERE uid='1001' AND uchk='"
                + app.PGetSecond() + "' AND utok='" + app.PGetDTOK() + "' AND active").next());

        Mymain main = open(Mymain.class, next);
        ViewPager2 pager = main.findViewById(R.id.id_viewpager);
        // There are four pages; the pager starts on page 0 with the first tab image selected.
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.mymain_tab1_image).isSelected());
        // each tab's page is there: home, customers, events, statistics
        for (int id : new int[]{R.id.t1_exit, R.id.t2_listview, R.id.t3_listview, R.id.t6_btn_mon}) {
            // Each id belongs to a different page, so all four pages must have been built.
            assertTrue(main.findViewById(id) != null);
        }
        // With no shared customer, user 1001's list totals 2.
        assertEquals("合计：2", text(main.getWindow().getDecorView(), R.id.t2_msg));
    }

    @Test
    public void tabsSwitchByTapAndBySwipe() throws Exception {
        Mymain main = home("1001");
        ViewPager2 pager = main.findViewById(R.id.id_viewpager);
        // The arrays differ at index 2: page 2 is opened by mymain_tab4 but marked by
        // mymain_tab3_image.
        int[] images = {R.id.mymain_tab1_image, R.id.mymain_tab2_image, R.id.mymain_tab3_image, R.id.mymain_tab5_image};
        int[] tabs = {R.id.mymain_tab1, R.id.mymain_tab2, R.id.mymain_tab4, R.id.mymain_tab5};
        // Taps in the order 1, 3, 2, 0 check that each tap moves the pager and that exactly one
        // image stays selected.
        for (int page : new int[]{1, 3, 2, 0}) {
            main.findViewById(tabs[page]).performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) assertEquals(i == page, main.findViewById(images[i]).isSelected());
        }
        // setCurrentItem takes the place of a swipe; the images must follow the pager here as
        // well.
        for (int page : new int[]{2, 3, 1}) {
            pager.setCurrentItem(page);
            idle();
            for (int i = 0; i < 4; i++) assertEquals(i == page, main.findViewById(images[i]).isSelected());
        }
    }

    @Test
    public void customerListSearchesFiltersAndOpensACustomer() throws Exception {
        // The row is inserted before the screens load, so the shared customer is already in the
        // first list.
        sql("INSERT INTO share_cus(khbh, uid) VALUES('KH00000003', '1001')");
        Mymain main = home("1001");
        main.findViewById(R.id.mymain_tab2).performClick();
        // own customers and the one shared by 李店员, whose phone is not shown
        assertEquals(List.of("王芳|13800000001", "陈明|13800000002", "赵丽|*"), rows(main));
        // The shared row's phone shows as "*", and the total counts that row too.
        assertEquals("合计：3", text(main.getWindow().getDecorView(), R.id.t2_msg));

        // Position 5 is searched with a name fragment and position 6 with a phone fragment.
        search(main, 5, "王");
        assertEquals(List.of("王芳|13800000001"), rows(main));
        assertEquals("合计：1", text(main.getWindow().getDecorView(), R.id.t2_msg));
        search(main, 6, "0002");
        assertEquals(List.of("陈明|13800000002"), rows(main));
        // A search with no match sets the total to 0.
        search(main, 5, "没有这个人");
        assertEquals("合计：0", text(main.getWindow().getDecorView(), R.id.t2_msg));

        // the filter: T2basequery returns its choice (女) and the list is narrowed by it
        search(main, 5, "");
        // Tapping t2_query starts T2basequery, whose result then narrows the list.
        main.findViewById(R.id.t2_query).performClick();
        Intent toQuery = shadowOf(main).getNextStartedActivity();
        assertEquals(T2basequery.class.getName(), toQuery.getComponent().getClassName());
        T2basequery query = open(T2basequery.class, toQuery);
        ListView options = query.findViewById(R.id.t2_bq_ltype);
        int female = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // The option is found by its label, so the test does not depend on its position in the
            // list.
            if ("性别:女".equals(options.getAdapter().getItem(i))) female = i;
        }
        assertTrue(female >= 0);
        // The choice is marked in ItemselAdapter's static map before OK is tapped.
        ItemselAdapter.getIsSelected().put(female, true);
        query.findViewById(R.id.t2_bq_ok).performClick();
        assertEquals(200, shadowOf(query).getResultCode());
        // The two activities are built separately, so the result is handed to main by hand.
        shadowOf(main).receiveResult(toQuery, 200, shadowOf(query).getResultIntent());
        idle();
        // The filter drops the middle row and keeps the other two.
        assertEquals(List.of("王芳|13800000001", "赵丽|*"), rows(main));

        // a tap opens that customer
        ListView lv = main.findViewById(R.id.t2_listview);
        // Tapping row 0 stores its customer number in MyApp before T2basedis opens.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent toDis = shadowOf(main).getNextStartedActivity();
        assertEquals(T2basedis.class.getName(), toDis.getComponent().getClassName());
        assertEquals("KH00000001", app.PGetKHBH());
        T2basedis dis = open(T2basedis.class, toDis);
        assertTrue(text(dis.getWindow().getDecorView(), R.id.t2_bd_khbh).contains("王芳"));
    }

    /** Long-presses row pos of the customer tab and returns the ids of the menu it builds. */
    private static List<Integer> longPress(Mymain main, int pos, ContextMenuBuilder menu) {
        ListView lv = main.findViewById(R.id.t2_listview);
        // The long-click listener must return false so that the context menu is still built for
        // that row.
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos));
        lv.createContextMenu(menu);
        return ids(menu);
    }

    @Test
    public void menusFollowPermissionsAndOthersCustomersAreRefused() throws Exception {
        sql("INSERT INTO share_cus(khbh, uid) VALUES('KH00000003', '1001')");
        Mymain main = home("1001");
        main.findViewById(R.id.mymain_tab2).performClick();
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        List<Integer> all = new ArrayList<>();
        // On the shared customer, user 1001 gets all 15 items, with ids 0 to 14.
        for (int i = 0; i <= 14; i++) all.add(i);
        assertEquals(all, longPress(main, 2, menu));
        assertEquals("KH00000003", app.PGetKHBH());
        assertEquals("赵丽", app.PGetNAME());
        // For another user's customer, the masked phone "*" is what is stored as SEL.
        assertEquals("*", app.PGetSEL());
        // another's customer can't be edited or sold to; a follow-up is allowed
        ShadowToast.reset();
        // Each of the six gated items refuses with a toast, the last one about payment, and none
        // of them starts an activity.
        for (int id : new int[]{0, 1, 2, 7, 10, 13}) main.onContextItemSelected(menu.findItem(id));
        assertEquals("不能给他人顾客收款", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Item 3 is not gated, so it opens T2baselink even for another user's customer.
        main.onContextItemSelected(menu.findItem(3));
        assertEquals(T2baselink.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the own customer's phone is kept for the screens that read SEL
        longPress(main, 0, new ContextMenuBuilder(main));
        // Long-pressing row 0 replaces the stored values with those of the user's own customer,
        // including the full phone.
        assertEquals("13800000001", app.PGetSEL());
        // The menu built earlier is reused; item 0 now acts on the customer stored by the latest
        // long press and opens T2baseedit.
        main.onContextItemSelected(menu.findItem(0));
        assertEquals(T2baseedit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 李店员 may only add follow-ups: the gated items are left out
        Mymain other = home("1002");
        other.findViewById(R.id.mymain_tab2).performClick();
        // User 1002 sees only items 3, 12 and 14.
        assertEquals(List.of(3, 12, 14), longPress(other, 0, new ContextMenuBuilder(other)));
    }

    @Test
    public void storedMessagePopsUpAndIsMarkedReadWhenTapped() throws Exception {
        sql("INSERT INTO message(dcode, uid, mtype, title) VALUES('88886666', '1001', '任务', '回访王芳')");
        // A message for a second user is added to check that only the signed-in user's message is
        // listed.
        sql("INSERT INTO message(dcode, uid, mtype, title) VALUES('88886666', '1002', '消息', '别人的消息')");
        Mymain main = home("1001");
        main.mHandler.sendEmptyMessage(2);  // the poll the timer sends every ~50 s
        idle();
        Intent toMsg = shadowOf(main).getNextStartedActivity();
        assertEquals(Tmmesg.class.getName(), toMsg.getComponent().getClassName());
        // MMeg is 1 while the popup is open.
        assertEquals(1, app.PGetMMeg());
        main.mHandler.sendEmptyMessage(2);  // no second popup while it is open
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        Tmmesg msg = open(Tmmesg.class, toMsg);
        ListView lv = msg.findViewById(R.id.tm_listview);
        // Only the one message for user 1001 is listed.
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("任务", text(row, R.id.tm_lp_ltype));
        assertEquals("回访王芳", text(row, R.id.tm_lp_lname));
        lv.performItemClick(row, 0, 0);
        // Ordered by id, the first row is the tapped message, now marked read; the second row, the
        // other user's, stays unread.
        java.sql.ResultSet rs = StandIn.server.db.createStatement().executeQuery(
                "SELECT uid, is_read FROM message ORDER BY id");
        rs.next();
        assertTrue(rs.getBoolean(2));
        rs.next();
        assertFalse(rs.getBoolean(2));
        // After the tap, the row's title shows a single space.
        assertEquals(" ", text(lv.getAdapter().getView(0, null, lv), R.id.tm_lp_lname));

        msg.findViewById(R.id.tm_back).performClick();
        assertTrue(msg.isFinishing());
        // Leaving the popup sets MMeg back to 0, which allows later popups.
        assertEquals(0, app.PGetMMeg());
        main.mHandler.sendEmptyMessage(2);  // nothing unread any more
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        Mymain main = home("1001");
        // Both the down and the up event are sent; this first back press opens a dialog instead of
        // finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(main.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The window closes only after the positive button is tapped.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        Mymain main = home("1001");
        // Before sign-out, the message endpoint answers when given the session values; after
        // sign-out, both endpoints answer empty.
        assertFalse(StandIn.get("/mp/TMMesg.aspx?" + StandIn.auth()).isEmpty());
        main.findViewById(R.id.t1_exit).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", StandIn.get("/mp/TMMesg.aspx?" + StandIn.auth()));
        assertEquals("", StandIn.get("/mp/T2List.aspx?" + StandIn.auth() + "&UITM=0&UVAL=&UMEV="));
    }
}
