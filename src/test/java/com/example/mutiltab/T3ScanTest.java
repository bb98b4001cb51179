/*
 * Covers the two buttons on the events tab. t3_scanset opens the device list, where a device's row
 * menu leads to an editor that binds it to an event. t3_scaned opens the scan list, where the test
 * narrows by type, department, event and device, then deletes a scan, moves one to another event
 * and gives it that event's gift. Totals, rows and database values are checked after each step.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scan devices and the scanned customers, from the events tab's two buttons. */
@RunWith(RobolectricTestRunner.class)
public class T3ScanTest extends T3BaseTest {
    @Test
    public void aDeviceIsBoundToAnEvent() throws Exception {
        click(tab(), R.id.t3_scanset);
        T3scanset s = follow(host, T3scanset.class);
        assertEquals(2, count(s, R.id.t3_ss_cuslv));
        assertEquals("春季养生讲座", rowText(s, R.id.t3_ss_cuslv, 0, R.id.t3_lss_lhdbh));
        // Row 0's device is already bound to the first event, and row 1's device is unbound.
        assertEquals("无", rowText(s, R.id.t3_ss_cuslv, 1, R.id.t3_lss_lhdbh));
        choose(s, R.id.t3_ss_cuslv, 1, 0);
        T3scansetedt e = follow(s, T3scansetedt.class);
        assertEquals("D02", text(e, R.id.t3_sse_did));
        pick(e, R.id.t3_sse_hdbh, "新品体验日");
        click(e, R.id.t3_sse_ok);
        assertEquals("保存成功", toast());
        // Saving closes the editor, and the list shows the change only after t3_ss_fresh.
        assertTrue(e.isFinishing());
        click(s, R.id.t3_ss_fresh);
        assertEquals("合计：2", text(s, R.id.t3_ss_msg));
        assertEquals("新品体验日", rowText(s, R.id.t3_ss_cuslv, 1, R.id.t3_lss_lhdbh));
    }

    @Test
    public void scansAreFilteredDeletedMovedAndGiftedFor() throws Exception {
        click(tab(), R.id.t3_scaned);
        T6totalscanlist l = follow(host, T6totalscanlist.class);
        assertEquals("合计：3", text(l, R.id.t3_sl_msg));
        pick(l, R.id.t3_sl_time, "微信沟通");
        click(l, R.id.t3_sl_fresh);
        assertEquals("合计：1", text(l, R.id.t3_sl_msg));
        // Spinners keep their selection across refreshes, so each filter is reset to 全部 before the
        // next one is set.
        pick(l, R.id.t3_sl_time, "全部");
        pick(l, R.id.t3_sl_depart, "门店");
        click(l, R.id.t3_sl_fresh);
        assertEquals("合计：2", text(l, R.id.t3_sl_msg));
        assertEquals("陈明", rowText(l, R.id.t3_sl_cuslv, 0, R.id.t3_lsl_lname));
        pick(l, R.id.t3_sl_depart, "全部");
        pick(l, R.id.t3_sl_hdbh, "春季养生讲座");
        pick(l, R.id.t3_sl_devid, "前台扫码枪");
        click(l, R.id.t3_sl_fresh);
        // Event and device filters together still leave two scans.
        assertEquals("合计：2", text(l, R.id.t3_sl_msg));
        assertEquals("孙强", rowText(l, R.id.t3_sl_cuslv, 0, R.id.t3_lsl_lname));
        assertEquals("微信沟通", rowText(l, R.id.t3_sl_cuslv, 0, R.id.t3_lsl_ltype));
        // the row menu: the customer, and deleting the scan
        choose(l, R.id.t3_sl_cuslv, 0, 0);
        follow(l, T2basedis.class);
        // Opening the customer from the row menu leaves the app's PGetKHBH value at that row's
        // customer.
        assertEquals("KH00000004", app.PGetKHBH());
        choose(l, R.id.t3_sl_cuslv, 0, 1);
        // Deleting through the row menu updates the total at once, without a refresh.
        assertEquals("合计：1", text(l, R.id.t3_sl_msg));
        // db returns null because no scan row is left for that customer.
        assertEquals(null, db("SELECT sid FROM scan WHERE khbh='KH00000004'"));
        // KH00000001's scan moves to the next event
        tick(l, R.id.t3_sl_cuslv, 0, R.id.t3_lsl_lsel);
        click(l, R.id.t3_sl_update);
        T6totalscanlistedt e = follow(l, T6totalscanlistedt.class);
        pick(e, R.id.t3_sle_hdbh, "新品体验日");
        click(e, R.id.t3_sle_ok);
        assertEquals("保存成功", toast());
        // The scan with sid 2 is the one just moved, and it now carries HD002.
        assertEquals("HD002", db("SELECT hdbh FROM scan WHERE sid=2"));
        // and is given that event's gift
        pick(l, R.id.t3_sl_hdbh, "全部");
        pick(l, R.id.t3_sl_devid, "全部");
        click(l, R.id.t3_sl_fresh);
        // With the filters reset, the moved scan is row 1 and shows its new event.
        assertEquals("新品体验日", rowText(l, R.id.t3_sl_cuslv, 1, R.id.t3_lsl_lhdbh));
        tick(l, R.id.t3_sl_cuslv, 1, R.id.t3_lsl_lsel);
        click(l, R.id.t3_sl_zpro);
        // peek leaves the intent queued, so follow can still take it and open the screen.
        Intent i = org.robolectric.Shadows.shadowOf(l).peekNextStartedActivity();
        assertEquals("2", i.getStringExtra("MEIS"));
        T6totalscanlistzpro z = follow(l, T6totalscanlistzpro.class);
        // The gift spinner lists two entries for this event.
        assertEquals(2, ((android.widget.Spinner) z.findViewById(R.id.t3_slz_zpro)).getCount());
        pick(z, R.id.t3_slz_zpro, "体验装");
        click(z, R.id.t3_slz_ok);
        assertEquals("保存成功", toast());
        click(l, R.id.t3_sl_fresh);
        assertEquals("体验装", rowText(l, R.id.t3_sl_cuslv, 1, R.id.t3_lsl_lzpro));
        // The gift record is stored under the scan's new event, not its old one.
        assertEquals("KH00000001", db("SELECT khbh FROM gift_rec WHERE hdbh='HD002' AND gift='体验装'"));
    }
}
