/*
 * Opens each statistics report and checks its figures against the T6Base fixture, chiefly the two
 * orders of 300 and 500 (800 in all). Each test signs in as 2001 with statistics(), opens one
 * screen with report() and narrows it with pick(). It then reads either the ListView's rows
 * through rows() or the HTML fetched by page(), matched against tr() rows. Every expected number
 * below can be traced back to the rows setUp inserts.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The twelve reports of the statistics tab, each opened by its button, for today and the department 二店. */
@RunWith(RobolectricTestRunner.class)
public class T6ReportsTest extends T6Base {
    /**
     * Today's date in ISO yyyy-MM-dd form, which is how the reports print dates.
     */
    private static final String D = TODAY.toString();

    /** The rows a list shows, the texts of the ids joined by "|". */
    static List<String> rows(ListView lv, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row view is built fresh by the adapter with no view to recycle. Every id passed
            // in must name a TextView in that row's layout, or the cast fails.
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            StringBuilder b = new StringBuilder();
            for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
            out.add(b.toString());
        }
        return out;
    }

    @Test
    public void signInMonitorSumsUpEachStaffMemberAndOpensOnesSignIns() throws Exception {
        statistics("2001");
        T6mon m = report(R.id.t6_btn_mon, T6mon.class);
        pick(m, R.id.t1_ts_depart, "二店");
        m.findViewById(R.id.t1_ts_btnok).performClick();
        ListView lv = m.findViewById(R.id.t1_ts_tollv);
        // The rows read as name, plans, follow-ups and sign-ins. 周主管 has one plan, one link and
        // two sign-ins, and 吴店员 has one plan, two links and one sign-in.
        assertEquals("合计：2", text(m, R.id.t1_ts_msg));
        assertEquals(List.of("周主管|1|1|2", "吴店员|1|2|1"), rows(lv, R.id.t1_lts_lplay, R.id.t1_lts_lplan, R.id.t1_lts_llink, R.id.t1_lts_lsign));
        // Tapping a staff row switches the view spinner to position 1 and fills the same ListView
        // with that member's own sign-ins, at 540 and 900 minutes past midnight.
        lv.performItemClick(null, 0, 0);
        assertEquals(1, ((Spinner) m.findViewById(R.id.t1_ts_sel)).getSelectedItemPosition());
        assertEquals(List.of("周主管|" + D + " 09:00|二店|无|签到", "周主管|" + D + " 15:00|测试路6号|孙一 测试路6号|签到"),
                rows(lv, R.id.t1_ltsm_lplay, R.id.t1_ltsm_ldate, R.id.t1_ltsm_lsadr, R.id.t1_ltsm_lkadr, R.id.t1_ltsm_lqian));
    }

    @Test
    public void workSummaryCountsTheDepartmentAndOneStaffMember() throws Exception {
        statistics("2001");
        T6totalwork w = report(R.id.t6_btn_total, T6totalwork.class);
        int[] ids = {R.id.t1_tw_cnbase, R.id.t1_tw_cnvip, R.id.t1_tw_tcnum, R.id.t1_tw_tcmoney, R.id.t1_tw_tcin, R.id.t1_tw_csnum,
                R.id.t1_tw_cscnum, R.id.t1_tw_pnum, R.id.t1_tw_pdnum};
        w.findViewById(R.id.t1_tw_btnok).performClick();
        assertEquals("4", text(w, R.id.t1_tw_cnbase));  // 无: the whole store's new customers, the seed's two with these
        pick(w, R.id.t1_tw_depart, "二店");
        w.findViewById(R.id.t1_tw_btnok).performClick();
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(text(w, id));
        // For 二店 the figures are two new customers and two orders worth 800.00, of which 500.00 is
        // paid (300 + 200). They also show three follow-ups of two customers, and two plans of
        // which one is done.
        assertEquals(List.of("2", "1", "2", "800.00", "500.00", "3", "2", "2", "1"), shown);
        pick(w, R.id.t1_tw_play, "吴店员");
        w.findViewById(R.id.t1_tw_btnok).performClick();
        shown.clear();
        for (int id : ids) shown.add(text(w, id));
        // Narrowed to 吴店员 there is one customer and the one 500.00 order with 200.00 paid. There
        // are also two follow-ups that cover both customers, and one plan that is not done.
        assertEquals(List.of("1", "1", "1", "500.00", "200.00", "2", "2", "1", "0"), shown);
    }

    @Test
    public void purchaseStatisticsShowEachProductOfTheType() throws Exception {
        statistics("2001");
        T6totalcons c = report(R.id.t6_btn_con, T6totalcons.class);
        pick(c, R.id.t1_tcs_ctype, "测试类");
        pick(c, R.id.t1_tcs_pro, "全部");
        String html = page(c, R.id.t1_tcs_btnok);
        // 测试仪 was bought by two customers: 3 + 2 = 5 units for 300 + 200 = 500.00. 测试片 was bought
        // by one customer, 6 units for 300.00. The total counts the two customers once.
        assertTrue(html.contains(tr("测试仪", "2", "5", "500.00") + tr("测试片", "1", "6", "300.00") + tr("合计", "2", "11", "800.00")));
        pick(c, R.id.t1_tcs_dis, "购买金额占比");
        // Shares are of the 800.00 total: 500 / 800 = 62.5% and 300 / 800 = 37.5%.
        assertTrue(page(c, R.id.t1_tcs_btnok).contains(tr("测试仪", "500.00", "62.5%") + tr("测试片", "300.00", "37.5%")));
    }

    @Test
    public void rankingOrdersStaffAndProductsByTheMeasure() throws Exception {
        statistics("2001");
        T6totalrule r = report(R.id.t6_btn_shop, T6totalrule.class);
        pick(r, R.id.t1_tr_dep, "二店");
        // Ranked by amount, highest first. The total row has an empty rank.
        assertTrue(page(r, R.id.t1_tr_btnok).contains(tr("1", "吴店员", "500.00", "62.5%") + tr("2", "周主管", "300.00", "37.5%")
                + tr("", "合计", "800.00", "100.0%")));
        pick(r, R.id.t1_tr_item, "产品");
        pick(r, R.id.t1_tr_dis, "购买数量");
        // By quantity 测试片 leads with 6 / 11 = 54.5%, ahead of 5 / 11 = 45.5%.
        assertTrue(page(r, R.id.t1_tr_btnok).contains(tr("1", "测试片", "6", "54.5%") + tr("2", "测试仪", "5", "45.5%")));
    }

    @Test
    public void productStatisticsGroupTheTypesSalesByOwner() throws Exception {
        statistics("2001");
        T6totalpro p = report(R.id.t6_btn_pro, T6totalpro.class);
        pick(p, R.id.t1_tcp_unit, "测试类");
        pick(p, R.id.t1_tcp_item, "负责人");
        pick(p, R.id.t1_tcp_dis, "购买金额占比");
        String html = page(p, R.id.t1_tcp_btnok);
        // In this fixture each customer's owner also made that customer's order, so 钱二's 500.00
        // lands on 吴店员 and 孙一's 300.00 on 周主管.
        assertTrue(html.contains(tr("吴店员", "500.00", "62.5%")) && html.contains(tr("周主管", "300.00", "37.5%")));
        assertTrue(html.contains(tr("合计", "800.00", "100.0%")));
    }

    @Test
    public void workCheckListsTheOrdersAndOpensOne() throws Exception {
        statistics("2001");
        T6totalchk k = report(R.id.t6_btn_work, T6totalchk.class);
        pick(k, R.id.t1_tk_depart, "二店");
        pick(k, R.id.t1_tk_citem, "新增购买记录");
        k.findViewById(R.id.t1_tk_btnok).performClick();
        assertEquals("今天（" + D + "至" + D + "）新增购买记录共2条", text(k, R.id.t1_tk_ms));
        assertEquals("产品", text(k, R.id.t1_tk_ltype));
        ListView lv = k.findViewById(R.id.t1_tk_tollv);
        // There is one row per order. T6O2's two lines are joined with 、 and their quantities
        // summed, 2 + 6 = 8.
        assertEquals(List.of("孙一|周主管|" + D + "|测试仪|3|300.00", "钱二|吴店员|" + D + "|测试仪、测试片|8|500.00"), rows(lv, R.id.t1_ltk_lname,
                R.id.t1_ltk_lplayer, R.id.t1_ltk_ldate, R.id.t1_ltk_ltype, R.id.t1_ltk_lvip, R.id.t1_ltk_lphoto));
        // Tapping the second row starts T2consdis and first stores that order's customer code,
        // name and order id in the application.
        lv.performItemClick(null, 1, 1);
        assertEquals(T2consdis.class.getName(), shadowOf(k).getNextStartedActivity().getComponent().getClassName());
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertEquals("KH00006002|钱二|T6O2", app.PGetKHBH() + "|" + app.PGetNAME() + "|" + app.PGetAID());
    }

    @Test
    public void customerStatisticsGroupTheDepartmentsCustomersByType() throws Exception {
        statistics("2001");
        T6totalcus c = report(R.id.t6_btn_cus, T6totalcus.class);
        pick(c, R.id.t1_tcu_unit, "二店");
        pick(c, R.id.t1_tcu_item, "客户类型");
        assertTrue(page(c, R.id.t1_tcu_btnok).contains(tr("会员", "1", "0", "300.00") + tr("普通客户", "1", "1", "500.00")
                + tr("合计", "2", "1", "800.00")));
    }

    @Test
    public void pickUpStatisticsShowWhatIsLeftToPickUp() throws Exception {
        statistics("2001");
        T6totalget g = report(R.id.t6_btn_get, T6totalget.class);
        pick(g, R.id.t1_tgt_ctype, "测试类");
        pick(g, R.id.t1_tgt_pro, "测试仪");
        pick(g, R.id.t1_tgt_uitem, "有欠款");
        String html = page(g, R.id.t1_tgt_btnok);
        // 有欠款 keeps only orders with money owed: T6O2 owes 500 - 200 = 300.00, while T6O1 is fully
        // paid.
        assertTrue(html.contains(tr("钱二", "吴店员", D, "测试仪", "2", "0", "0", "2", "300.00")));
        assertFalse(html.contains("孙一"));
        pick(g, R.id.t1_tgt_uitem, "全部");
        // 本月领取 keeps lines picked up this month. 孙一's line has got 1 dated today, leaving 3 - 1 =
        // 2, while 钱二's 测试仪 line has got 0 and no date.
        pick(g, R.id.t1_tgt_sel, "本月领取");
        html = page(g, R.id.t1_tgt_btnok);
        assertTrue(html.contains(tr("孙一", "周主管", D, "测试仪", "3", "0", "1", "2", "0.00")) && !html.contains("钱二"));
        pick(g, R.id.t1_tgt_sel, "本月未领取");
        html = page(g, R.id.t1_tgt_btnok);
        assertTrue(html.contains("钱二") && !html.contains("孙一"));
        pick(g, R.id.t1_tgt_pro, "全部");
        pick(g, R.id.t1_tgt_sel, "本月领取");
        // With every product allowed, 钱二's 测试片 line, all 6 of which were picked up today, passes
        // 本月领取 as well.
        html = page(g, R.id.t1_tgt_btnok);
        assertTrue(html.contains(tr("钱二", "吴店员", D, "测试片", "6", "0", "6", "0", "300.00")) && html.contains("孙一"));
    }

    @Test
    public void followUpStatisticsCountCustomersAndWhatTheyBought() throws Exception {
        statistics("2001");
        T6totalconlnk l = report(R.id.t6_btn_link, T6totalconlnk.class);
        pick(l, R.id.t1_tcl_unit, "二店");
        String html = page(l, R.id.t1_tcl_btnok);
        // Each staff member's row counts the customers they followed up and those customers'
        // purchases: 吴店员 followed up both (300 + 500), 周主管 only 孙一. The total counts the distinct
        // customers, which is 2.
        assertTrue(html.contains(tr("周主管", "1", "300.00")) && html.contains(tr("吴店员", "2", "800.00")));
        assertTrue(html.contains(tr("合计", "2", "800.00")));
        pick(l, R.id.t1_tcl_dis, "客户数量占比");
        html = page(l, R.id.t1_tcl_btnok);
        // Shares are of the two distinct customers, so 吴店员 reaches 100.0% and the column adds up
        // to more than 100%.
        assertTrue(html.contains(tr("周主管", "1", "50.0%")) && html.contains(tr("吴店员", "2", "100.0%")));
    }

    @Test
    public void eventStatisticsNeedAnEventAndCountItsCustomers() throws Exception {
        statistics("2001");
        T6totalact a = report(R.id.t6_btn_act, T6totalact.class);
        // With no event chosen, the button only shows a toast and the WebView never loads a URL.
        a.findViewById(R.id.t6_ac_btnok).performClick();
        assertEquals("没有选择活动", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        pick(a, R.id.t6_ac_dep, "二店");
        pick(a, R.id.t6_ac_hdbh, "测试活动");
        String html = page(a, R.id.t6_ac_btnok);
        assertTrue(html.contains("活动统计：测试活动"));
        assertTrue(html.contains(tr("周主管", "1", "1", "1", "2")) && html.contains(tr("吴店员", "1", "0", "0", "0")));
        assertTrue(html.contains(tr("合计", "2", "1", "1", "2")));
    }

    @Test
    public void eventReportListsThePeriodsEvents() throws Exception {
        statistics("2001");
        T6totalactadd a = report(R.id.t6_btn_add, T6totalactadd.class);
        pick(a, R.id.t6_aa_dep, "二店");
        assertTrue(page(a, R.id.t6_aa_btnok).contains(tr("测试活动", D + "至" + TODAY.plusDays(2), "进行中", "2", "2", "800.00")));
    }

    @Test
    public void scanSignInStatisticsCompareByDay() throws Exception {
        // This adds a scan for 钱二 marked 重复签到, giving three scan rows for the event.
        sql("INSERT INTO scan(dcode, devid, hdbh, khbh, stype, result) VALUES ('88886666', 'D01', 'T6H1', 'KH00006002', '到店服务', '重复签到')");
        statistics("2001");
        T6totalstype s = report(R.id.t6_btn_stype, T6totalstype.class);
        pick(s, R.id.t6_as_dep, "二店");
        pick(s, R.id.t6_as_cmp, "日期");
        pick(s, R.id.t6_as_hdbh, "测试活动");
        String html = page(s, R.id.t6_as_btnok);
        // Choosing 日期 puts UCMP=1 into the loaded page's query.
        assertTrue(shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl().contains("&UCMP=1&"));
        assertTrue(html.contains("<th>日期（按天）</th>") && html.contains(tr(D, "3", "2", "2")));
        pick(s, R.id.t6_as_cmp, "地区");
        assertTrue(page(s, R.id.t6_as_btnok).contains(tr("二店", "3", "2", "2")));
    }
}
