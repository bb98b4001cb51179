/*
 * Checks the refusals and limits behind the customer file's jobs: users 1001 and 1002 are signed
 * in per test. Release and sharing are refused without their permissions, and another staff
 * member's shared customer is masked and not editable. Release is also refused while goods wait
 * for pick-up, and ticked filter groups combine as the rows show. Helpers come from
 * T2FileJobsTest. The filtered helper adds the round trip through the filter screen and returns
 * the resulting row list as text.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.click;
import static com.example.mutiltab.StandIn.customers;
import static com.example.mutiltab.StandIn.db;
import static com.example.mutiltab.StandIn.follow;
import static com.example.mutiltab.StandIn.idle;
import static com.example.mutiltab.StandIn.open;
import static com.example.mutiltab.StandIn.sql;
import static com.example.mutiltab.StandIn.text;
import static com.example.mutiltab.T2FileJobsTest.menu;
import static com.example.mutiltab.T2FileJobsTest.pick;
import static com.example.mutiltab.T2FileJobsTest.rows;
import static com.example.mutiltab.T2FileJobsTest.tap;
import static com.example.mutiltab.T2FileJobsTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the customer file's jobs rest on: permission gates, other staff members' customers, release, filters. */
@RunWith(RobolectricTestRunner.class)
public class T2FileRulesTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    @Test
    public void releaseAndShareNeedCon12And35() throws Exception {
        // User 1002 lacks both permissions, so each button gives its toast. The details screen
        // stays open and starts nothing, and the customer keeps owner 1002.
        StandIn.signIn("1002");
        T2basedis d = tap(customers(), "KH00000003");
        click(d, R.id.t2_bd_esf);
        assertEquals("没有释放权限", ShadowToast.getTextOfLatestToast());
        click(d, R.id.t2_bd_shared);
        assertEquals("没有客户共享权限", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        assertEquals("1002", db("SELECT owner FROM customer WHERE khbh='KH00000003'"));
    }

    @Test
    public void anotherStaffMembersCustomerIsMaskedAndNotChanged() throws Exception {
        // The share row lets 1001 see 1002's customer in the list, with * in place of the phone.
        sql("INSERT INTO share_cus(khbh, uid) VALUES('KH00000003', '1001')");
        StandIn.signIn("1001");
        Mymain main = customers();
        assertTrue(rows(main).contains("KH00000003$赵丽$会员$*"));
        // The edit item on someone else's customer gives the refusal toast and opens no screen.
        menu(main, "KH00000003", 0);
        assertEquals("不能修改他人顾客资料", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        T2basedis d = tap(main, "KH00000003");
        // On the details card the first number is masked and the second shown, the release button
        // is gone, and the owner's name is displayed.
        assertEquals("*／13800000003", text(d, R.id.t2_bd_phone));
        assertEquals(View.GONE, d.findViewById(R.id.t2_bd_esf).getVisibility());
        assertEquals("李店员", text(d, R.id.t2_bd_play));

        // sharing with oneself is refused on the screen, with the user code as the screens send it
        d = tap(main, "KH00000002");
        click(d, R.id.t2_bd_shared);
        T2baseshare sh = follow(d, T2baseshare.class);
        pick(sh, R.id.t2_sh_depart, "门店_1");
        // Choosing the signed-in user's own entry triggers the refusal, and no share row is
        // written.
        pick(sh, R.id.t2_sh_player, "张经理_1001");
        click(sh, R.id.t2_sh_ok);
        assertEquals("人员选择错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0", db("SELECT COUNT(*) FROM share_cus WHERE khbh='KH00000002'"));
    }

    @Test
    public void releaseIsRefusedWhileGoodsWaitForPickUp() throws Exception {
        StandIn.signIn("1001");
        // Existing lines are first marked picked up. T2F1 then has 2 ordered and 1 got, so one
        // item waits; the cancelled T2F2 has 1 ordered and none got.
        sql("UPDATE cons_line SET got=qty WHERE cid IN (SELECT cid FROM cons WHERE khbh='KH00000002')");
        sql("INSERT INTO cons(cid, dcode, khbh, uid, total, cancelled) VALUES('T2F1', '88886666', 'KH00000002', '1001', 100, FALSE),"
                + " ('T2F2', '88886666', 'KH00000002', '1001', 50, TRUE)");
        sql("INSERT INTO cons_line(cid, pid, name, qty, price, amount, got) VALUES('T2F1', 'P1', '保健品', 2, 50, 100, 1),"
                + " ('T2F2', 'P1', '保健品', 1, 50, 50, 0)");
        T2basedis d = tap(customers(), "KH00000002");
        click(d, R.id.t2_bd_esf);
        // The waiting item on T2F1 blocks release, and the owner stays 1001.
        assertEquals("客户有存货，不能释放", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertEquals("1001", db("SELECT owner FROM customer WHERE khbh='KH00000002'"));

        // what is left of a cancelled order does not hold the customer
        sql("UPDATE cons_line SET got=2 WHERE cid='T2F1'");
        // With T2F1 fully picked up, only the cancelled order has goods not got, and release
        // succeeds, clearing the owner.
        click(d, R.id.t2_bd_esf);
        assertEquals("释放成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", db("SELECT owner FROM customer WHERE khbh='KH00000002'"));
    }

    /** Ticks these rows in the filter the customer tab opens, and returns the tab's rows after it. */
    static String filtered(Mymain main, String... ticked) {
        click(main, R.id.t2_query);
        // The intent is peeked, not taken, so follow can open it while it is kept to route the
        // filter's result back.
        android.content.Intent asked = shadowOf(main).peekNextStartedActivity();
        T2basequery q = follow(main, T2basequery.class);
        // Each argument is a row's full text in the group:value form.
        for (String t : ticked) tick(q, R.id.t2_bq_ltype, t);
        click(q, R.id.t2_bq_ok);
        shadowOf(main).receiveResult(asked, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        idle();
        return rows(main).toString();
    }

    @Test
    public void eachChosenGroupNarrowsTheList() throws Exception {
        StandIn.signIn("1001");
        Mymain main = customers();
        // two values of one group: either; a second group: both must hold
        String both = filtered(main, "客户类型:会员", "客户类型:普通客户");
        // Ticking both values of the type group keeps customers of either type.
        assertTrue(both.contains("KH00000001$") && both.contains("KH00000002$"));
        String hobby = filtered(main, "客户类型:会员", "客户类型:普通客户", "爱好:旅游");
        // Adding a hobby makes both groups apply: KH00000002 matches the hobby and stays, while
        // KH00000001 is dropped.
        assertTrue(hobby.contains("KH00000002$") && !hobby.contains("KH00000001$"));
        // the search field narrows within the filter, and an empty filter narrows nothing
        filtered(main, "客户类型:普通客户");
        ((android.widget.Spinner) main.findViewById(R.id.t2_item)).setSelection(5);
        ((android.widget.EditText) main.findViewById(R.id.t2_inval)).setText("王");
        click(main, R.id.t2_refresh);
        // The filter keeps only 普通客户 rows, so searching for 王 within it finds nothing.
        assertEquals("合计：0", text(main, R.id.t2_msg));
        // A filter round trip with nothing ticked clears the groups, and the 王 search alone now
        // finds the one customer, KH00000001.
        assertTrue(filtered(main).contains("KH00000001$王芳"));
        assertEquals("合计：1", text(main, R.id.t2_msg));
    }

    @Test
    public void filterWithAGroupMissingOrWithoutServer() throws Exception {
        StandIn.signIn("1001");
        sql("UPDATE customer SET unit=''"); // no work unit kept: that group is missing, and every row shown can be ticked
        T2basequery q = open(T2basequery.class, null);
        android.widget.ListView lv = q.findViewById(R.id.t2_bq_ltype);
        // Every row shown is ticked through its own check box before confirming.
        for (int i = 0; i < lv.getCount(); i++) lv.getAdapter().getView(i, null, lv).findViewById(R.id.t2_lis_lsel).performClick();
        click(q, R.id.t2_bq_ok);
        // The screen returns code 200 even with the unit group absent.
        assertEquals(200, shadowOf(q).getResultCode());
        // The server address is changed to port 1 on the local host, which the test expects to
        // refuse connections, so the filter screen cannot load.
        StandIn.app().PSetUrl("127.0.0.1:1");
        q = open(T2basequery.class, null);
        assertEquals("页面初始化错误，请返回重试", ShadowToast.getTextOfLatestToast());
        assertTrue(q.isFinishing());
    }
}
