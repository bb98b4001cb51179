package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The customer sales jobs, each through its screens from where the program starts them: the customer tab's
 *  long-press menu, or this month's purchases (T1monthcons) for an order's details. */
@RunWith(RobolectricTestRunner.class)
public class T2SalesJobsTest {
    /** the customer tab's long-press on a row: KHBH, NAME, SEL (the phone), FUN and AID cleared */
    static void pick(String khbh, String name, String phone) {
        app().PSetKHBH(khbh);
        app().PSetNAME(name);
        app().PSetSEL(phone);
        // Clearing FUN and AID keeps an earlier value from carrying over; several tests put an
        // order id in AID.
        app().PSetFUN("");
        app().PSetAID("");
    }

    /**
     * Wraps StandIn.open with an explicit intent naming the screen's own class.
     */
    static <T extends Activity> T open(Class<T> cls) { return StandIn.open(cls, new Intent(RuntimeEnvironment.getApplication(), cls)); }

    /** the customer tab: a long-press on the customer's row, then the menu item, as Mymain handles it */
    static <T extends Activity> T menu(String khbh, int item, Class<T> cls) {
        Mymain main = open(Mymain.class);
        click(main, R.id.mymain_tab2);
        ListView lv = main.findViewById(R.id.t2_listview);
        int i = 0;
        while (!((String) lv.getAdapter().getItem(i)).startsWith(khbh + "$")) i++;
        // longPress builds the context menu for row i, and the chosen item goes straight to
        // Mymain. The items used in this class are 1 for a card, 2 for an order, 5 for a
        // consultation, 7 for a pick-up, 12 for a pick-up check and 13 for a payment. idle() lets
        // the queued work run before follow() picks up the new screen.
        main.onContextItemSelected(longPress(main, lv, i).findItem(item));
        idle();
        return follow(main, cls);
    }

    /** an order of this month, tapped in this month's purchases */
    static T2consdis monthOrder(String cid) throws Exception {
        // Moves the order's date to today so that it falls in this month's purchases, whatever
        // date it was seeded with.
        sql("UPDATE cons SET cdate=CURRENT_DATE WHERE cid=?", cid);
        T1monthcons t = open(T1monthcons.class);
        ListView lv = t.findViewById(R.id.t1_mc_cuslv);
        int i = 0;
        while (!((String) lv.getAdapter().getItem(i)).startsWith(cid + "$")) i++;
        // A plain tap, not a long-press, opens the order's details.
        tap(lv, i);
        return follow(t, T2consdis.class);
    }

    static void choose(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        // idle() lets the selection listener run before the caller reads what it refills, for
        // example the product spinner after the product type changes.
        idle();
    }

    static String spinner(Activity a, int id) { return ((Spinner) a.findViewById(id)).getSelectedItem().toString(); }

    /** a field loses focus, as when the user moves on: the screen recomputes */
    static void leave(Activity a, int id) {
        View v = a.findViewById(id);
        // Calls the field's focus listener directly with hasFocus false, so its recompute runs as
        // it would when focus leaves the field. A field with no listener set would throw here.
        v.getOnFocusChangeListener().onFocusChange(v, false);
    }

    @Before
    public void signIn() throws Exception {
        StandIn.start();
        StandIn.signIn("1001");
    }

    /** ends the screens opened (Mymain's message timer with them) and the stand-in */
    @After
    public void close() throws Exception {
        StandIn.stop();
    }

    @Test
    public void issuesMembershipCard() throws Exception {
        T2basecard a = menu("KH00000002", 1, T2basecard.class);
        assertEquals("陈明(KH00000002)", text(a, R.id.t2_bc_khbh));
        // The card screen shows the customer's name and number, and its type spinner starts on its
        // first entry.
        assertEquals("普通卡", spinner(a, R.id.t2_bc_type));
        type(a, R.id.t2_bc_id, "C10001");
        // The checks below expect the type at position 1 to be stored as 银卡, and the count at
        // position 3 to put five years between created and expires.
        choose(a, R.id.t2_bc_type, 1);
        choose(a, R.id.t2_bc_num, 3);
        type(a, R.id.t2_bc_pwd, "1234");
        type(a, R.id.t2_bc_pwd2, "1234");
        click(a, R.id.t2_bc_ok);
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
        assertEquals("KH00000002|银卡|5", db("SELECT khbh || '|' || ctype || '|' || DATEDIFF('YEAR', created, expires) FROM card WHERE card_no='C10001'"));
        // Issuing the card also copies the card type into the customer's vip column.
        assertEquals("银卡", db("SELECT vip FROM customer WHERE khbh='KH00000002'"));
    }

    @Test
    public void newOrderWithLinesAndPackage() throws Exception {
        T2basecons a = menu("KH00000001", 2, T2basecons.class);
        assertEquals("王芳(KH00000001)", text(a, R.id.t2_bco_khbh));
        assertEquals("保健品", spinner(a, R.id.t2_bco_ptype));
        assertEquals("钙片_P201", spinner(a, R.id.t2_bco_pro));
        // The first product type and the first product load with a price of 90.00. Leaving the
        // quantity field recomputes the line amount: 2 × 90.00 = 180.00.
        assertEquals("90.00", text(a, R.id.t2_bco_pri));
        type(a, R.id.t2_bco_num, "2");
        leave(a, R.id.t2_bco_num);
        assertEquals("180.00", text(a, R.id.t2_bco_ssje));
        type(a, R.id.t2_bco_lq, "0");
        click(a, R.id.t2_bco_add);
        assertEquals("180.00", text(a, R.id.t2_bco_zje));
        // 500.00 is the customer's stored-value balance, which adding a line does not change.
        assertEquals("500.00", text(a, R.id.t2_bco_sy));

        click(a, R.id.t2_bco_ctadd);
        T2baseconsctype p = follow(a, T2baseconsctype.class);
        assertEquals("健康套餐_TC01", spinner(p, R.id.t2_bct_type));
        // Each package row shows a product with its quantity, rate and price.
        assertEquals("钙片×2…90%…100.00;鱼油×1…80%…150.00;", rows((ListView) p.findViewById(R.id.t2_bct_listview), ";"));
        click(p, R.id.t2_bct_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The test delivers the package screen's result to the order screen by hand, then lets the
        // order screen apply it.
        shadowOf(a).receiveResult(new Intent(a, T2baseconsctype.class), Activity.RESULT_OK, shadowOf(p).getResultIntent());
        idle();
        // 480.00 = 180.00 for the first line + 2 × 90% × 100.00 + 1 × 80% × 150.00.
        assertEquals("480.00", text(a, R.id.t2_bco_zje));
        ListView lines = a.findViewById(R.id.t2_bco_listview);
        assertEquals(3, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(2, null, lines);
        assertEquals("鱼油×1…0", ((TextView) row.findViewById(R.id.t2_bco_lcp)).getText().toString());
        assertEquals("120.00…120.00", ((TextView) row.findViewById(R.id.t2_bco_lje)).getText().toString());

        type(a, R.id.t2_bco_mon, "100");
        type(a, R.id.t2_bco_ms, "首单");
        click(a, R.id.t2_bco_ok);
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
        String cid = db("SELECT cid FROM cons WHERE khbh='KH00000001' AND memo='首单'");
        // Paying 100.00 of 480.00 leaves 380.00 owed.
        assertEquals("480.00|100.00|380.00", db("SELECT total || '|' || paid || '|' || (total-paid) FROM cons WHERE cid='" + cid + "'"));
        // The first line's got value comes from the 0 typed in lq, while both package lines have
        // got equal to their qty; the amounts are 180.00 = 2 × 90% × 100.00 and 120.00 = 1 × 80% ×
        // 150.00.
        assertEquals("P201:2:0:180.00,P201:2:2:180.00,P202:1:1:120.00", db("SELECT LISTAGG(pid || ':' || qty || ':' || got || ':' || amount, ',')"
                + " WITHIN GROUP (ORDER BY id) FROM cons_line WHERE cid='" + cid + "'"));
        assertEquals("200.00,200.00,150.00", db("SELECT LISTAGG(receivable, ',') WITHIN GROUP (ORDER BY id) FROM cons_line WHERE cid=?", cid));  // a package line's receivable is its list price times the qty
        // One payment row holds the default pay type and the amount received.
        assertEquals("现金|100.00", db("SELECT ptype || '|' || amount FROM payment WHERE cid='" + cid + "'"));
    }

    @Test
    public void orderDetailsAndCancel() throws Exception {
        T2consdis a = monthOrder("XS0001");
        assertEquals("XS0001", text(a, R.id.t2_ecd_renxh));
        assertEquals("王芳(KH00000001)", text(a, R.id.t2_ecd_name));
        assertEquals("张经理", text(a, R.id.t2_ecd_splayer));
        assertEquals("540.00", text(a, R.id.t2_ecd_ymoney));
        assertEquals("300.00", text(a, R.id.t2_ecd_inmoney));
        // The amount owed shown is the total less what was received: 540.00 − 300.00 = 240.00.
        assertEquals("240.00", text(a, R.id.t2_ecd_flow));
        String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/mp/ConsDisLst.aspx?") && url.contains("RENXH=XS0001"));
        assertTrue(StandIn.get(url.substring(url.indexOf("/mp/"))).contains("<td>钙片</td><td>3</td>"));

        click(a, R.id.t2_ecd_cancel);
        assertEquals("撤销成功", toast());
        assertTrue(a.isFinishing());
        // Cancelling keeps the order's row but marks it cancelled, and drops the order from this
        // month's purchases.
        assertEquals("TRUE", db("SELECT cancelled FROM cons WHERE cid='XS0001'"));
        assertTrue(!rows((ListView) open(T1monthcons.class).findViewById(R.id.t1_mc_cuslv), ";").contains("XS0001$"));
    }

    @Test
    public void paymentOnOrderWithCoupon() throws Exception {
        T2consdis d = monthOrder("XS0001");
        click(d, R.id.t2_ecd_mon);
        T2consmon a = follow(d, T2consmon.class);
        assertEquals("240.00", text(a, R.id.t2_csm_qk));
        assertEquals("500.00", text(a, R.id.t2_csm_sy));

        click(a, R.id.t2_csm_qchk);
        Intent it = shadowOf(a).getNextStartedActivity();
        // The coupon check starts the picker with MNIS set to the customer number, '_' and the
        // order id.
        assertEquals("KH00000001_XS0001", it.getStringExtra("MNIS"));
        T2conponsel c = StandIn.open(T2conponsel.class, it);
        ListView lv = c.findViewById(R.id.t2_cps_listview);
        assertEquals("满减券_20.00_可联合_1;节日券_10.00_可联合_2;新客券_50.00_不可联合_3;", rows(lv, ";"));
        // Selects the first row, the coupon that the check further down finds under id 1.
        lv.getChildAt(0).findViewById(R.id.t2_lis_lsel).performClick();
        click(c, R.id.t2_cps_ok);
        shadowOf(a).receiveResult(it, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // The chosen coupon's value fills the discount field as 20.0.
        assertEquals("20.0", text(a, R.id.t2_csm_fmoney));

        choose(a, R.id.t2_csm_zftype, 2);
        type(a, R.id.t2_csm_inmoney, "100");
        type(a, R.id.t2_csm_dmoney, "50");
        click(a, R.id.t2_csm_ok);
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
        // Paid rises by 100 + 50 + 20 = 170, from 300.00 to 470.00, which leaves 540 − 470 = 70.00
        // owed. The stored balance drops by 50, from 500.00 to 450.00.
        assertEquals("470.00|70.00", db("SELECT paid || '|' || (total-paid) FROM cons WHERE cid='XS0001'"));
        assertEquals("450.00", db("SELECT stored FROM customer WHERE khbh='KH00000001'"));
        // The coupon that was used gets state 2 and the order's id.
        assertEquals("2|XS0001", db("SELECT state || '|' || cid FROM coupon WHERE id=1"));
        // Only rows after id 2 are compared: one per source, card, stored value and coupon.
        assertEquals("银联卡:100.00,储值:50.00,优惠券:20.00", db("SELECT LISTAGG(ptype || ':' || amount, ',') WITHIN GROUP (ORDER BY id)"
                + " FROM payment WHERE cid='XS0001' AND id>2"));
        assertEquals("70.00", text(monthOrder("XS0001"), R.id.t2_ecd_flow));
        // Opening the picker again with the same intent no longer lists the used coupon.
        assertEquals("节日券_10.00_可联合_2;新客券_50.00_不可联合_3;", rows((ListView) StandIn.open(T2conponsel.class, it).findViewById(R.id.t2_cps_listview), ";"));
    }

    @Test
    public void paymentFromCustomerMenu() throws Exception {
        T2basemoney m = menu("KH00000001", 13, T2basemoney.class);
        assertEquals("王芳(KH00000001)", text(m, R.id.t2_bm_name));
        // The payment picker shows the customer's order XS0001 with 240.00 owed.
        assertEquals("XS0001", spinner(m, R.id.t2_bm_renxh));
        assertEquals("240.00", text(m, R.id.t2_bm_qk));
        click(m, R.id.t2_bm_ok);
        // OK puts the chosen order id into AID, which the payment screen then reads.
        assertEquals("XS0001", app().PGetAID());
        T2consmon a = follow(m, T2consmon.class);
        assertEquals("XS0001", text(a, R.id.t2_csm_renxh));
        type(a, R.id.t2_csm_inmoney, "240");
        click(a, R.id.t2_csm_ok);
        assertEquals("保存成功", toast());
        assertEquals("0.00", db("SELECT total-paid FROM cons WHERE cid='XS0001'"));
        m = menu("KH00000001", 13, T2basemoney.class);
        // Once the full 240 is paid nothing is owed, so the picker shows 无 and OK starts no
        // screen.
        assertEquals("无", spinner(m, R.id.t2_bm_renxh));
        click(m, R.id.t2_bm_ok);
        assertEquals(null, shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void picksUpGoods() throws Exception {
        T2baseget a = menu("KH00000001", 7, T2baseget.class);
        // One order still has goods to collect, and for P201 both remaining counts read 2.
        assertEquals("待领取订单1个", text(a, R.id.t2_bg_cms));
        assertEquals("XS0001", spinner(a, R.id.t2_bg_renxh));
        assertEquals("钙片_P201", spinner(a, R.id.t2_bg_pro));
        assertEquals("2", text(a, R.id.t2_bg_bdsy));
        assertEquals("2", text(a, R.id.t2_bg_gksy));
        type(a, R.id.t2_bg_sl, "2");
        click(a, R.id.t2_bg_ok);
        assertEquals("保存成功", toast());
        // got rises from 1 to 3 with the 2 collected.
        assertEquals("3", db("SELECT got FROM cons_line WHERE cid='XS0001' AND pid='P201'"));
        a = menu("KH00000001", 7, T2baseget.class);
        // With nothing left to collect, the count reads 0 and the spinner shows 无.
        assertEquals("待领取订单0个", text(a, R.id.t2_bg_cms));
        assertEquals("无", spinner(a, R.id.t2_bg_renxh));
    }

    @Test
    public void pickUpCheckCode() throws Exception {
        T2getchk a = menu("KH00000001", 12, T2getchk.class);
        assertEquals("XS0001", spinner(a, R.id.t2_gtc_sdh));
        assertEquals("钙片×2", text(a, R.id.t2_gtc_pro));
        assertEquals("2", text(a, R.id.t2_gtc_sl));
        click(a, R.id.t2_gtc_ok);
        // OK stores the chosen order id in SEL before the code screen opens.
        assertEquals("XS0001", app().PGetSEL());
        T2gtccode c = follow(a, T2gtccode.class);
        String url = shadowOf((WebView) c.findViewById(R.id.t2_gcc_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/mp/T2GetChkQrcode.aspx?") && url.contains("SDH=XS0001"));
        String page = StandIn.get(url.substring(url.indexOf("/mp/")));
        assertTrue(page, page.contains("<td>王芳</td>") && page.contains("<td>钙片×2</td>"));
        // The QR text read back from the page is a '$'-joined string that ends with the order id.
        assertEquals("LQ$88886666$XS0001", T2FileJobsTest.qr(page));
    }

    @Test
    public void consultationStoredWithCustomer() throws Exception {
        T2basedian a = menu("KH00000001", 5, T2basedian.class);
        String phone = app().PGetSEL();
        // The consultation form starts with the phone taken from SEL.
        assertEquals(phone, text(a, R.id.t2_bdl_pho));
        phone = "+86 " + phone;  // a phone as typed, with its country code
        type(a, R.id.t2_bdl_pho, phone);
        choose(a, R.id.t2_bdl_type, 1);
        type(a, R.id.t2_bdl_wt, "理疗仪有异响");
        type(a, R.id.t2_bdl_ms, "下午回电");
        choose(a, R.id.t2_bdl_ztype, 1);
        choose(a, R.id.t2_bdl_back, 2);
        ((CheckBox) a.findViewById(R.id.t2_bdl_cl)).setChecked(true);
        click(a, R.id.t2_bdl_ok);
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
        // The phone is stored exactly as typed, country code included. The spinner choices are
        // saved as their labels, and the checked box as urgent TRUE.
        assertEquals("KH00000001|1001|客户投诉|技术组|" + phone + "|理疗仪有异响|下午回电|上门回复|TRUE", db("SELECT khbh || '|' || uid || '|' || dtype"
                + " || '|' || zgroup || '|' || phone || '|' || question || '|' || memo || '|' || reply || '|' || urgent FROM dian"));
    }
}
