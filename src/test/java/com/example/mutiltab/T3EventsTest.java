/*
 * Checks the events tab of Mymain: the status filter on its list, the page a tapped row opens, and
 * the screens its long-press menu reaches for editing, the QR code, binding devices and the scan
 * state. Each test starts from tab(). Screens are reached through menu() or follow() and checked
 * by their text fields, by list rows, or by the HTML their web view holds, read with page().
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events tab's list, one event's page, editing it, its QR page, binding the scan devices to it and its scan state. */
@RunWith(RobolectricTestRunner.class)
public class T3EventsTest extends T3BaseTest {
    @Test
    public void listShowsRunningEventsThenAllAfterRefresh() {
        Activity a = tab();
        // Before any refresh, only running events are listed, so one of the three shows.
        assertEquals("合计：1", text(a, R.id.t3_msg));
        assertEquals("春季养生讲座", rowText(a, R.id.t3_listview, 0, R.id.t3_lp_lname));
        assertEquals("进行中", rowText(a, R.id.t3_listview, 0, R.id.t3_lp_lhsta));
        pick(a, R.id.t3_hsta, "全部");
        click(a, R.id.t3_refresh);
        // Refresh applies the spinner's value, and with 全部 all three events are listed.
        assertEquals("合计：3", text(a, R.id.t3_msg));
        assertEquals("新品体验日", rowText(a, R.id.t3_listview, 0, R.id.t3_lp_lname));
        assertEquals("已结束", rowText(a, R.id.t3_listview, 2, R.id.t3_lp_lhsta));
        pick(a, R.id.t3_hsta, "准备中");
        click(a, R.id.t3_refresh);
        assertEquals("合计：1", text(a, R.id.t3_msg));
    }

    @Test
    public void tapOpensTheEventsPage() {
        Activity a = tab();
        tap(a, R.id.t3_listview, 0);
        T3actdis dis = follow(a, T3actdis.class);
        assertEquals("HD001", text(dis, R.id.t3_ad_khbh));
        String page = page(dis, R.id.webview);
        assertTrue(page, page.contains("春季养生讲座") && page.contains("参与顾客：3 人") && page.contains("赠品发放：3 件"));
    }

    @Test
    public void editedEventShowsInTheList() throws Exception {
        Activity a = tab();
        Activity e = menu(0, 0);
        assertEquals("春季养生讲座_HD001", text(e, R.id.t3_ae_khbh));
        assertEquals("春季养生讲座", text(e, R.id.t3_ae_name));
        // The end field must show the stored value exactly as the database returns it.
        assertEquals(db("SELECT end_date FROM activity WHERE hdbh='HD001'"), text(e, R.id.t3_ae_end));
        type(e, R.id.t3_ae_name, "秋季养生讲座");
        type(e, R.id.t3_ae_start, "2026-9-1");
        // The month and day are typed without padding, and the stored and listed dates come back
        // zero-padded.
        type(e, R.id.t3_ae_end, "2026-9-30");
        pick(e, R.id.t3_ae_type, "体验");
        pick(e, R.id.t3_ae_hsta, "准备中");
        type(e, R.id.t3_ae_ms, "改期");
        click(e, R.id.t3_ae_ok);
        assertEquals("保存成功", toast());
        assertTrue(e.isFinishing());
        assertEquals("2026-09-30", db("SELECT end_date FROM activity WHERE hdbh='HD001'"));
        pick(a, R.id.t3_hsta, "准备中");
        click(a, R.id.t3_refresh);
        // The edited event now matches 准备中 along with the one already in that state, so the total
        // is 2 and the edited event lists second.
        assertEquals("合计：2", text(a, R.id.t3_msg));
        assertEquals("秋季养生讲座", rowText(a, R.id.t3_listview, 1, R.id.t3_lp_lname));
        assertEquals("2026-09-01", rowText(a, R.id.t3_listview, 1, R.id.t3_lp_ldate));
        assertEquals("体验", rowText(a, R.id.t3_listview, 1, R.id.t3_lp_lsmod));
    }

    @Test
    public void qrPageShowsTheEventsSignInCode() throws Exception {
        tab();
        Activity q = menu(0, 3);
        String page = page(q, R.id.webview);
        assertTrue(page, page.contains("春季养生讲座") && page.contains("签到码：88886666-HD001"));
        // T2FileJobsTest.qr reads the code back from the page's image, so the encoded content is
        // checked as well as the visible text.
        assertEquals("HD$88886666$HD001", T2FileJobsTest.qr(page));
    }

    @Test
    public void allDevicesAreBoundToAnEventFromTheMenu() throws Exception {
        Activity a = tab();
        pick(a, R.id.t3_hsta, "准备中");
        click(a, R.id.t3_refresh);
        // MENU[6] is null because item 6 binds the devices in place and starts no screen, so the
        // item is picked directly instead of through menu(); after the 准备中 filter, row 0 is
        // HD002's event.
        a.onContextItemSelected(longPress(a, R.id.t3_listview, 0).findItem(6));
        assertEquals("对应成功", toast());
        // Two scan_dev rows now point at HD002.
        assertEquals("2", db("SELECT COUNT(*) FROM scan_dev WHERE hdbh='HD002'"));
    }

    @Test
    public void scanStateShowsBoundDevicesAndScansByDay() throws Exception {
        tab();
        Activity t = menu(0, 7);
        assertEquals("春季养生讲座_HD001", text(t, R.id.t3_at_khbh));
        String page = page(t, R.id.webview);
        // The day label is built by the database's CAST of CURRENT_DATE, so the expected text does
        // not rest on the JVM's own date formatting.
        assertTrue(page, page.contains("前台扫码枪（D01）") && page.contains("扫码合计：3 次，2 人")
                && page.contains(db("SELECT CAST(CURRENT_DATE AS VARCHAR)") + "：扫码 2 次，2 人"));
    }
}
