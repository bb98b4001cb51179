package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

/** The rules the statistics rest on: the CON gates of the buttons, the periods, the groupings and shares, and
 *  whose records the work check lists. */
@RunWith(RobolectricTestRunner.class)
public class T6RulesTest extends T6Base {
    private static final int[] BUTTONS = {R.id.t6_btn_mon, R.id.t6_btn_total, R.id.t6_btn_con, R.id.t6_btn_shop, R.id.t6_btn_pro,
            R.id.t6_btn_work, R.id.t6_btn_cus, R.id.t6_btn_get, R.id.t6_btn_link, R.id.t6_btn_act, R.id.t6_btn_add, R.id.t6_btn_stype};
    private static final Class<?>[] SCREENS = {T6mon.class, T6totalwork.class, T6totalcons.class, T6totalrule.class, T6totalpro.class,
            T6totalchk.class, T6totalcus.class, T6totalget.class, T6totalconlnk.class, T6totalact.class, T6totalactadd.class, T6totalstype.class};
    /** The CON position each button needs (-1 none), and the toast when it is missing. */
    private static final int[] GATES = {20, 18, 20, 20, 20, 19, 20, 20, 20, -1, -1, -1};

    @Test
    public void buttonsOpenTheirReportsOnlyWithTheirConPosition() throws Exception {
        statistics("1002");  // 李店员: positions 18, 19 and 20 are 0
        for (int allowed : new int[]{-2, 18, 19, 20}) {
            char[] con = "0".repeat(39).toCharArray();
            if (allowed >= 0) con[allowed] = '1';
            sql("UPDATE staff SET con=? WHERE uid='1002'", allowed == -2 ? "000100000000000000000000000000000000000" : new String(con));
            StandIn.signIn("1002");
            for (int i = 0; i < BUTTONS.length; i++) {
                ShadowToast.reset();
                main.findViewById(BUTTONS[i]).performClick();
                Intent next = shadowOf(main).getNextStartedActivity();
                if (GATES[i] < 0 || GATES[i] == allowed) {
                    assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
                    assertNull(ShadowToast.getTextOfLatestToast());
                } else {
                    assertNull(SCREENS[i].getSimpleName(), next);
                    assertEquals(GATES[i] == 18 ? "没有工作汇总统计权限" : GATES[i] == 19 ? "没有工作检查统计权限" : "没有客户统计权限",
                            ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    @Test
    public void periodsAreCalendarDaysWeeksFromMondayMonthsQuartersAndYears() throws Exception {
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY), month = TODAY.withDayOfMonth(1);
        LocalDate quarter = month.withMonth((TODAY.getMonthValue() - 1) / 3 * 3 + 1);
        // one new customer each, on the last day before this week, month, quarter and year
        LocalDate[] days = {monday.minusDays(1), month.minusDays(1), quarter.minusDays(1), TODAY.withDayOfYear(1).minusDays(1)};
        for (int i = 0; i < days.length; i++) {
            staff("300" + i, "员工" + i);
            customer("KH0000630" + i, "客户" + i, "300" + i, "普通客户", "无", days[i]);
        }
        statistics("2001");
        T6totalwork w = report(R.id.t6_btn_total, T6totalwork.class);
        pick(w, R.id.t1_tw_depart, "二店");
        // 今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度: where a customer added today, and each of the others, is counted
        String[] who = {"周主管", "员工0", "员工1", "员工2", "员工3"};
        String[] expected = {"110101010", "001000000", "000010000", "000000100", "000000001"};
        for (int s = 0; s < who.length; s++) {
            pick(w, R.id.t1_tw_play, who[s]);
            StringBuilder got = new StringBuilder();
            for (int p = 0; p < 9; p++) {
                ((android.widget.Spinner) w.findViewById(R.id.t1_tw_date)).setSelection(p);
                w.findViewById(R.id.t1_tw_btnok).performClick();
                got.append(text(w, R.id.t1_tw_cnbase));
            }
            // the period before the designed one may hold the day too (e.g. the last day of last month in this quarter)
            for (int p = 0; p < 9; p++)
                if (expected[s].charAt(p) == '1' || s == 0 || p == expected[s].indexOf('1') - 1)
                    assertEquals(who[s] + " " + p, expected[s].charAt(p), got.charAt(p));
        }
        // the sign-in monitor's list puts 昨日 second: a sign-in yesterday counts there, not today
        sql("INSERT INTO sign_in(dcode, uid, stime, addr) VALUES ('88886666', '2002', DATEADD('HOUR', -12, CAST(CURRENT_DATE AS TIMESTAMP)), '二店')");
        main.findViewById(R.id.mymain_tab5).performClick();
        T6mon m = report(R.id.t6_btn_mon, T6mon.class);
        pick(m, R.id.t1_ts_depart, "二店");
        pick(m, R.id.t1_ts_date, "昨日");
        m.findViewById(R.id.t1_ts_btnok).performClick();
        assertEquals(List.of("周主管|0", "吴店员|1", "员工0|0", "员工1|0", "员工2|0", "员工3|0"),
                T6ReportsTest.rows((ListView) m.findViewById(R.id.t1_ts_tollv), R.id.t1_lts_lplay, R.id.t1_lts_lsign));
    }

    @Test
    public void groupingsAndSharesOfLastYearsPurchases() throws Exception {
        int y = TODAY.getYear() - 1;
        order("T6O3", "KH00006001", "2001", LocalDate.of(y, 1, 15), 100, 100);
        line("T6O3", "T6P1", "测试仪", 1, 100, 0);
        order("T6O4", "KH00006002", "2002", LocalDate.of(y, 12, 31), 200, 0);
        line("T6O4", "T6P2", "测试片", 4, 200, 0);
        order("T6O5", "KH00006001", "2001", LocalDate.of(y, 12, 30), 60, 60);
        line("T6O5", "T6P2", "测试片", 1, 60, 0);
        statistics("2001");
        T6totalpro p = report(R.id.t6_btn_pro, T6totalpro.class);
        pick(p, R.id.t1_tcp_date, "上年度");
        pick(p, R.id.t1_tcp_unit, "测试类");
        // 全部: customers, orders, quantity, amount; a customer who bought in two groups counts once in the total
        String[][] groups = {
            {"地区", tr("二店", "2", "3", "6", "360.00")},
            {"负责人", tr("吴店员", "1", "1", "4", "200.00") + tr("周主管", "1", "2", "2", "160.00")},
            {"客户类型", tr("会员", "1", "2", "2", "160.00") + tr("普通客户", "1", "1", "4", "200.00")},
            {"会员级别", tr("无", "1", "1", "4", "200.00") + tr("金卡", "1", "2", "2", "160.00")},
            {"月份", tr(y + "-01", "1", "1", "1", "100.00") + tr(y + "-12", "2", "2", "5", "260.00")},
            {"季度", tr(y + "年第1季度", "1", "1", "1", "100.00") + tr(y + "年第4季度", "2", "2", "5", "260.00")},
            {"年份", tr(y + "年", "2", "3", "6", "360.00")}};
        for (String[] g : groups) {
            pick(p, R.id.t1_tcp_item, g[0]);
            String html = page(p, R.id.t1_tcp_btnok);
            assertTrue(g[0] + html, html.contains("<th>" + g[0] + "</th>") && html.contains(g[1] + tr("合计", "2", "3", "6", "360.00")));
        }
        // shares are of the total: customers of a month may add up to more than 100%, amounts to 100%
        pick(p, R.id.t1_tcp_item, "月份");
        pick(p, R.id.t1_tcp_dis, "客户数量占比");
        assertTrue(page(p, R.id.t1_tcp_btnok).contains(tr(y + "-01", "1", "50.0%") + tr(y + "-12", "2", "100.0%") + tr("合计", "2", "100.0%")));
        pick(p, R.id.t1_tcp_dis, "购买金额占比");
        assertTrue(page(p, R.id.t1_tcp_btnok).contains(tr(y + "-01", "100.00", "27.8%") + tr(y + "-12", "260.00", "72.2%")));
        pick(p, R.id.t1_tcp_dis, "购买数量");
        assertTrue(page(p, R.id.t1_tcp_btnok).contains(tr(y + "-01", "1") + tr(y + "-12", "5") + tr("合计", "6")));
    }

    @Test
    public void workCheckListsByOwnerOrByWhoMadeTheRecord() throws Exception {
        statistics("2001");
        T6totalchk k = report(R.id.t6_btn_work, T6totalchk.class);
        pick(k, R.id.t1_tk_depart, "二店");
        pick(k, R.id.t1_tk_player, "吴店员");
        pick(k, R.id.t1_tk_citem, "新增服务记录");
        ListView lv = k.findViewById(R.id.t1_tk_tollv);
        int[] cols = {R.id.t1_ltk_lname, R.id.t1_ltk_lplayer, R.id.t1_ltk_ltype, R.id.t1_ltk_lvip};
        // 负责人: the follow-ups of 吴店员's customers; 服务人: the follow-ups 吴店员 made
        k.findViewById(R.id.t1_tk_btnok).performClick();
        assertEquals(List.of("钱二|吴店员|电话回访|吴店员"), T6ReportsTest.rows(lv, cols));
        assertEquals("跟踪人", text(k, R.id.t1_tk_lvip));
        pick(k, R.id.t1_tk_pitem, "服务人");
        k.findViewById(R.id.t1_tk_btnok).performClick();
        assertEquals(List.of("孙一|周主管|上门拜访|吴店员", "钱二|吴店员|电话回访|吴店员"), T6ReportsTest.rows(lv, cols));
        // the whole department, sorted by staff member: 周主管's follow-up first
        pick(k, R.id.t1_tk_player, "全部");
        ((android.widget.CheckBox) k.findViewById(R.id.t1_tk_cpx)).setChecked(true);
        k.findViewById(R.id.t1_tk_btnok).performClick();
        assertEquals(List.of("孙一|周主管|电话回访|周主管", "孙一|周主管|上门拜访|吴店员", "钱二|吴店员|电话回访|吴店员"),
                T6ReportsTest.rows(lv, cols));
        // nothing of the kind in the period: the placeholder row, and a tap on it opens nothing
        pick(k, R.id.t1_tk_citem, "客户意向");
        k.findViewById(R.id.t1_tk_btnok).performClick();
        assertEquals("今天（" + TODAY + "至" + TODAY + "）客户意向共0条", text(k, R.id.t1_tk_ms));
        lv.performItemClick(null, 0, 0);
        assertNull(shadowOf(k).getNextStartedActivity());
    }

    @Test
    public void pickUpReportClosesWhenTheServerIsDown() throws Exception {
        statistics("2001");
        app().PSetUrl("127.0.0.1:1");
        T6totalget g = report(R.id.t6_btn_get, T6totalget.class);
        assertEquals("页面初始化错误，请返回重试", toast());
        assertTrue(g.isFinishing());
    }
}
