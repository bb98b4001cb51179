/*
 * Builds the same small data set before every statistics test and offers the steps the tests chain
 * together. setUp starts StandIn and then writes rows straight into its database through sql(),
 * partly through staff(), customer(), order() and line(), which all fill in the same department
 * code. A test calls statistics() first, which stores the main window in main. report() taps one
 * of its buttons and returns the screen that opens, pick() and page() then drive that screen, and
 * tr() builds the HTML rows the tests look for in the result.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;

import java.time.LocalDate;

/** The statistics tab's tests: a department 二店 of their own (02) with its staff, customers, sales and records,
 *  so that the figures don't move with the data of seed.sql; the reports opened through FragTab5's buttons. */
abstract class T6Base {
    /**
     * Computed once when the class loads and shared by every test: the fixture's dates and the
     * expected report texts come from it, while the sign_in times below are worked out by the
     * database from its own CURRENT_DATE.
     */
    static final LocalDate TODAY = LocalDate.now();
    Mymain main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        sql("INSERT INTO dept VALUES ('88886666', '02', '二店')");
        staff("2001", "周主管");
        staff("2002", "吴店员");
        sql("INSERT INTO product(pid, dcode, name, ptype, price) VALUES ('T6P1', '88886666', '测试仪', '测试类', 100), "
                + "('T6P2', '88886666', '测试片', '测试类', 50)");
        // 孙一 (会员, 金卡) is owned by 2001 and 钱二 (普通客户, 无) by 2002, so each per-staff report row maps
        // onto one customer.
        customer("KH00006001", "孙一", "2001", "会员", "金卡", TODAY);
        customer("KH00006002", "钱二", "2002", "普通客户", "无", TODAY);
        sql("UPDATE customer SET address='测试路6号' WHERE khbh='KH00006001'");
        // T6O1 is fully paid (300 of 300), while T6O2 has 200 of 500 paid and so owes 300, which
        // the pick-up report's 有欠款 filter selects.
        order("T6O1", "KH00006001", "2001", TODAY, 300, 300);
        line("T6O1", "T6P1", "测试仪", 3, 300, 1);
        order("T6O2", "KH00006002", "2002", TODAY, 500, 200);
        line("T6O2", "T6P1", "测试仪", 2, 200, 0);
        line("T6O2", "T6P2", "测试片", 6, 300, 6);
        sql("INSERT INTO payment(cid, amount, ptype, uid, pdate) VALUES ('T6O1', 300, '现金', '2001', ?), ('T6O2', 200, '现金', '2002', ?)", TODAY, TODAY);
        sql("INSERT INTO card(card_no, dcode, khbh, ctype, created) VALUES ('T6C1', '88886666', 'KH00006002', '会员卡', ?)", TODAY);
        sql("INSERT INTO link(dcode, khbh, uid, ldate, ltype, memo) VALUES ('88886666', 'KH00006001', '2001', ?, '电话回访', ''), "
                + "('88886666', 'KH00006001', '2002', ?, '上门拜访', ''), ('88886666', 'KH00006002', '2002', ?, '电话回访', '')", TODAY, TODAY, TODAY);
        sql("INSERT INTO plan(dcode, khbh, uid, pdate, ptype, memo, done) VALUES ('88886666', 'KH00006001', '2001', ?, '电话回访', '', TRUE), "
                + "('88886666', 'KH00006002', '2002', ?, '上门拜访', '', FALSE)", TODAY, TODAY);
        String at = "DATEADD('MINUTE', ?, CAST(CURRENT_DATE AS TIMESTAMP))";
        // Each ? is an offset in minutes from today's midnight: 540 gives 09:00 and 900 gives
        // 15:00 for 2001, and 550 gives 09:10 for 2002.
        sql("INSERT INTO sign_in(dcode, uid, stime, addr, khbh, stype) VALUES ('88886666', '2001', " + at + ", '二店', '', '签到'), "
                + "('88886666', '2001', " + at + ", '测试路6号', 'KH00006001', '签到'), ('88886666', '2002', " + at + ", '二店', '', '签到')", 540, 900, 550);
        sql("INSERT INTO activity(hdbh, dcode, name, start_date, end_date, mode, state) VALUES ('T6H1', '88886666', '测试活动', ?, ?, '会销', '进行中')",
                TODAY, TODAY.plusDays(2));
        sql("INSERT INTO act_cus(hdbh, khbh, card_no, state) VALUES ('T6H1', 'KH00006001', '', '实际参与'), ('T6H1', 'KH00006002', '', '已登记')");
        sql("INSERT INTO scan(dcode, devid, hdbh, khbh, stype) VALUES ('88886666', 'D01', 'T6H1', 'KH00006001', '到店服务'), "
                + "('88886666', 'D01', 'T6H1', 'KH00006001', '到店服务')");
        sql("INSERT INTO gift_rec(dcode, hdbh, khbh, gift, qty, uid) VALUES ('88886666', 'T6H1', 'KH00006001', '保温杯', 2, '2001')");
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    static void staff(String uid, String name) throws Exception {
        // The con value is 39 '1' characters, so every position the statistics buttons check is
        // set for both staff members.
        sql("INSERT INTO staff(dcode, uid, name, pwd, con, dept) VALUES ('88886666', ?, ?, 'zByCxD', ?, '二店')", uid, name, "1".repeat(39));
    }

    static void customer(String khbh, String name, String owner, String ctype, String vip, LocalDate created) throws Exception {
        sql("INSERT INTO customer(khbh, dcode, name, owner, ctype, vip, created) VALUES (?, '88886666', ?, ?, ?, ?, ?)", khbh, name, owner, ctype, vip, created);
    }

    static void order(String cid, String khbh, String uid, LocalDate day, int total, int paid) throws Exception {
        sql("INSERT INTO cons(cid, dcode, khbh, uid, cdate, total, paid) VALUES (?, '88886666', ?, ?, ?, ?, ?)", cid, khbh, uid, day, total, paid);
    }

    static void line(String cid, String pid, String name, int qty, int amount, int got) throws Exception {
        // The unit price is amount / qty in integer division, e.g. 300 / 6 = 50 for T6P2. got_date
        // is today only when got > 0 and null otherwise, which the pick-up report's 本月领取 filter
        // depends on.
        sql("INSERT INTO cons_line(cid, pid, name, qty, price, amount, got, got_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                cid, pid, name, qty, amount / qty, amount, got, got > 0 ? TODAY : null);
    }

    /** Signs uid in and shows the statistics tab of the main window. */
    void statistics(String uid) throws Exception {
        // report() reads main, so statistics() must run before it.
        main = home(uid);
        click(main, R.id.mymain_tab5);
    }

    /** Taps a statistics button and opens the screen it starts, which must be cls. */
    <T extends Activity> T report(int button, Class<T> cls) {
        main.findViewById(button).performClick();
        return follow(main, cls);
    }

    /** Selects the spinner item that is text or starts with text + "_". */
    static void pick(Activity a, int id, String text) {
        Spinner sp = a.findViewById(id);
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            String item = sp.getAdapter().getItem(i).toString();
            // The text + "_" match lets a caller give only an item's leading part. The first match
            // wins, and if nothing matches the test fails.
            if (item.equals(text) || item.startsWith(text + "_")) {
                sp.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** Taps ok and fetches the page the screen's WebView loads. */
    static String page(Activity a, int ok) throws Exception {
        a.findViewById(ok).performClick();
        return StandIn.page(a, R.id.webview);
    }

    /** A table row of a report page. */
    static String tr(String... cells) {
        // For example tr("合计", "2") gives <tr><td>合计</td><td>2</td></tr>. Tests join several of
        // these so that one contains() check proves the rows are adjacent and in that order.
        return "<tr><td>" + String.join("</td><td>", cells) + "</td></tr>";
    }
}
