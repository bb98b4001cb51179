/*
 * Tests for the screens opened from the home tab of Mymain, each run against the StandIn server's
 * seeded database. A typical test signs staff 1001 in through home, clicks a home figure or
 * button, and follows the started intent with StandIn.follow. It then acts on the new screen and
 * checks both the screen text and the rows, through sql and one. The base class starts a fresh
 * server before each test and ends the opened screens after it, so rows inserted in one test never
 * reach another. Many expected figures come from the seed data, such as customers KH00000001 王芳,
 * KH00000002 陈明 and KH00000004 孙强.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;

import java.util.List;

/** What the home tab's screens do, each started from the home tab of the main window as the program joins them. */
public class T1HomeJobsTest extends T1HomeBaseTest {
    @Test
    public void homeFiguresAreCountedFromTheData() throws Exception {
        // Only KH00000101 is both born today and owned by 1001. KH00000102 belongs to 1002 and
        // KH00000103 is born tomorrow. Together with the seeded birthday that makes 2.
        sql("INSERT INTO customer(khbh, dcode, name, owner, birthday) VALUES('KH00000101', '88886666', '周一', '1001', DATEADD('YEAR', -30, CURRENT_DATE)),"
                + " ('KH00000102', '88886666', '吴二', '1002', CURRENT_DATE), ('KH00000103', '88886666', '郑三', '1001', DATEADD('DAY', 1, CURRENT_DATE))");
        sql("INSERT INTO cons(cid, dcode, khbh, uid, total) VALUES('XS9001', '88886666', 'KH00000101', '1001', 100.50)");
        Mymain main = home("1001");
        String born = "SELECT COUNT(*) FROM customer WHERE owner='1001' AND MONTH(birthday)=MONTH(CURRENT_DATE) AND DAY(birthday)=DAY(CURRENT_DATE)";
        assertEquals("2", one(born));
        // The figure is compared with the live query rather than a constant, so it is tied to the
        // same rule the server counts by.
        assertEquals(one(born), text(main, R.id.t1_al_m1));
        // Month figures start with a full-width colon, and MONTH is the first day of the current
        // month.
        assertEquals("：" + one("SELECT COUNT(*) FROM customer WHERE owner='1001' AND created >= " + MONTH), text(main, R.id.t1_msg_m1val));
        // Sales figures skip cancelled rows and anything before the first of the month. The amount
        // is the sum of totals and the buyer figure counts distinct customers.
        String sales = " FROM cons WHERE uid='1001' AND NOT cancelled AND cdate >= " + MONTH;
        assertEquals("：" + one("SELECT SUM(total)" + sales), text(main, R.id.t1_msg_m3val));
        assertEquals("：" + one("SELECT COUNT(DISTINCT khbh)" + sales), text(main, R.id.t1_msg_m4val));
        assertEquals(View.VISIBLE, main.findViewById(R.id.t1_msg_m3val).getVisibility());
        assertTrue(text(main, R.id.t1_al_bdc).contains("本周会员日活动安排"));
        assertEquals("您有0条未读消息", text(main, R.id.t1_al_mms));

        // a second customer born today: refresh counts it
        sql("UPDATE customer SET birthday=DATEADD('YEAR', -50, CURRENT_DATE) WHERE khbh='KH00000103'");
        // Refresh runs the counts again: with KH00000103 now born on today's date, 2 + 1 gives 3.
        click(main, R.id.t1_al_fresh);
        assertEquals("3", text(main, R.id.t1_al_m1));
    }

    @Test
    public void reminderListHandlesSelectedRowsAndOpensTheirScreens() throws Exception {
        Mymain main = home("1001");
        // With no inserted rows, only the seeded birthday of 王芳 counts.
        assertEquals("1", text(main, R.id.t1_al_m1));
        click(main, R.id.t1_al_m1);
        T1altcus alt = follow(main, T1altcus.class);
        assertEquals("今天过生日的顾客", text(alt, R.id.t1_ac_msg));
        assertEquals("合计：1", text(alt, R.id.t1_ac_mnum));
        ListView lv = list(alt, R.id.t1_ac_cuslv);
        // Rows are raw strings joined by '$'. A birthday row repeats the customer code in its
        // first two fields.
        assertTrue(row(lv, 0).startsWith("KH00000001$KH00000001$王芳$"));

        tap(lv, 0);
        assertEquals("王芳(KH00000001)", text(follow(alt, T2basedis.class), R.id.t2_bd_khbh));
        // The long-press menu has item ids 1 to 4. Each starts a different customer screen,
        // matched by position in opens.
        ContextMenuBuilder menu = longPress(alt, lv, 0);
        assertEquals(List.of(1, 2, 3, 4), ids(menu));
        Class<?>[] opens = {T2baselink.class, T2baseadd.class, T2basework.class, T2basesms.class};
        for (int i = 0; i < 4; i++) {
            alt.onContextItemSelected(menu.getItem(i));
            assertEquals(opens[i].getName(), shadowOf(alt).getNextStartedActivity().getComponent().getClassName());
        }
        // The birthday list is reminder type "0", and the same value is written to alt_done's altm
        // column below.
        assertEquals("0", app.PGetALTM());

        ((CheckBox) alt.findViewById(R.id.t1_ac_lsel)).setChecked(true);
        // With select-all checked, OK records each selected customer as handled in alt_done (type
        // 0, KH00000001, rwpl 0).
        click(alt, R.id.t1_ac_btnok);
        assertEquals("保存成功", toast());
        assertEquals("0|KH00000001|0", one("SELECT altm, rid, rwpl FROM alt_done"));
        // Handled customers drop out of both the list and the home figure after a reload.
        click(alt, R.id.t1_ac_btnre);
        assertEquals("合计：0", text(alt, R.id.t1_ac_mnum));
        click(main, R.id.t1_al_fresh);
        assertEquals("0", text(main, R.id.t1_al_m1));
    }

    @Test
    public void businessNoticesByDateAndOneNoticesPage() throws Exception {
        Mymain main = home("1001");
        click(main, R.id.t1_al_bdc);
        T1altbdc bdc = follow(main, T1altbdc.class);
        // Unfiltered, the list shows all three seeded notices; the date filter at position 1
        // leaves one.
        assertEquals("合计：3", text(bdc, R.id.t1_bdc_msg));
        ((Spinner) bdc.findViewById(R.id.t1_bdc_date)).setSelection(1);  // 本日
        click(bdc, R.id.t1_bdc_refresh);
        assertEquals("合计：1", text(bdc, R.id.t1_bdc_msg));
        ListView lv = list(bdc, R.id.t1_bdc_cuslv);
        assertTrue(row(lv, 0).contains("$本周会员日活动安排$"));

        tap(lv, 0);
        // Tapping a notice opens T1bdcdis, whose page URL carries the AID set by the tap.
        T1bdcdis dis = follow(bdc, T1bdcdis.class);
        String url = shadowOf((WebView) dis.findViewById(R.id.t1_bdd_webview)).getLastLoadedUrl();
        assertTrue(url.contains("/mp/T1BdcDis.aspx?") && url.contains("&AID=" + app.PGetAID() + "&"));
        // The URL is cut at "/mp/" because get adds the scheme and host itself. The page is
        // fetched directly since Robolectric's WebView loads nothing.
        assertTrue(StandIn.get(url.substring(url.indexOf("/mp/"))).contains("请各位提前邀约客户"));
    }

    @Test
    public void messagesListedAndMarkedReadWhenTapped() throws Exception {
        // Two messages go to 1001 and one goes to 1002, so the home line counts 2.
        sql("INSERT INTO message(dcode, uid, mtype, title, mdate) VALUES('88886666', '1001', '任务', '回访王芳', DATEADD('DAY', -1, CURRENT_TIMESTAMP)),"
                + " ('88886666', '1001', '消息', '物料已到店', CURRENT_TIMESTAMP), ('88886666', '1002', '消息', '别人的', CURRENT_TIMESTAMP)");
        Mymain main = home("1001");
        assertEquals("您有2条未读消息", text(main, R.id.t1_al_mms));
        click(main, R.id.t1_al_mms);
        T1altmsg msg = follow(main, T1altmsg.class);
        assertEquals("合计：2", text(msg, R.id.t1_am_msg));
        ListView lv = list(msg, R.id.t1_am_cuslv);
        // The older task message is row 1, so the newest row comes first. Titles show as type,
        // then "：", then title.
        assertTrue(row(lv, 1).contains("$任务：回访王芳$"));
        // Tapping marks only that message read, so the total drops to 1.
        tap(lv, 1);
        assertEquals("合计：1", text(msg, R.id.t1_am_msg));
        assertEquals("TRUE|FALSE", one("SELECT (SELECT is_read FROM message WHERE title='回访王芳'), (SELECT is_read FROM message WHERE title='物料已到店')"));
    }

    @Test
    public void pendingIntentionHandledLeavesTheList() throws Exception {
        Mymain main = home("1001");
        // The seed holds two pending intentions for 1001.
        assertEquals("2", text(main, R.id.t1_al_m4));
        click(main, R.id.t1_al_m4);
        T1altadd add = follow(main, T1altadd.class);
        ListView lv = list(add, R.id.t1_aa_cuslv);
        assertEquals("合计：2", text(add, R.id.t1_aa_msg));
        // Tapping stores the intention id, customer code and name in MyApp before T1adddis starts;
        // the id is looked up by its memo.
        tap(lv, 0);
        String id = one("SELECT id FROM intention WHERE memo='想买血压计'");
        assertEquals(id + "|KH00000002|陈明", app.PGetAID() + "|" + app.PGetKHBH() + "|" + app.PGetNAME());
        T1adddis dis = follow(add, T1adddis.class);
        assertTrue(shadowOf((WebView) dis.findViewById(R.id.t1_add_webview)).getLastLoadedUrl().contains("/mp/T1AAddDis.aspx?"));
        type(dis, R.id.t1_ade_zms, "已邀约周六到店");
        // Saving marks the intention handled with the typed result, so both the list and the home
        // figure drop from 2 to 1.
        click(dis, R.id.t1_ade_btnok);
        assertEquals("保存成功", toast());
        assertEquals("TRUE|已邀约周六到店", one("SELECT handled, result FROM intention WHERE id=" + id));
        click(add, R.id.t1_aa_refresh);
        assertEquals("合计：1", text(add, R.id.t1_aa_msg));
        click(main, R.id.t1_al_fresh);
        assertEquals("1", text(main, R.id.t1_al_m4));
    }

    @Test
    public void taskAnsweredAndAFollowUpSavedAgainstIt() throws Exception {
        Mymain main = home("1001");
        click(main, R.id.t1_al_m5);
        T1altwork work = follow(main, T1altwork.class);
        ListView lv = list(work, R.id.t1_aw_cuslv);
        String task = one("SELECT id FROM task WHERE to_uid='1001'");
        // A task row starts with the task id, the customer code and name, and the sender's name.
        assertTrue(row(lv, 0).startsWith(task + "$KH00000001$王芳$李店员$"));

        // the follow-up started from the task's row is saved against the task
        ContextMenuBuilder menu = longPress(work, lv, 0);
        // Menu item 1 sets FUN to "RW" and AID to the task id. The follow-up link row is then
        // saved with rid set to the task, pid 0 and uid 1001.
        work.onContextItemSelected(menu.findItem(1));
        assertEquals("RW|" + task, app.PGetFUN() + "|" + app.PGetAID());
        T2baselink link = follow(work, T2baselink.class);
        type(link, R.id.t2_bl_ms, "已电话回访");
        click(link, R.id.t2_bl_ok);
        assertEquals(task + "|0|1001", one("SELECT rid, pid, uid FROM link WHERE memo='已电话回访'"));

        tap(lv, 0);
        // Tapping the row opens the answer page, whose URL carries the task id as RID.
        T1workdis dis = follow(work, T1workdis.class);
        assertTrue(shadowOf((WebView) dis.findViewById(R.id.t1_awd_webview)).getLastLoadedUrl().contains("&RID=" + task + "&"));
        type(dis, R.id.t1_awe_zms, "理疗仪使用正常");
        ((CheckBox) dis.findViewById(R.id.t1_awe_msg)).setChecked(true);
        // With t1_awe_msg checked, saving the answer also sends a message to the task's sender,
        // 1002, with the customer code in its title.
        click(dis, R.id.t1_awe_btnok);
        assertEquals("保存成功", toast());
        assertEquals("TRUE|理疗仪使用正常", one("SELECT done, reply FROM task WHERE id=" + task));
        assertEquals("消息|任务回复(KH00000001)：理疗仪使用正常", one("SELECT mtype, title FROM message WHERE uid='1002'"));
        click(work, R.id.t1_aw_refresh);
        assertEquals("合计：0", text(work, R.id.t1_aw_msg));
    }

    @Test
    public void planDueCarriedOutAndAnotherEdited() throws Exception {
        Mymain main = home("1001");
        // One seeded plan is due under the default filter.
        assertEquals("1", text(main, R.id.t1_al_m6));
        click(main, R.id.t1_al_m6);
        T1altplan plan = follow(main, T1altplan.class);
        ListView lv = list(plan, R.id.t1_ap_cuslv);
        assertEquals("合计：1", text(plan, R.id.t1_ap_msg));
        // The tap stores the plan's id in AID, and T4plandis loads it.
        tap(lv, 0);
        String id = app.PGetAID();
        T4plandis dis = follow(plan, T4plandis.class);
        assertTrue(shadowOf((WebView) dis.findViewById(R.id.t4_pd_webview)).getLastLoadedUrl().contains("&AID=" + id + "&"));
        type(dis, R.id.t4_pdu_cms, "已回访，效果良好");
        // Carrying the plan out marks it done and writes a link row whose pid is the plan id.
        click(dis, R.id.t4_pdu_bok);
        assertEquals("保存成功", toast());
        assertEquals("TRUE|已回访，效果良好", one("SELECT p.done, l.memo FROM plan p JOIN link l ON l.pid=p.id WHERE p.id=" + id));
        // Pausing and resuming makes the list load again, and the finished plan is gone.
        resume(plan);
        assertEquals("合计：0", text(plan, R.id.t1_ap_msg));

        // all open plans; edit the one in ten days
        ((Spinner) plan.findViewById(R.id.t1_ap_dsel)).setSelection(2);
        // Spinner position 2 lists every open plan, here two.
        click(plan, R.id.t1_ap_refresh);
        assertEquals("合计：2", text(plan, R.id.t1_ap_msg));
        // The long-press menu holds ids 0 and 1, and item 0 opens the editor for the second row.
        ContextMenuBuilder menu = longPress(plan, lv, 1);
        assertEquals(List.of(0, 1), ids(menu));
        plan.onContextItemSelected(menu.findItem(0));
        T4planedit edit = follow(plan, T4planedit.class);
        assertEquals("陈明(KH00000002)", text(edit, R.id.t4_pe_khbh));
        assertEquals("邀约到店", ((Spinner) edit.findViewById(R.id.t4_pe_type)).getSelectedItem());
        assertEquals("邀约会员日", text(edit, R.id.t4_pe_ms));
        // The date is taken from the database so its text format is the one the server reads back,
        // five days ahead.
        String day = one("SELECT DATEADD('DAY', 5, CURRENT_DATE)");
        type(edit, R.id.t4_pe_date, day);
        type(edit, R.id.t4_pe_ms, "邀约周六会员日");
        ((Spinner) edit.findViewById(R.id.t4_pe_type)).setSelection(1);
        // After the save and a reload, the row ends with type, date, memo and "5天后". Type position
        // 1 is therefore 电话回访.
        click(edit, R.id.t4_pe_ok);
        assertEquals("保存成功", toast());
        resume(plan);
        assertTrue(row(lv, 1).endsWith("$电话回访$" + day + "$邀约周六会员日$5天后"));
    }

    @Test
    public void monthListsMatchTheirHomeFigures() throws Exception {
        // A second purchase by 1001 this month, from KH00000002.
        sql("INSERT INTO cons(cid, dcode, khbh, uid, total) VALUES('XS9002', '88886666', 'KH00000002', '1001', 260.00)");
        // the seed's dates are days back from today: keep this month's purchase and follow-up in it whatever the day
        sql("UPDATE cons SET cdate=CASE cid WHEN 'XS0002' THEN DATEADD('MONTH', -1, CURRENT_DATE) ELSE CURRENT_DATE END WHERE cid IN ('XS0001', 'XS0002')");
        sql("UPDATE link SET ldate=CURRENT_DATE");
        Mymain main = home("1001");
        // Each pair holds the view clicked and which list it should open. m2 is opened by its text
        // label, so its figure is read from m2val; substring(1) drops the colon.
        int[][] cus = {{R.id.t1_msg_m1val, 0}, {R.id.t1_msg_m2text, 1}, {R.id.t1_msg_m4val, 2}};
        for (int[] c : cus) {
            click(main, c[0]);
            T1monthcus mc = follow(main, T1monthcus.class);
            String n = text(main, c[0] == R.id.t1_msg_m2text ? R.id.t1_msg_m2val : c[0]).substring(1);
            assertEquals("合计：" + n, text(mc, R.id.t1_moc_mnum));
            assertEquals(c[1] == 2 ? "本月购买客户" : c[1] == 1 ? "本月新增会员" : "本月新增客户", text(mc, R.id.t1_moc_msg));
        }
        // Two distinct buyers: KH00000001 through XS0001 and KH00000002 through XS9002.
        assertEquals("：2", text(main, R.id.t1_msg_m4val));

        // this month's buying customers turned into plans: each gets one and shows it
        click(main, R.id.t1_msg_m4text);
        T1monthcus buyers = follow(main, T1monthcus.class);
        ((CheckBox) buyers.findViewById(R.id.t1_moc_lsel)).setChecked(true);
        // The plan button makes one 回访 plan dated today for each checked buyer: 2 rows.
        click(buyers, R.id.t1_moc_btnpl);
        assertEquals("保存成功", toast());
        assertEquals("2", one("SELECT COUNT(*) FROM plan WHERE ptype='回访' AND pdate=CURRENT_DATE"));
        // After a reload, each buyer row ends with "已计划" and the total stays 2.
        click(buyers, R.id.t1_moc_btnre);
        ListView blv = list(buyers, R.id.t1_moc_cuslv);
        assertTrue(row(blv, 0).endsWith("$已计划") && row(blv, 1).endsWith("$已计划"));
        assertEquals("合计：2", text(buyers, R.id.t1_moc_mnum));

        click(main, R.id.t1_msg_m3val);
        T1monthcons cons = follow(main, T1monthcons.class);
        // Two purchases make 800.00, so XS0001 accounts for 800.00 - 260.00 = 540.00.
        assertEquals("：800.00", text(main, R.id.t1_msg_m3val));
        assertEquals("合计：2  金额：800.00", text(cons, R.id.t1_mc_msg));
        tap(list(cons, R.id.t1_mc_cuslv), 0);
        // Tapping a purchase stores its cid as AID, along with the customer, and opens T2consdis.
        assertEquals("XS0001|KH00000001|王芳", app.PGetAID() + "|" + app.PGetKHBH() + "|" + app.PGetNAME());
        assertEquals(T2consdis.class.getName(), shadowOf(cons).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.t1_msg_m5val);
        T1monthlink links = follow(main, T1monthlink.class);
        assertEquals("合计：" + text(main, R.id.t1_msg_m5val).substring(1), text(links, R.id.t1_ml_msg));
        tap(list(links, R.id.t1_ml_cuslv), 0);
        // Row 0 holds the newest link, so follow-ups are listed newest first.
        assertEquals(one("SELECT MAX(id) FROM link"), app.PGetAID());
        assertEquals(T2linkdis.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.t1_msg_m6val);
        T1monthshare share = follow(main, T1monthshare.class);
        assertEquals("合计：" + text(main, R.id.t1_msg_m6val).substring(1), text(share, R.id.t1_msh_msg));
        tap(list(share, R.id.t1_msh_cuslv), 0);
        // Tapping a shared customer stores its code and name and opens T2basedis.
        assertEquals("KH00000001|王芳", app.PGetKHBH() + "|" + app.PGetNAME());
        assertEquals(T2basedis.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderSettingsComeBackAndWidenTheBirthdayList() throws Exception {
        Mymain main = home("1001");
        click(main, R.id.t1_btn_set);
        T1setup set = follow(main, T1setup.class);
        // Seeded reminder settings are read back from the server: birthday 0, then 2, 7 and 3.
        assertEquals("0|2|7|3", text(set, R.id.t1_su_bir) + "|" + text(set, R.id.t1_su_pro) + "|"
                + text(set, R.id.t1_su_use) + "|" + text(set, R.id.t1_su_plan));
        type(set, R.id.t1_su_bir, "3");
        click(set, R.id.t1_su_ok);
        assertEquals("保存成功", toast());
        click(main, R.id.t1_btn_set);
        // Reopening the settings shows the saved birthday window.
        assertEquals("3", text(follow(main, T1setup.class), R.id.t1_su_bir));

        click(main, R.id.t1_al_fresh);
        // A 3-day window adds 陈明 to today's 王芳.
        assertEquals("2", text(main, R.id.t1_al_m1));  // 陈明's birthday is in three days
        // The birthday label opens the same list as the figure, and the later birthday shows as
        // "3天后".
        click(main, R.id.t1_al_tm1);
        ListView lv = list(follow(main, T1altcus.class), R.id.t1_ac_cuslv);
        assertTrue(row(lv, 1).startsWith("KH00000002$KH00000002$陈明$") && row(lv, 1).endsWith("$3天后"));
    }

    @Test
    public void useManagementSearchAndEditOneRecord() throws Exception {
        Mymain main = home("1001");
        // One seeded use record is about to run out.
        assertEquals("1", text(main, R.id.t1_al_m2));
        click(main, R.id.t1_btn_use);
        T5use use = follow(main, T5use.class);
        assertEquals("合计：4", text(use, R.id.t5_msg));
        // Without filters there are four records; the name filter leaves two.
        type(use, R.id.t5_inval, "陈明");  // by name
        click(use, R.id.t5_fresh);
        assertEquals("合计：2", text(use, R.id.t5_msg));
        // The name is cleared so that only the product filter applies. Spinner position 3 is
        // 钙片_P201.
        type(use, R.id.t5_inval, "");
        Spinner pro = use.findViewById(R.id.t5_pro);
        assertEquals("钙片_P201", pro.getItemAtPosition(3));
        pro.setSelection(3);
        click(use, R.id.t5_fresh);
        assertEquals("合计：1", text(use, R.id.t5_msg));

        tap(list(use, R.id.t5_listview), 0);
        T5useedit edit = follow(use, T5useedit.class);
        assertEquals("王芳(KH00000001)|钙片_P201", text(edit, R.id.t5_ue_khbh) + "|" + text(edit, R.id.t5_ue_pro));
        type(edit, R.id.t5_ue_sysl, "6");
        type(edit, R.id.t5_ue_ms, "续购两盒");
        click(edit, R.id.t5_ue_ok);
        assertEquals("保存成功", toast());
        // Saving sets the quantity and memo and moves end_date to today.
        assertEquals("6|续购两盒|TRUE", one("SELECT qty, memo, end_date=CURRENT_DATE FROM use_rec WHERE khbh='KH00000001' AND pid='P201'"));
        click(main, R.id.t1_al_fresh);
        assertEquals("0", text(main, R.id.t1_al_m2));  // six left: no longer about to run out
    }

    @Test
    public void passwordChangedAndTheNewOneSignsIn() throws Exception {
        Mymain main = home("1001");
        click(main, R.id.t1_btn_pwd);
        T1updpwd pwd = follow(main, T1updpwd.class);
        type(pwd, R.id.t1_up_old, "123456");
        type(pwd, R.id.t1_up_new1, "654321");
        type(pwd, R.id.t1_up_new2, "654322");
        // Mismatched new passwords are refused before the old password is checked.
        click(pwd, R.id.t1_up_ok);
        assertEquals("输入错误", toast());
        type(pwd, R.id.t1_up_old, "111111");
        type(pwd, R.id.t1_up_new2, "654321");
        click(pwd, R.id.t1_up_ok);
        // A wrong old password leaves the stored value unchanged.
        assertEquals("原密码错误", toast());
        assertEquals("zByCxD", one("SELECT pwd FROM staff WHERE uid='1001'"));
        type(pwd, R.id.t1_up_old, "123456");
        click(pwd, R.id.t1_up_ok);
        assertEquals("修改成功", toast());
        assertTrue(pwd.isFinishing());
        // Once changed, the screen closes and the stored value is different.
        assertEquals("DxCyBz", one("SELECT pwd FROM staff WHERE uid='1001'"));
        // The new login uses the store and uid saved by StandIn.start. Reaching Mymain shows that
        // the new password signs in.
        Userlogin login = open(Userlogin.class, null);
        type(login, R.id.ul_pwd, "654321");
        click(login, R.id.ul_login);
        follow(login, Mymain.class);
    }

    @Test
    public void publicPoolSearchedAndClaimed() throws Exception {
        // An empty owner puts KH00000105 in the public pool. Its purchase, made under 1002, feeds
        // the points and amount searches.
        sql("INSERT INTO customer(khbh, dcode, name, mobile, ctype, source, stage, points, owner)"
                + " VALUES('KH00000105', '88886666', '钱七', '13900000005', '会员', '转介绍', '意向', 50, '')");
        sql("INSERT INTO cons(cid, dcode, khbh, uid, total) VALUES('XS9003', '88886666', 'KH00000105', '1002', 200.00)");
        Mymain main = home("1001");
        click(main, R.id.t1_btn_pub);
        T2basepub pub = follow(main, T2basepub.class);
        // The pool holds the seeded KH00000004 孙强 and the inserted 钱七.
        assertEquals("合计：2", text(pub, R.id.t2_bpu_msg));
        Spinner item = pub.findViewById(R.id.t2_bpu_item);
        // Each entry gives the search-field position, the input and the single customer code
        // expected. The input doubles as the assertion's message.
        String[][] searches = {{"0", "会员", "KH00000105"}, {"1", "门店", "KH00000004"}, {"2", "初次", "KH00000004"}, {"3", "150", "KH00000105"},
                {"4", "30", "KH00000105"}, {"5", "孙", "KH00000004"}, {"6", "0005", "KH00000105"}};
        for (String[] s : searches) {
            item.setSelection(Integer.parseInt(s[0]));
            type(pub, R.id.t2_bpu_inval, s[1]);
            click(pub, R.id.t2_bpu_search);
            ListView lv = list(pub, R.id.t2_bpu_cuslv);
            assertEquals(s[1], "合计：1|" + s[2], text(pub, R.id.t2_bpu_msg) + "|" + row(lv, 0).split("\\$")[0]);
        }
        type(pub, R.id.t2_bpu_inval, "孙");
        item.setSelection(5);
        click(pub, R.id.t2_bpu_search);
        ListView lv = list(pub, R.id.t2_bpu_cuslv);
        // The row checkbox is clicked on a view freshly built by the adapter, and the link button
        // then claims the checked row.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.t2_lbpu_lsel).performClick();
        click(pub, R.id.t2_bpu_link);
        assertEquals("保存成功", toast());
        assertEquals("1001", one("SELECT owner FROM customer WHERE khbh='KH00000004'"));
        // The claimed customer now belongs to 1001, and the customer tab lists it third after a
        // refresh.
        click(main, R.id.mymain_tab2);
        click(main, R.id.t2_refresh);
        assertTrue(row(list(main, R.id.t2_listview), 2).startsWith("KH00000004$孙强$"));

        // one pooled customer's page, claimed from there
        type(pub, R.id.t2_bpu_inval, "");
        // With 孙强 claimed and the input empty, the search returns only 钱七.
        click(pub, R.id.t2_bpu_search);
        assertEquals("合计：1", text(pub, R.id.t2_bpu_msg));
        // lv is the same list view, now showing 钱七.
        tap(lv, 0);
        T2pubdis dis = follow(pub, T2pubdis.class);
        assertEquals("钱七(KH00000105)|工作单位", text(dis, R.id.t2_pud_khbh) + "|" + text(dis, R.id.t2_pudc_unit));
        assertEquals(View.VISIBLE, dis.findViewById(R.id.t2_pud_esf).getVisibility());
        // The claim button on the detail page sets 1001 as the owner.
        click(dis, R.id.t2_pud_esf);
        assertEquals("领取成功", toast());
        assertEquals("1001", one("SELECT owner FROM customer WHERE khbh='KH00000105'"));
    }
}
