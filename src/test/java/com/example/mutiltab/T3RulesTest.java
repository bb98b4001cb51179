/*
 * Checks what the events screens refuse or restrict: menus and buttons gated by the signed-in
 * staff member's rights, edits and gifts with missing or inconsistent input, and the month filter
 * computed from the current date. hasOnly compares a whole menu, so a hidden item that shows up
 * fails the test just as a missing one does. Rights are changed by rewriting the staff row in the
 * database and signing in again before the tab is reopened. Event dates are written relative to
 * LocalDate.now(), so the month test holds on any day it runs.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.PreparedStatement;
import java.time.LocalDate;

/** The rules the events screens rest on: permission gates, refusals of incomplete input, computed filters. */
@RunWith(RobolectricTestRunner.class)
public class T3RulesTest extends T3BaseTest {
    /**
     * Checking the size and the presence of each id means the menu holds exactly these items, as
     * long as the ids passed are distinct.
     */
    private static void hasOnly(Menu m, int... ids) {
        assertEquals(ids.length, m.size());
        for (int id : ids) assertNotNull("item " + id, m.findItem(id));
    }

    @Test
    public void staffWithoutEventRightsGetOnlyTheOpenItems() throws Exception {
        // Staff member 1002 is signed in over the session that up() began for 1001.
        StandIn.signIn("1002");
        Activity a = tab();
        // Without event rights, only items 3, 5 and 7 appear; MENU maps these to T3qrcode,
        // T3actzprolist and T3acttime.
        hasOnly(longPress(a, R.id.t3_listview, 0), 3, 5, 7);
        click(a, R.id.t3_scanset);
        assertEquals("没有扫描设置权限", toast());
        click(a, R.id.t3_scaned);
        assertEquals("没有操作扫码客户权限", toast());
        // Neither refused button started a screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // 赠品发放记录 is open to all, deleting from it is not
        Activity l = menu(0, 5);
        click(l, R.id.t3_azl_lsel);
        click(l, R.id.t3_azl_ok);
        assertEquals("没有赠品记录删除权限", toast());
        // Both gift records are still there after the refused delete.
        assertEquals("2", db("SELECT COUNT(*) FROM gift_rec"));
        // with only the scan list's right (30): no deleting (31), moving or gifting (32)
        StandIn.server.db.createStatement().execute("UPDATE staff SET con=REPEAT('0', 30) || '1' || REPEAT('0', 8) WHERE uid='1002'");
        // Signing in again after the update lets the tab opened next see the rewritten rights.
        StandIn.signIn("1002");
        click(tab(), R.id.t3_scaned);
        T6totalscanlist s = follow(host, T6totalscanlist.class);
        // The scan row menu offers only item 0, so there is no delete item.
        hasOnly(longPress(s, R.id.t3_sl_cuslv, 0), 0);
        click(s, R.id.t3_sl_lsel);
        click(s, R.id.t3_sl_update);
        assertEquals("没有操作扫码客户权限", toast());
        click(s, R.id.t3_sl_zpro);
        assertEquals("没有操作扫码客户权限", toast());
        assertNull(shadowOf(s).getNextStartedActivity());
        // a manager has every item
        StandIn.signIn("1001");
        // tab() rebuilds Mymain, so the menu reflects the manager's sign-in.
        hasOnly(longPress(tab(), R.id.t3_listview, 0), 0, 1, 2, 3, 4, 5, 6, 7);
    }

    @Test
    public void listKeepsTheEventsThatOverlapTheMonthChosen() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // HD003 in last month only, HD001 from last month's last day into this month, HD002 next month
        Object[][] dates = {{first.minusMonths(1), first.minusDays(1), "HD003"}, {first.minusDays(1), first, "HD001"},
                {first.plusMonths(1), first.plusMonths(1).plusDays(2), "HD002"}};
        for (Object[] d : dates)
            try (PreparedStatement ps = StandIn.server.db.prepareStatement("UPDATE activity SET start_date=?, end_date=? WHERE hdbh=?")) {
                // Each row of dates holds start, end and event in the order of the UPDATE's
                // parameters.
                for (int i = 0; i < 3; i++) ps.setObject(i + 1, d[i]);
                ps.executeUpdate();
            }
        Activity a = tab();
        pick(a, R.id.t3_hsta, "全部");
        // With first as the 1st of this month: 本月 holds only HD001 (1); 上月 holds HD003 and HD001,
        // which ends on last month's last day (2); 下月 holds HD002 (1); 全部 holds all three.
        String[] months = {"全部", "本月", "上月", "下月"}, totals = {"3", "1", "2", "1"};
        for (int i = 0; i < months.length; i++) {
            pick(a, R.id.t3_date, months[i]);
            click(a, R.id.t3_refresh);
            assertEquals(months[i], "合计：" + totals[i], text(a, R.id.t3_msg));
        }
        // With 下月 still selected, the single row is HD002's event.
        assertEquals("新品体验日", rowText(a, R.id.t3_listview, 0, R.id.t3_lp_lname));
    }

    @Test
    public void editRefusesAnEmptyNameAndAnEndBeforeTheStart() throws Exception {
        tab();
        Activity e = menu(0, 0);
        // A name that is a single space counts as empty.
        type(e, R.id.t3_ae_name, " ");
        click(e, R.id.t3_ae_ok);
        assertEquals("输入错误", toast());
        type(e, R.id.t3_ae_name, "新名称");
        type(e, R.id.t3_ae_start, "2026-9-30");
        type(e, R.id.t3_ae_end, "2026-9-1");
        click(e, R.id.t3_ae_ok);
        // An end before the start is refused: the screen stays open and not even the new name is
        // saved.
        assertEquals("执行出错", toast());
        assertFalse(e.isFinishing());
        assertEquals("春季养生讲座", db("SELECT name FROM activity WHERE hdbh='HD001'"));
    }

    @Test
    public void giftingNeedsAGiftAndCustomersAndCountsDaysInARow() throws Exception {
        tab();
        Activity g = menu(0, 4);
        tick(g, R.id.t3_az_cuslv, 0, R.id.t3_lcus_cb);
        type(g, R.id.t3_az_num, "1");
        click(g, R.id.t3_az_ok);
        // A ticked customer and a quantity without a chosen gift are refused.
        assertEquals("赠品输入错误", toast());
        // KH00000001 came yesterday and today, the others only today
        pick(g, R.id.t3_az_ds, "连续2天参与");
        click(g, R.id.t3_az_fresh);
        assertEquals(1, count(g, R.id.t3_az_cuslv));
        assertEquals("王芳", rowText(g, R.id.t3_az_cuslv, 0, R.id.t3_lcus_lname));
        pick(g, R.id.t3_az_ds, "连续3天参与");
        // No one came three days in a row, so the list is empty.
        click(g, R.id.t3_az_fresh);
        // an empty list, all ticked: nothing to give to
        click(g, R.id.t3_az_lsel);
        pick(g, R.id.t3_az_zpro, "保温杯");
        click(g, R.id.t3_az_ok);
        assertEquals("执行出错", toast());
        // Giving a gift to an empty selection fails and adds no record to the two already stored.
        assertEquals("2", db("SELECT COUNT(*) FROM gift_rec"));
        // documented records are not deleted
        Activity l = menu(0, 5);
        tick(l, R.id.t3_azl_cuslv, 1, R.id.t3_lazl_cb);
        click(l, R.id.t3_azl_ok);
        // Ticking only the documented record counts as no selection at all.
        assertEquals("未选择客户", toast());
    }

    @Test
    public void screensRefuseIncompleteInput() throws Exception {
        Activity a = tab();
        Activity c = menu(0, 1);
        click(c, R.id.t3_aca_ok);
        // Saving before any card was collected is refused.
        assertEquals("无采集会员卡", toast());
        c = menu(0, 2);
        click(c, R.id.t3_ac_ok);
        assertEquals("未选择客户", toast());
        tick(c, R.id.t3_ac_cuslv, 0, R.id.t3_lcus_cb);
        click(c, R.id.t3_ac_act);
        // A ticked customer without a chosen event is still refused.
        assertEquals("未选择活动或客户", toast());
        click(a, R.id.t3_scanset);
        T3scanset s = follow(a, T3scanset.class);
        choose(s, R.id.t3_ss_cuslv, 0, 0);
        T3scansetedt e = follow(s, T3scansetedt.class);
        click(e, R.id.t3_sse_ok);
        // The device editor will not save until an event is chosen.
        assertEquals("请选择活动", toast());
        // a scan with no event can't be given an event's gift
        click(a, R.id.t3_scaned);
        T6totalscanlist l = follow(a, T6totalscanlist.class);
        assertEquals("无", rowText(l, R.id.t3_sl_cuslv, 1, R.id.t3_lsl_lhdbh));
        tick(l, R.id.t3_sl_cuslv, 1, R.id.t3_lsl_lsel);
        click(l, R.id.t3_sl_zpro);
        // Row 1's scan has no event, so gifting to it is refused and no gift screen starts.
        assertEquals("没有选择客户", toast());
        assertNull(shadowOf(l).getNextStartedActivity());
    }
}
