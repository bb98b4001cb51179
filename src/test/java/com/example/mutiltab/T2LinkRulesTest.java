/*
 * Checks, under Robolectric against the StandIn server and its database, the rules behind the
 * follow-up screens: which task or plan a saved follow-up record points at, that a second save
 * edits rather than adds, and which input each form refuses without writing anything. setUp signs
 * in as user 1001 and puts the selected customer into the application object, which the screens
 * then read. screen() clears FUN and AID first, so a screen opens as the customer tab's menu opens
 * it. Table counts taken before an action and compared after it prove that a refusal wrote no row.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.click;
import static com.example.mutiltab.StandIn.open;
import static com.example.mutiltab.StandIn.type;
import static com.example.mutiltab.T2LinkJobsTest.menu;
import static com.example.mutiltab.T2LinkJobsTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the follow-up jobs rest on: what a record answers, and the input each screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class T2LinkRulesTest {
    /**
     * The application object that the screens read the selected customer from. After a save, the
     * tests read the saved record's id back from its SEL value.
     */
    private MyApp app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The sign-in follows start(), and the customer fields are set after both, so every screen
        // opened in a test sees user 1001 and this customer.
        StandIn.signIn("1001");
        app = (MyApp) RuntimeEnvironment.getApplication();
        app.PSetKHBH("KH00000001");
        app.PSetNAME("王芳");
        // SEL starts as the customer's phone. Once a follow-up is saved, the tests use SEL as the
        // id of the link row.
        app.PSetSEL("13800000001");
        app.PSetALTM("");
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    /** A screen as the customer tab's menu opens it. */
    private <T extends Activity> T screen(Class<T> cls) {
        // A blank FUN and AID is what marks a plain menu open. Screens reached from the pending
        // tasks or the plans due carry the job instead, so a record opened here answers neither.
        app.PSetFUN("");
        app.PSetAID("");
        return open(cls, null);
    }

    private static String count(String table) throws Exception {
        return one("SELECT COUNT(*) FROM " + table);
    }

    private static String counts() throws Exception {
        // Joins the five counts with '|' into one string, such as 3|2|0|1|4, so a single equality
        // check shows that none of those tables changed.
        return String.join("|", count("plan"), count("task"), count("sms"), count("message"), count("customer"));
    }

    /**
     * Types the memo and presses OK, then returns SEL, which the callers treat as the id of the
     * link row just written.
     */
    private String save(T2baselink link, String memo) {
        type(link, R.id.t2_bl_ms, memo);
        click(link, R.id.t2_bl_ok);
        return app.PGetSEL();
    }

    @Test
    public void recordAnswersTaskOrPlan() throws Exception {
        // Seeds a task sent from user 1002 to the signed-in user and a plan of the signed-in user
        // due today, both for the selected customer, so each shows up in its list.
        StandIn.server.db.createStatement().execute("INSERT INTO task(id, dcode, khbh, from_uid, to_uid, memo) VALUES"
                + " (901, '88886666', 'KH00000001', '1002', '1001', '回访')");
        StandIn.server.db.createStatement().execute("INSERT INTO plan(id, dcode, khbh, uid, pdate, ptype, memo) VALUES"
                + " (902, '88886666', 'KH00000001', '1001', CURRENT_DATE, '电话回访', '问效果')");
        String task = "901", plan = "902";
        T1altwork tasks = open(T1altwork.class, null); // a follow-up from the pending tasks answers the task (FUN RW)
        // menu() picks the row whose text starts with the id and '$' and chooses item 1, which
        // opens the follow-up screen for that task or plan.
        String rw = save(menu(tasks, tasks.findViewById(R.id.t1_aw_cuslv), task + "$", 1, T2baselink.class), "按任务回访");
        T1altplan plans = open(T1altplan.class, null); // one from the plans due answers the plan
        String pl = save(menu(plans, plans.findViewById(R.id.t1_ap_cuslv), plan + "$", 1, T2baselink.class), "按计划回访");
        // A record made from a task stores the task id in rid and 0 in pid; one made from a plan
        // stores the reverse, for example 901|0 and 0|902.
        assertEquals(task + "|0", one("SELECT rid, pid FROM link WHERE id=" + rw));
        assertEquals("0|" + plan, one("SELECT rid, pid FROM link WHERE id=" + pl));
        String links = count("link");

        T2baselink link = screen(T2baselink.class);
        save(link, "第一次");
        save(link, "改一下"); // the second save edits the record just saved
        assertEquals("改一下", one("SELECT memo FROM link WHERE id=" + app.PGetSEL()));
        // Two saves on one screen add exactly one row, and the memo read back is the second one,
        // so the second save updated the row whose id SEL held.
        assertEquals(Integer.parseInt(links) + 1 + "", count("link"));
    }

    @Test
    public void recordAndPhotoRefusals() throws Exception {
        String links = count("link"), photos = count("photo");
        T2baselink link = screen(T2baselink.class);
        // Before any save, the photo button only shows a toast asking for the record to be saved
        // first, and no photo screen is started.
        click(link, R.id.t2_bl_photo);
        assertEquals("服务记录保存后上传照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(link).getNextStartedActivity());
        // A memo of just " ; " is refused as an input error.
        type(link, R.id.t2_bl_ms, " ; ");
        click(link, R.id.t2_bl_ok);
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        type(link, R.id.t2_bl_ms, "明天的记录");
        // A follow-up date in the future is refused with a date error.
        type(link, R.id.t2_bl_date, "2099-1-1");
        click(link, R.id.t2_bl_ok);
        assertEquals("跟踪日期错误", ShadowToast.getTextOfLatestToast());
        // None of the three refusals added a link row. SEL reads "0" even though setUp put a phone
        // in it.
        assertEquals(links, count("link"));
        assertEquals("0", app.PGetSEL());

        // With SEL holding a record id the photo screen opens, but pressing upload with no photo
        // chosen is refused and no photo row is added.
        app.PSetSEL("1");
        T2photoadd photo = open(T2photoadd.class, null);
        click(photo, R.id.t2_pta_put);
        assertEquals("请选择照片后上传!", ShadowToast.getTextOfLatestToast());
        assertEquals(photos, count("photo"));
    }

    @Test
    public void formsRefuseMissingInput() throws Exception {
        String before = counts();
        T2baseplan plan = screen(T2baseplan.class);
        // Each form's OK, pressed with its required fields empty, gives that form's own toast.
        click(plan, R.id.t2_bp_ok);
        assertEquals("目标、日期不能为空", ShadowToast.getTextOfLatestToast());
        T2basework work = screen(T2basework.class);
        click(work, R.id.t2_bw_ok);
        assertEquals("任务说明不能为空", ShadowToast.getTextOfLatestToast());
        T2basehome home = screen(T2basehome.class);
        // On the home-contact form, a name with an empty phone is refused.
        type(home, R.id.t2_bh_phone, "");
        type(home, R.id.t2_bh_name, "王小明");
        click(home, R.id.t2_bh_brela);
        assertEquals("姓名、电话为空", ShadowToast.getTextOfLatestToast());
        T2baseintro intro = screen(T2baseintro.class);
        // The referral form refuses a query with no input, and an OK with no referrer picked.
        click(intro, R.id.t2_bi_query);
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        click(intro, R.id.t2_bi_ok);
        assertEquals("请选择引荐人", ShadowToast.getTextOfLatestToast());
        T2basesms sms = screen(T2basesms.class);
        click(sms, R.id.t2_bs_ok);
        assertEquals("目标、内容、日期不能为空", ShadowToast.getTextOfLatestToast());
        // All five tables hold what they held before, so no refusal wrote anything.
        assertEquals(before, counts());
    }

    @Test
    public void taskPopsUpOnlyWhenAskedAndSmsWithoutTimeGoesNow() throws Exception {
        String messages = count("message");
        T2basework work = screen(T2basework.class);
        type(work, R.id.t2_bw_wms, "自己跟进");
        click(work, R.id.t2_bw_ok); // no staff picked: the task is the caller's, and no message was asked for
        assertEquals("KH00000001|1001|1001", one("SELECT khbh, from_uid, to_uid FROM task WHERE memo='自己跟进'"));
        assertEquals(messages, count("message"));

        T2basesms sms = screen(T2basesms.class);
        type(sms, R.id.t2_bs_ms, "感谢到店");
        click(sms, R.id.t2_bs_ok);
        // An SMS saved with no time set is stored untimed, with target 无 and a send time no later
        // than now.
        assertEquals("FALSE|无|TRUE", one("SELECT timed, target, send_at <= CURRENT_TIMESTAMP FROM sms"));
    }

    @Test
    public void recordAndIntentionCloseWhenTheServerIsDown() throws Exception {
        // Points the app at a server that cannot be reached, so each screen's first load fails.
        app.PSetUrl("127.0.0.1:1");
        for (Class<? extends Activity> cls : java.util.List.of(T2baselink.class, T2baseadd.class)) {
            // Both the follow-up screen and the intention screen show the init-error toast and
            // finish themselves instead of staying open.
            Activity a = screen(cls);
            assertEquals("页面初始化错误，请返回重试", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }
}
