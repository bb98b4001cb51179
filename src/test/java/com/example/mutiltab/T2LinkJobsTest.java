/*
 * Runs each follow-up job for a customer through the screens that lead to it: service records with
 * a photo, editing a record, plans, intentions, tasks, family members, referrers and scheduled
 * SMS. Each result is then read back from the server's tables and, where it has one, from the list
 * that shows it. The menu helper finds a row, builds its long-press menu and follows the screen
 * the chosen item opens; fromCustomerTab applies it to Mymain's customer list. one() runs SQL on
 * the server's connection and flattens the result into text for comparison.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;

/** A customer's follow-up jobs, one test each, through the screens that lead to them. */
@RunWith(RobolectricTestRunner.class)
public class T2LinkJobsTest {
    /**
     * The running application, used to read values the screens leave behind, such as the new
     * record's id.
     */
    private MyApp app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.signIn("1001");
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(); // stops Mymain's message timer with the screens
    }

    /**
     * Unlike the spinner helper in T2FileJobsTest, this sets the position without idling or
     * checking the selected item.
     */
    static void pick(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
    }

    /** Long-presses the first row with a field starting with part, and picks menu item id from the menu it builds. */
    static <T extends Activity> T menu(Activity host, ListView lv, String part, int id, Class<T> screen) {
        int row = 0;
        while (!("$" + lv.getAdapter().getItem(row)).contains("$" + part)) row++;
        // longPress builds the row's context menu, and the chosen item is handed to the host as a
        // selection would be.
        host.onContextItemSelected(longPress(host, lv, row).findItem(id));
        return follow(host, screen);
    }

    /** From the customer tab of the main window: the long-press menu item id on that customer. */
    static <T extends Activity> T fromCustomerTab(String khbh, int id, Class<T> screen) {
        Mymain main = customers();
        return menu(main, main.findViewById(R.id.t2_listview), khbh + "$", id, screen);
    }

    /**
     * Columns are joined with | and rows with a newline; trim drops the final newline. A SQL NULL
     * appears as the text null, because StringBuilder.append of a null String writes it.
     */
    static String one(String sql) throws Exception {
        try (Statement st = StandIn.server.db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                sb.append("\n");
            }
            return sb.toString().trim();
        }
    }

    @Test
    public void serviceRecordWithPhotoFromBirthdayReminders() throws Exception {
        // The reminder screen is opened with MALT set to "0", the list the test name calls
        // birthday reminders; menu item 1 on a row opens the service-record screen.
        T1altcus reminders = open(T1altcus.class, new Intent().putExtra("MALT", "0"));
        T2baselink link = menu(reminders, reminders.findViewById(R.id.t1_ac_cuslv), "KH00000001$", 1, T2baselink.class);
        assertEquals("王芳(KH00000001)", ((TextView) link.findViewById(R.id.t2_bl_khbh)).getText().toString());
        assertEquals("竞品信息", ((TextView) link.findViewById(R.id.t2_bc_cyy)).getText().toString());
        pick(link, R.id.t2_bl_type, 2);
        type(link, R.id.t2_bl_ms, "生日问候，邀请到店");
        type(link, R.id.t2_bl_khpj, "很满意");
        click(link, R.id.t2_bl_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // PGetSEL gives the id of the record just saved, used to read it back and to tie the photo
        // to it.
        String id = app.PGetSEL();
        // For a record made this way the altm, rid and pid columns read 0.
        assertEquals("KH00000001|1001|上门拜访|生日问候，邀请到店|很满意|0|0|0",
                one("SELECT khbh, uid, ltype, memo, khpj, altm, rid, pid FROM link WHERE id=" + id));
        assertTrue(page(link, R.id.webview).contains("生日问候，邀请到店"));

        click(link, R.id.t2_bl_photo);
        T2photoadd photo = follow(link, T2photoadd.class);
        click(photo, R.id.t2_pta_query);
        // Choosing a photo starts an ACTION_GET_CONTENT request. The test answers it with a 40 by
        // 30 red JPEG written to the cache directory and passed back as a file Uri.
        Intent pickIt = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIt.getAction());
        File jpg = new File(photo.getCacheDir(), "gallery.jpg");
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpg)) { bm.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(photo).receiveResult(pickIt, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        click(photo, R.id.t2_pta_put);
        assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
        // The upload is stored with fid equal to the record's id and the image as base64.
        String data = one("SELECT data FROM photo WHERE khbh='KH00000001' AND fid=" + id);
        byte[] jpeg = Base64.getDecoder().decode(data);
        Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length); // the picked picture
        // Decoded again, the stored picture has 40 × 30 = 1200 pixels, the size of the picture
        // supplied.
        assertEquals(40 * 30, stored.getWidth() * stored.getHeight());

        // The details screen opened without extras shows the customer the app currently holds,
        // whose photo page must contain the stored base64 text.
        T2basedis dis = open(T2basedis.class, null); // the customer's card: 有 photos, and its photo page shows this one
        click(dis, R.id.t2_bd_photo);
        assertTrue(page(follow(dis, T2photo.class), R.id.t2_pd_webview).contains(data));
    }

    @Test
    public void oneRecordShownAndEditedFromWorkCheck() throws Exception {
        // Record 801 is written directly to the table, so today's check lists it among new service
        // records.
        StandIn.server.db.createStatement().execute("INSERT INTO link(id, dcode, khbh, uid, ltype, memo, khpj)"
                + " VALUES(801, '88886666', 'KH00000001', '1001', '电话回访', '询问使用效果', '满意')");
        T6totalchk chk = open(T6totalchk.class, null);
        pick(chk, R.id.t1_tk_citem, 2); // 新增服务记录, today
        click(chk, R.id.t1_tk_btnok);
        ListView lv = chk.findViewById(R.id.t1_tk_tollv);
        int row = 0;
        while (!lv.getAdapter().getItem(row).toString().endsWith("$801")) row++;
        // The item click passes a null view with the row's position and id.
        lv.performItemClick(null, row, row);
        T2linkdis dis = follow(chk, T2linkdis.class);
        assertEquals("使用情况", ((TextView) dis.findViewById(R.id.t2_eld_fsour)).getText().toString());
        assertTrue(page(dis, R.id.t2_eld_webview).contains("询问使用效果"));
        type(dis, R.id.t2_eld_cms, "改为每天两次");
        type(dis, R.id.t2_eld_cfsour, "早晚各一次");
        type(dis, R.id.t2_eld_ccyy, "无竞品");
        click(dis, R.id.t2_eld_btnok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(dis.isFinishing());
        // The three edited columns take the typed text, and khpj keeps its stored value.
        assertEquals("改为每天两次|早晚各一次|无竞品|满意", one("SELECT memo, fuse, fcpro, khpj FROM link WHERE id=801"));
        assertTrue(page(dis, R.id.t2_eld_webview).contains("早晚各一次"));
    }

    @Test
    public void planShowsAmongPlansDue() throws Exception {
        T2baseplan plan = fromCustomerTab("KH00000002", 4, T2baseplan.class);
        type(plan, R.id.t2_bp_aid, "回访血压情况");
        pick(plan, R.id.t2_bp_type, 1);
        type(plan, R.id.t2_bp_ms, "上午打电话"); // the date stays today
        click(plan, R.id.t2_bp_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // one() joins columns with |, so splitting gives id, date, goal and done in that order.
        String[] p = one("SELECT id, pdate, goal, done FROM plan WHERE memo='上午打电话'").split("\\|");
        // LocalDate prints yyyy-MM-dd, the same form the date column reads back in, so an
        // unchanged date equals today.
        assertEquals(java.time.LocalDate.now() + "|回访血压情况|FALSE", p[1] + "|" + p[2] + "|" + p[3]);
        T1altplan due = open(T1altplan.class, null);
        assertTrue(rows(due.findViewById(R.id.t1_ap_cuslv), "\n").contains(p[0] + "$KH00000002$陈明$电话回访$" + p[1] + "$上午打电话$"));
    }

    @Test
    public void intentionShowsAmongPendingOnes() throws Exception {
        T2baseadd add = fromCustomerTab("KH00000001", 6, T2baseadd.class);
        // The staff spinner starts on the signed-in user.
        assertEquals("张经理_1001", ((Spinner) add.findViewById(R.id.t2_ba_khbh)).getSelectedItem());
        pick(add, R.id.t2_ba_type, 2);
        type(add, R.id.t2_ba_ms, "想买理疗仪");
        click(add, R.id.t2_ba_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String id = one("SELECT id FROM intention WHERE memo='想买理疗仪' AND atype='购买意向' AND uid='1001' AND NOT handled");
        T1altadd pending = open(T1altadd.class, null);
        assertTrue(rows(pending.findViewById(R.id.t1_aa_cuslv), "\n").contains(id + "$KH00000001$王芳$想买理疗仪$"));
    }

    @Test
    public void taskShowsInStaffMembersTasksAndMessages() throws Exception {
        T2basework work = fromCustomerTab("KH00000001", 8, T2basework.class);
        // Position 1 of the staff spinner is user 1002.
        assertEquals("李店员_1002", ((Spinner) work.findViewById(R.id.t2_bw_wplay)).getItemAtPosition(1));
        pick(work, R.id.t2_bw_wplay, 1);
        type(work, R.id.t2_bw_wms, "送理疗仪上门");
        // Clicking wmsg before saving also sends the task as a message, which 1002's message
        // screen shows later.
        click(work, R.id.t2_bw_wmsg);
        click(work, R.id.t2_bw_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String id = one("SELECT id FROM task WHERE khbh='KH00000001' AND from_uid='1001' AND to_uid='1002' AND memo='送理疗仪上门'");

        StandIn.signIn("1002");
        T1altwork tasks = open(T1altwork.class, null);
        assertTrue(rows(tasks.findViewById(R.id.t1_aw_cuslv), "\n").contains(id + "$KH00000001$王芳$张经理$"));
        Mymain main = open(Mymain.class, null);
        // Sending message 2 to Mymain's handler runs the message poll at once instead of waiting
        // for its timer.
        main.mHandler.sendEmptyMessage(2); // the message poll
        idle();
        Tmmesg msg = follow(main, Tmmesg.class);
        assertTrue(rows(msg.findViewById(R.id.tm_listview), "\n").contains("$任务$王芳(KH00000001)：送理疗仪上门$"));
    }

    @Test
    public void familyMemberShowsAmongRelatives() throws Exception {
        T2basehome home = fromCustomerTab("KH00000001", 9, T2basehome.class);
        // The family-member screen starts with the customer's phone filled in.
        assertEquals("0571-8800001", ((TextView) home.findViewById(R.id.t2_bh_phone)).getText().toString());
        type(home, R.id.t2_bh_name, "王小明");
        pick(home, R.id.t2_bh_rela, 3);
        type(home, R.id.t2_bh_birth, "2015-3-8");
        click(home, R.id.t2_bh_bhome);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The new record takes its phone and address from KH00000001. The birthday typed as
        // 2015-3-8 is stored padded as 2015-03-08.
        String khbh = one("SELECT khbh FROM customer WHERE name='王小明' AND sex='男' AND phone='0571-8800001' AND address='西湖路1号'"
                + " AND relate='KH00000001' AND relation='子女' AND birthday='2015-03-08' AND household AND owner='1001'");
        T2basedis dis = open(T2basedis.class, null);
        click(dis, R.id.t2_bd_linked);
        T2linklist relatives = follow(dis, T2linklist.class);
        assertTrue(rows(relatives.findViewById(R.id.t2_ll_listview), "\n").contains(khbh + "$王小明$子女$"));
    }

    @Test
    public void referrerAndRelation() throws Exception {
        T2baseintro intro = fromCustomerTab("KH00000001", 10, T2baseintro.class);
        type(intro, R.id.t2_bi_name, "孙");
        // The name search fills the result spinner, where the match sits at position 1.
        click(intro, R.id.t2_bi_query);
        Spinner found = intro.findViewById(R.id.t2_bi_khbh);
        assertEquals("孙强_KH00000004", found.getItemAtPosition(1));
        found.setSelection(1);
        click(intro, R.id.t2_bi_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving the first choice sets KH00000001's referrer to the found customer.
        assertEquals("KH00000004", one("SELECT referrer FROM customer WHERE khbh='KH00000001'"));

        intro = fromCustomerTab("KH00000001", 10, T2baseintro.class);
        type(intro, R.id.t2_bi_pho, "13800000004");
        click(intro, R.id.t2_bi_query);
        pick(intro, R.id.t2_bi_khbh, 1);
        pick(intro, R.id.t2_bi_rela, 5);
        // The second search is by phone; the relation save is written on the found customer, whose
        // relate points back to KH00000001.
        click(intro, R.id.t2_bi_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("KH00000001|朋友", one("SELECT relate, relation FROM customer WHERE khbh='KH00000004'"));
    }

    @Test
    public void scheduledSms() throws Exception {
        T2basesms sms = fromCustomerTab("KH00000001", 11, T2basesms.class);
        pick(sms, R.id.t2_bs_type, 1);
        type(sms, R.id.t2_bs_ms, "明天上午活动请准时到店");
        click(sms, R.id.t2_bs_tset);
        type(sms, R.id.t2_bs_date, "2030-5-6");
        pick(sms, R.id.t2_bs_hour, 8);
        pick(sms, R.id.t2_bs_minute, 5);
        click(sms, R.id.t2_bs_ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The date typed 2030-5-6 is stored padded, and hour position 8 with minute position 5 is
        // stored as 09:30. The chosen type is stored in target.
        assertEquals("KH00000001|1001|负责人|明天上午活动请准时到店|TRUE|2030-05-06 09:30:00",
                one("SELECT khbh, uid, target, memo, timed, send_at FROM sms"));
    }
}
