/*
 * Runs the customer file's jobs end to end as user 1001: details, filtering, editing, release to
 * the public pool, sharing, WeChat messages, QR and photo pages, relatives and the card code page.
 * Static helpers find a customer's row by KHBH in Mymain's customer list, tap it or drive its
 * long-press context menu, tick rows in check-box lists, and pick spinner items. Other test
 * classes import these helpers. Screens that return a result are followed with the intent kept, so
 * the result can be fed back to the caller. Each outcome is checked both on screen and in the
 * server's tables.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The customer file's jobs, each from the customer tab's tap or long-press state through its screens. */
@RunWith(RobolectricTestRunner.class)
public class T2FileJobsTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.signIn("1001");
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();  // ends the screens opened, Mymain's message timer with them
    }

    /** The customer tab's rows (KHBH$name$type$phone). */
    static List<String> rows(Mymain main) {
        ListView lv = main.findViewById(R.id.t2_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) out.add((String) lv.getAdapter().getItem(i));
        return out;
    }

    /**
     * Returns the index of the row whose first field is khbh. The trailing $ stops KH00000001 from
     * matching a row that starts KH000000010. A missing customer fails with the whole list in the
     * message.
     */
    static int row(Mymain main, String khbh) {
        List<String> all = rows(main);
        for (int i = 0; i < all.size(); i++) if (all.get(i).startsWith(khbh + "$")) return i;
        throw new AssertionError("no " + khbh + " in " + all);
    }

    /** A tap on the customer's row: its details. */
    static T2basedis tap(Mymain main, String khbh) {
        ListView lv = main.findViewById(R.id.t2_listview);
        int i = row(main, khbh);
        // The click passes the row's own view, with position and id both i, so the list's
        // item-click handler runs as for a real tap.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return follow(main, T2basedis.class);
    }

    /** A long-press on the customer's row and the context menu's item id, as Mymain handles it. */
    static void menu(Mymain main, String khbh, int id) {
        ListView lv = main.findViewById(R.id.t2_listview);
        int i = row(main, khbh);
        // The long-click listener must return false so the press falls through to the list's
        // context menu. The menu is then built into a ContextMenuBuilder, and the chosen item is
        // handed to Mymain's onContextItemSelected.
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i));
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        lv.createContextMenu(menu);
        main.onContextItemSelected(menu.findItem(id));
        // Idling the looper lets the work posted by the menu item finish before the caller follows
        // the started screen.
        idle();
    }

    /** Ticks the row of an ItemselAdapter list showing this text, with the row's own check box. */
    static void tick(Activity a, int listId, String row) {
        ListView lv = a.findViewById(listId);
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows match by their whole text, as in '客户类型:会员'.
            if (lv.getAdapter().getItem(i).equals(row)) {
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.t2_lis_lsel).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    static void pick(Activity a, int spinnerId, String item) {
        Spinner sp = a.findViewById(spinnerId);
        // The loop keeps the last match; if no item matches, the selection is unchanged and the
        // assertion after idle reports it.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(item)) sp.setSelection(i);
        idle();
        assertEquals(item, sp.getSelectedItem());
    }

    /** The text of the QR code drawn in a page (one "Mx yh1v1h-1z" square a dark module). */
    static String qr(String html) throws Exception {
        // The SVG viewBox starts at -4 -4, so its width includes a 4-module margin on each side.
        // Subtracting 8 gives the symbol size: a width of 29 gives a 21-module matrix.
        Matcher n = Pattern.compile("viewBox=\"-4 -4 (\\d+)").matcher(html);
        assertTrue("no QR in the page", n.find());
        BitMatrix m = new BitMatrix(Integer.parseInt(n.group(1)) - 8);
        // Each path piece "Mx y" followed by h1 marks one dark module at column x, row y, which is
        // BitMatrix.set's (x, y) order.
        Matcher d = Pattern.compile("M(\\d+) (\\d+)h1").matcher(html);
        while (d.find()) m.set(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)));
        // The ZXing decoder reads the rebuilt matrix and returns the encoded text, so the page is
        // checked by what the code actually says.
        return new Decoder().decode(m).getText();
    }

    @Test
    public void detailsShowEveryStoredFieldAndCallTheNumbers() throws Exception {
        T2basedis d = tap(customers(), "KH00000001");
        assertEquals("王芳(KH00000001)", text(d, R.id.t2_bd_khbh));
        assertEquals("0571-8800001／13800000001", text(d, R.id.t2_bd_phone));
        assertEquals("金卡", text(d, R.id.t2_bd_vip));
        assertEquals("女", text(d, R.id.t2_bd_sex));
        assertEquals("会员", text(d, R.id.t2_bd_type));
        // The expected amount is computed from the tables: the sum of totals of this customer's
        // orders not cancelled, with 0 when there are none, formatted to two decimals (1234.5
        // becomes 1234.50).
        assertEquals(String.format("%.2f", Double.parseDouble(db("SELECT COALESCE(SUM(total),0) FROM cons WHERE khbh='KH00000001'"
                + " AND NOT cancelled"))), text(d, R.id.t2_bd_mon));
        assertEquals("成交", text(d, R.id.t2_bd_consta));
        assertEquals("西湖路1号", text(d, R.id.t2_bd_address));
        assertEquals("工作单位", text(d, R.id.t2_bdc_unit));
        assertEquals("市第一医院", text(d, R.id.t2_bd_unit));
        assertEquals("退休", text(d, R.id.t2_bd_workstate));
        assertEquals("爱好", text(d, R.id.t2_bdc_aihao));
        assertEquals("读书、太极", text(d, R.id.t2_bd_aihao));
        assertEquals("疾病", text(d, R.id.t2_bdc_jibing));
        assertEquals("高血压", text(d, R.id.t2_bd_jibing));
        assertEquals("在用产品", text(d, R.id.t2_bdc_usems));
        assertEquals("理疗仪", text(d, R.id.t2_bd_usems));
        assertEquals("有购买意向", text(d, R.id.t2_bd_result));
        assertEquals("张经理", text(d, R.id.t2_bd_play));
        assertEquals("oWX7d0001", text(d, R.id.t2_bd_wxsta));
        assertEquals("有", text(d, R.id.t2_bd_wxstad));
        // The photo and share labels depend on counts in the fixture tables, so the expectation
        // follows the data rather than fixed text.
        assertEquals(db("SELECT COUNT(*) FROM photo WHERE khbh='KH00000001'").equals("0") ? "无" : "有", text(d, R.id.t2_bd_photo));
        assertEquals(db("SELECT COUNT(*) FROM share_cus WHERE khbh='KH00000001'").equals("0") ? "共享" : "取消共享",
                text(d, R.id.t2_bd_shared));
        assertEquals(View.VISIBLE, d.findViewById(R.id.t2_bd_esf).getVisibility());

        // With CALL_PHONE granted, each call button starts an ACTION_CALL intent for one of the
        // two numbers shown on either side of the ／.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(d, R.id.t2_bd_cphone);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-8800001", call.getDataString());
        click(d, R.id.t2_bd_cmobile);
        assertEquals("tel:13800000001", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        Mymain main = customers();
        click(main, R.id.t2_query);
        // peekNextStartedActivity leaves the intent queued for follow to open and keeps it, so the
        // filter's result can later be routed back to Mymain.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        T2basequery q = follow(main, T2basequery.class);
        tick(q, R.id.t2_bq_ltype, "客户类型:会员");
        click(q, R.id.t2_bq_ok);
        // The filter returns 16 $-separated fields. The -1 limit keeps trailing empty fields, so
        // groups left unticked still count ("a$$" splits into 3).
        assertEquals(16, shadowOf(q).getResultIntent().getStringExtra("MEVAL").split("\\$", -1).length);
        // receiveResult runs Mymain's result handling, and idling the main looper lets the
        // reloaded list settle before it is read.
        shadowOf(main).receiveResult(asked, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        row(main, "KH00000001");
        assertFalse(rows(main).toString().contains("KH00000002"));
        // The total label must equal the number of rows actually listed.
        assertEquals("合计：" + rows(main).size(), text(main, R.id.t2_msg));
    }

    @Test
    public void editedCustomerShowsInDetailsAndList() throws Exception {
        Mymain main = customers();
        // Menu item 0 on the user's own customer opens the edit screen, filled from the stored
        // record.
        menu(main, "KH00000002", 0);
        T2baseedit e = follow(main, T2baseedit.class);
        assertEquals("陈明", ((EditText) e.findViewById(R.id.t2_be_name)).getText().toString());
        assertEquals("男", ((Spinner) e.findViewById(R.id.t2_be_sex)).getSelectedItem());
        assertEquals("延安小学", ((EditText) e.findViewById(R.id.t2_be_unit)).getText().toString());
        ((EditText) e.findViewById(R.id.t2_be_name)).setText("陈明亮");
        ((EditText) e.findViewById(R.id.t2_be_address)).setText("延安路20号");
        pick(e, R.id.t2_be_type, "会员");
        click(e, R.id.t2_be_bjibing);
        // The disease picker is followed the same way as the filter: its intent is kept, and its
        // result is fed back to the edit screen.
        Intent asked = shadowOf(e).peekNextStartedActivity();
        T2baseeditis is = follow(e, T2baseeditis.class);
        tick(is, R.id.t2_beis_listview, "高血压");
        tick(is, R.id.t2_beis_listview, "糖尿病");
        click(is, R.id.t2_beis_ok);
        shadowOf(e).receiveResult(asked, shadowOf(is).getResultCode(), shadowOf(is).getResultIntent());
        // Ticked items are joined with 、 in the edit screen's field.
        assertEquals("高血压、糖尿病", text(e, R.id.t2_be_jibing));
        click(e, R.id.t2_be_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());

        click(main, R.id.t2_refresh);
        // The refreshed row uses the KHBH$name$type$phone layout with the edited name and type.
        assertEquals("KH00000002$陈明亮$会员$13800000002", rows(main).get(row(main, "KH00000002")));
        T2basedis d = tap(main, "KH00000002");
        assertEquals("陈明亮(KH00000002)", text(d, R.id.t2_bd_khbh));
        assertEquals("延安路20号", text(d, R.id.t2_bd_address));
        assertEquals("会员", text(d, R.id.t2_bd_type));
        assertEquals("高血压、糖尿病", text(d, R.id.t2_bd_jibing));
        // The hobby was not touched in the editor and keeps its stored value.
        assertEquals("旅游", text(d, R.id.t2_bd_aihao));
    }

    @Test
    public void releasedCustomerLeavesTheListForThePublicPool() throws Exception {
        // Marking every order line of this customer fully picked up leaves no goods waiting, which
        // is the condition for release.
        sql("UPDATE cons_line SET got=qty WHERE cid IN (SELECT cid FROM cons WHERE khbh='KH00000002')");
        Mymain main = customers();
        T2basedis d = tap(main, "KH00000002");
        click(d, R.id.t2_bd_esf);
        assertEquals("释放成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        // Releasing clears the owner to an empty string rather than removing the customer.
        assertEquals("", db("SELECT owner FROM customer WHERE khbh='KH00000002'"));
        click(main, R.id.t2_refresh);
        assertFalse(rows(main).toString().contains("KH00000002"));
        // A new home screen is opened to reach the public pool, where the released customer must
        // now appear.
        Mymain home = open(Mymain.class, null);
        click(home, R.id.t1_btn_pub);
        ListView pool = follow(home, T2basepub.class).findViewById(R.id.t2_bpu_cuslv);
        String pooled = "";
        // Rows are joined with commas so a failed assertion shows the whole pool.
        for (int i = 0; i < pool.getCount(); i++) pooled += pool.getAdapter().getItem(i) + ",";
        assertTrue(pooled, pooled.contains("KH00000002$陈明"));
    }

    @Test
    public void shareShowsInTheStaffMembersListAndCancelEndsIt() throws Exception {
        Mymain main = customers();
        T2basedis d = tap(main, "KH00000002");
        click(d, R.id.t2_bd_shared);
        T2baseshare sh = follow(d, T2baseshare.class);
        assertEquals("陈明(KH00000002)", text(sh, R.id.t2_sh_khbh));
        pick(sh, R.id.t2_sh_depart, "门店_1");
        // Staff are listed as name_usercode. pick idles after each selection so the department
        // choice can fill the staff spinner before it is read.
        pick(sh, R.id.t2_sh_player, "李店员_1002");
        click(sh, R.id.t2_sh_ok);
        assertEquals("共享保存", ShadowToast.getTextOfLatestToast());
        // The share row is stamped in the current month, which is what puts it in the month's
        // shared list on the home tab.
        assertEquals("1", db("SELECT COUNT(*) FROM share_cus WHERE khbh='KH00000002' AND uid='1002'"
                + " AND MONTH(created)=MONTH(CURRENT_DATE)"));

        // 李店员 has it in the customer list, and in the month's shared list of the home tab
        StandIn.signIn("1002");
        // For the staff member shared with, the row shows * in the phone field, because the
        // customer belongs to someone else.
        assertTrue(rows(customers()).contains("KH00000002$陈明$普通客户$*"));
        Mymain home = open(Mymain.class, null);
        click(home, R.id.t1_msg_m6text);
        ListView month = follow(home, T1monthshare.class).findViewById(R.id.t1_msh_cuslv);
        String shared = "";
        for (int i = 0; i < month.getCount(); i++) shared += month.getAdapter().getItem(i) + ",";
        assertTrue(shared, shared.contains("KH00000002$陈明"));
        // After signing back in as 1001, the earlier Mymain is reused; the freshly opened details
        // show 取消共享 because a share row now exists.
        StandIn.signIn("1001");
        d = tap(main, "KH00000002");
        assertEquals("取消共享", text(d, R.id.t2_bd_shared));
        click(d, R.id.t2_bd_shared);
        assertEquals("取消共享成功", ShadowToast.getTextOfLatestToast());
        // Cancelling deletes the share row for this customer rather than marking it.
        assertEquals("0", db("SELECT COUNT(*) FROM share_cus WHERE khbh='KH00000002'"));
    }

    @Test
    public void weChatMessageIsStoredWithTheCustomer() throws Exception {
        T2basedis d = tap(customers(), "KH00000001");
        click(d, R.id.t2_bd_wxsend);
        T2wxsend w = follow(d, T2wxsend.class);
        assertEquals("王芳(KH00000001)", text(w, R.id.t2_ws_khbh));
        ((EditText) w.findViewById(R.id.t2_ws_wms)).setText("明天上午有义诊活动");
        click(w, R.id.t2_ws_ok);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The message is stored with the customer's openid and the sender's user code.
        assertEquals("明天上午有义诊活动", db("SELECT msg FROM wx_msg WHERE khbh='KH00000001' AND openid='oWX7d0001' AND uid='1001'"));
    }

    @Test
    public void qrAndPhotoPagesAreMadeFromTheCustomer() throws Exception {
        Mymain main = customers();
        T2basedis d = tap(main, "KH00000002");
        click(d, R.id.t2_bd_qrcode);
        String qrPage = page(follow(d, T2qrcode.class), R.id.t2_qc_webview);
        assertTrue(qrPage.contains("陈明(KH00000002)"));
        // The QR text joins WX, the dcode value and the KHBH with $.
        assertEquals("WX$88886666$KH00000002", qr(qrPage));

        // A photo row is added with fid 0 and base64 JPEG data; reopening the details turns the
        // photo label to 有.
        sql("INSERT INTO photo(dcode, khbh, fid, name, data) VALUES('88886666', 'KH00000002', 0, 'a.jpg', '/9j/4AAQSkZJRgABAQ')");
        d = tap(main, "KH00000002");
        assertEquals("有", text(d, R.id.t2_bd_photo));
        click(d, R.id.t2_bd_photo);
        String photos = page(follow(d, T2photo.class), R.id.t2_pd_webview);
        assertTrue(photos.contains("陈明(KH00000002)的照片 " + db("SELECT COUNT(*) FROM photo WHERE khbh='KH00000002'") + "张"));
        // The photo page embeds each stored photo's base64 text directly as a JPEG data URI.
        assertTrue(photos.contains("src=\"data:image/jpeg;base64,/9j/4AAQSkZJRgABAQ\""));
    }

    @Test
    public void relativesListOpensTheRelative() throws Exception {
        T2basedis d = tap(customers(), "KH00000001");
        click(d, R.id.t2_bd_linked);
        T2linklist l = follow(d, T2linklist.class);
        assertEquals("王芳(KH00000001)", text(l, R.id.t2_ll_khbh));
        ListView lv = l.findViewById(R.id.t2_ll_listview);
        assertEquals("合计：" + lv.getCount(), text(l, R.id.t2_ll_msg));
        // Relatives' rows read KHBH$name$relation$phone.
        assertEquals("KH00000002$陈明$配偶$13800000002", lv.getAdapter().getItem(0));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        T2basedis rel = follow(l, T2basedis.class);
        assertEquals("陈明(KH00000002)", text(rel, R.id.t2_bd_khbh));
        // Opening a relative's details also makes that relative the customer the app holds through
        // PGetKHBH.
        assertEquals("KH00000002", app().PGetKHBH());
    }

    @Test
    public void scanCodePageShowsTheCustomersCode() throws Exception {
        // With no card on file the code page encodes the KHBH itself; after a card row is added,
        // it encodes the card number instead.
        sql("DELETE FROM card WHERE khbh='KH00000002'");
        Mymain main = customers();
        menu(main, "KH00000002", 14);
        assertEquals("KH00000002", qr(page(follow(main, T2iccode.class), R.id.t2_icc_webview)));
        sql("INSERT INTO card(card_no, dcode, khbh, ctype) VALUES('C900123', '88886666', 'KH00000002', '会员卡')");
        menu(main, "KH00000002", 14);
        String html = page(follow(main, T2iccode.class), R.id.t2_icc_webview);
        assertEquals("C900123", qr(html));
        assertTrue(html.contains("陈明(KH00000002)"));
    }
}
