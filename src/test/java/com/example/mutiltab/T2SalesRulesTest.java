/*
 * Checks the rules under the sales jobs by opening each screen straight after pick(), rather than
 * through Mymain's menu, using the helpers of T2SalesJobsTest and StandIn. Each test pushes a
 * screen against a limit: a price above list, too much paid or drawn from stored value, a missing
 * permission, a card number already taken, coupons that may not be combined, too large a pick-up,
 * or an unreachable server. It then checks the toast, whether the screen stayed open or closed,
 * and that the database holds what the rule allows.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static com.example.mutiltab.T2SalesJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the sales jobs rest on: prices and discount rate, stored value, points, what is owed, the CON gates, cards, coupons, pick-ups. */
@RunWith(RobolectricTestRunner.class)
public class T2SalesRulesTest {
    @Before
    public void signIn() throws Exception {
        StandIn.start();
        StandIn.signIn("1001");
    }

    @After
    public void stop() throws Exception { StandIn.stop(); }

    @Test
    public void priceFollowsCardDiscountAndIsCapped() throws Exception {
        pick("KH00000002", "陈明", "13800000002");
        // Before this customer has a card, the product's price shows 100.00.
        assertEquals("100.00", text(open(T2basecons.class), R.id.t2_bco_pri));
        T2basecard c = open(T2basecard.class);
        type(c, R.id.t2_bc_id, "C20001");
        choose(c, R.id.t2_bc_type, 1);
        click(c, R.id.t2_bc_ok);
        T2basecons a = open(T2basecons.class);
        // After a type-1 card is issued the price shows 95.00, which fits a 95% rate on 100.00.
        assertEquals("95.00", text(a, R.id.t2_bco_pri));
        View pri = a.findViewById(R.id.t2_bco_pri);
        // Gives the price field focus before typing into it, as a user would.
        pri.getOnFocusChangeListener().onFocusChange(pri, true);
        type(a, R.id.t2_bco_pri, "120");
        click(a, R.id.t2_bco_add);
        // 120, typed above the list price, is put back to 95.0, and the line uses 95.00.
        assertEquals("95.0", text(a, R.id.t2_bco_pri));
        assertEquals("95.00", text(a, R.id.t2_bco_zje));
        click(a, R.id.t2_bco_ok);
        assertEquals("保存成功", toast());
        // The saved line keeps 95.00 as price and amount, with the list price 100.00 as
        // receivable; nothing is paid yet.
        assertEquals("95.00|95.00|100.00|0.00", db("SELECT l.price || '|' || l.amount || '|' || l.receivable || '|' || c.paid FROM cons c"
                + " JOIN cons_line l ON l.cid=c.cid WHERE c.khbh='KH00000002'"));
    }

    @Test
    public void storedValuePointsAndOwed() throws Exception {
        pick("KH00000001", "王芳", "13800000001");
        T2basecons a = open(T2basecons.class);
        choose(a, R.id.t2_bco_ptype, 1);
        // Product type position 1 brings the P101 product, whose line totals 1080.00.
        assertEquals("理疗仪_P101", spinner(a, R.id.t2_bco_pro));
        click(a, R.id.t2_bco_add);
        assertEquals("1080.00", text(a, R.id.t2_bco_zje));
        ((CheckBox) a.findViewById(R.id.t2_bco_chk)).setChecked(true);
        click(a, R.id.t2_bco_add);  // a gift line keeps the balance shown
        // The gift line adds nothing to the total or the balance shown.
        assertEquals("1080.00|500.00", text(a, R.id.t2_bco_zje) + "|" + text(a, R.id.t2_bco_sy));
        type(a, R.id.t2_bco_mon, "1100");
        click(a, R.id.t2_bco_ok);
        // Receiving 1100 against a total of 1080 is refused.
        assertEquals("收款金额错误", toast());
        // Stype position 1 takes the payment from stored value, and 600 is more than the 500
        // balance.
        choose(a, R.id.t2_bco_stype, 1);
        type(a, R.id.t2_bco_mon, "600");
        click(a, R.id.t2_bco_ok);
        assertEquals("储值不足", toast());
        type(a, R.id.t2_bco_mon, "500");
        click(a, R.id.t2_bco_ok);
        assertEquals("保存成功", toast());
        String cid = db("SELECT cid FROM cons WHERE total=1080");
        // Paying 500 from stored value leaves 1080 − 500 = 580.00 owed.
        assertEquals("500.00|500.00|580.00", db("SELECT paid || '|' || stored || '|' || (total-paid) FROM cons WHERE cid='" + cid + "'"));
        assertEquals("0.00|240", db("SELECT stored || '|' || points FROM customer WHERE khbh='KH00000001'"));  // each line's product points times its qty, the gift's too

        // AID points the payment screen at the new order.
        app().PSetAID(cid);
        T2consmon m = open(T2consmon.class);
        assertEquals("580.00", text(m, R.id.t2_csm_qk));
        // With the stored balance now 0.00, any stored-value amount is refused, and 600 received
        // against 580 owed is refused too.
        type(m, R.id.t2_csm_dmoney, "10");
        click(m, R.id.t2_csm_ok);
        assertEquals("储值金额错误", toast());
        type(m, R.id.t2_csm_dmoney, "0");
        type(m, R.id.t2_csm_inmoney, "600");
        click(m, R.id.t2_csm_ok);
        assertEquals("收款金额错误", toast());
        type(m, R.id.t2_csm_dmoney, "");  // amounts cleared: told, not a crash
        click(m, R.id.t2_csm_ok);
        assertEquals("储值金额错误", toast());
        type(m, R.id.t2_csm_inmoney, "");
        click(m, R.id.t2_csm_ok);
        assertEquals("收款金额错误", toast());
        // None of the four refusals changed paid.
        assertEquals("500.00", db("SELECT paid FROM cons WHERE cid='" + cid + "'"));

        // Cancelling the order gives back the 500 taken from stored value and takes away the 240
        // points.
        click(open(T2consdis.class), R.id.t2_ecd_cancel);
        assertEquals("撤销成功", toast());
        assertEquals("500.00|0", db("SELECT stored || '|' || points FROM customer WHERE khbh='KH00000001'"));
    }

    @Test
    public void permissionGates() throws Exception {
        pick("KH00000001", "王芳", "13800000001");
        T2basecons a = open(T2basecons.class);
        for (int id : new int[]{R.id.t2_bco_date, R.id.t2_bco_mon, R.id.t2_bco_pri, R.id.t2_bco_ssje})
            assertTrue(a.findViewById(id).isEnabled());
        StandIn.signIn("1002");
        a = open(T2basecons.class);
        for (int id : new int[]{R.id.t2_bco_date, R.id.t2_bco_mon, R.id.t2_bco_pri, R.id.t2_bco_ssje})
            assertFalse(a.findViewById(id).isEnabled());
        app().PSetAID("XS0001");
        T2consdis d = open(T2consdis.class);
        click(d, R.id.t2_ecd_cancel);
        // Without the right, cancel and payment are each refused by toast, no screen starts, and
        // the order stays as it was.
        assertEquals("没有撤销权限", toast());
        click(d, R.id.t2_ecd_mon);
        assertEquals("没有收款权限", toast());
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("FALSE|300.00", db("SELECT cancelled || '|' || paid FROM cons WHERE cid='XS0001'"));
    }

    @Test
    public void cardNumberTakenAndPasswordMismatch() throws Exception {
        pick("KH00000002", "陈明", "13800000002");
        T2basecard a = open(T2basecard.class);
        type(a, R.id.t2_bc_id, "A30001");
        type(a, R.id.t2_bc_pwd, "1");
        click(a, R.id.t2_bc_ok);
        // A password that has not been confirmed is refused first. Once both fields match, a card
        // number already held by KH00000001 is refused as a duplicate, and the screen stays open.
        assertEquals("输入错误", toast());
        type(a, R.id.t2_bc_pwd2, "1");
        click(a, R.id.t2_bc_ok);
        assertEquals("数据重复", toast());
        assertFalse(a.isFinishing());
        // Still a single card row with that number, belonging to the other customer.
        assertEquals("1|KH00000001", db("SELECT COUNT(*) || '|' || MAX(khbh) FROM card WHERE card_no='A30001'"));
    }

    @Test
    public void couponsJoinOnlyWhenAllowed() throws Exception {
        android.content.Intent it = new android.content.Intent(app(), T2conponsel.class).putExtra("MNIS", "KH00000001_XS0001");
        T2conponsel c = open(T2conponsel.class, it);
        ListView lv = c.findViewById(R.id.t2_cps_listview);
        lv.getChildAt(0).findViewById(R.id.t2_lis_lsel).performClick();
        // Rows 0 and 2 are chosen together, and row 2 is marked as not joinable.
        lv.getChildAt(2).findViewById(R.id.t2_lis_lsel).performClick();
        click(c, R.id.t2_cps_ok);
        assertEquals("优惠券不可联合", toast());
        assertFalse(c.isFinishing());
        // The refusal left every coupon at state 0.
        assertEquals("0", db("SELECT COUNT(*) FROM coupon WHERE state>0"));
    }

    @Test
    public void pickUpLimitedToWhatRemains() throws Exception {
        pick("KH00000001", "王芳", "13800000001");
        T2baseget a = open(T2baseget.class);
        // 3 is more than the 2 left to collect, and a blank quantity is refused as input; got
        // stays at 1.
        type(a, R.id.t2_bg_sl, "3");
        click(a, R.id.t2_bg_ok);
        assertEquals("数量不足", toast());
        type(a, R.id.t2_bg_sl, "");
        click(a, R.id.t2_bg_ok);
        assertEquals("输入错误", toast());
        assertEquals("1", db("SELECT got FROM cons_line WHERE cid='XS0001' AND pid='P201'"));
        pick("KH00000002", "陈明", "13800000002");
        T2getchk g = open(T2getchk.class);
        // A customer with no order to collect gets 无, and OK starts nothing.
        assertEquals("无", spinner(g, R.id.t2_gtc_sdh));
        click(g, R.id.t2_gtc_ok);
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    /** the server unreachable when a screen opens, or while an order is being made: told, not a crash */
    @Test
    public void serverDown() throws Exception {
        pick("KH00000001", "王芳", "13800000001");
        T2basecons a = open(T2basecons.class);
        // The URL is switched only after the screen has loaded, so only the later calls fail.
        app().PSetUrl("127.0.0.1:1");
        click(a, R.id.t2_bco_add);  // no price
        assertEquals("执行出错", toast());
        choose(a, R.id.t2_bco_ptype, 1);  // no products of the type
        click(a, R.id.t2_bco_add);
        assertEquals("输入错误", toast());
        // Neither refused add changed the total.
        assertEquals("0.00", text(a, R.id.t2_bco_zje));
        // A screen opened while the server is down closes itself.
        assertTrue(open(T2basecons.class).isFinishing());
        assertTrue(open(T2baseget.class).isFinishing());
        app().PSetAID("XS0001");
        T2consmon m = open(T2consmon.class);
        click(m, R.id.t2_csm_ok);
        // The payment screen, opened with the server down, gives the init-error toast on OK.
        assertEquals("页面初始化错误，请返回重试", toast());
        T2consdis d = open(T2consdis.class);
        click(d, R.id.t2_ecd_cancel);
        click(d, R.id.t2_ecd_mon);
        // Neither cancel nor payment on the details screen starts another screen.
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
