/*
 * Drives the home tab and the screens it opens as signed-in users, then reads the server's tables
 * directly to check what was written or left alone. The first test signs in as 1002 and checks
 * that the home counts reflect that user's customer, that the sales figure rows stay hidden, and
 * that the public pool and use editing are refused. Other tests cover lapsed use reminders turned
 * into plans, settings refusing bad input, a blank task reply, and a pool claim that fails once
 * the customer has an owner.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

/** The rules the home tab's screens rest on: whose data counts, the permission gates, the reminder windows and refusals. */
public class T1HomeRulesTest extends T1HomeBaseTest {
    @Test
    public void anotherStaffMemberCountsOwnDataAndSeesNoSalesFigures() throws Exception {
        Mymain main = home("1002");
        // 赵丽 (KH00000003) is 李店员's: two left of 钙片, ending in two days; her birthday was 100 days ago
        assertEquals("0|1|0|1|0", text(main, R.id.t1_al_m1) + "|" + text(main, R.id.t1_al_m2) + "|" + text(main, R.id.t1_al_m3)
                + "|" + text(main, R.id.t1_al_m7) + "|" + text(main, R.id.t1_al_m5));
        // The third and fourth message rows, both label and value, stay invisible for this user
        // while the first value stays visible; this is how the test sees that sales figures are
        // withheld.
        for (int id : new int[]{R.id.t1_msg_m3text, R.id.t1_msg_m3val, R.id.t1_msg_m4text, R.id.t1_msg_m4val}) {
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.t1_msg_m1val).getVisibility());
        // Lacking the public-file permission, the button gives its toast, and the null
        // next-started activity proves no pool screen opened.
        click(main, R.id.t1_btn_pub);
        assertEquals("没有公共档案权限", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.t1_btn_use);
        T5use use = follow(main, T5use.class);
        // The use list totals one record, the one of this user's customer. Tapping it is gated
        // separately by the edit-use permission, so the tap opens nothing either.
        assertEquals("合计：1", text(use, R.id.t5_msg));
        tap(list(use, R.id.t5_listview), 0);
        assertEquals("没有修改使用信息权限", toast());
        assertNull(shadowOf(use).getNextStartedActivity());
    }

    @Test
    public void lapsedRemindersListedApartAndTurnedIntoPlans() throws Exception {
        // The end date is 40 days back, past the 30-day cut-off the later SELECT uses to find
        // lapsed records, so this row counts as lapsed.
        sql("INSERT INTO use_rec(dcode, khbh, pid, qty, end_date) VALUES('88886666', 'KH00000001', 'P102', 5, DATEADD('DAY', -40, CURRENT_DATE))");
        Mymain main = home("1001");
        assertEquals("1|1", text(main, R.id.t1_al_m8) + "|" + text(main, R.id.t1_al_m6));
        click(main, R.id.t1_al_m8);
        T1altcus alt = follow(main, T1altcus.class);
        assertEquals("使用管理已到期顾客|合计：1", text(alt, R.id.t1_ac_msg) + "|" + text(alt, R.id.t1_ac_mnum));
        Spinner dsel = alt.findViewById(R.id.t1_ac_dsel);
        String[] expect = {"合计：1", "合计：2"};
        // Positions 1 and 2 of the date spinner widen the window. Refreshing shows 1 row, then 2,
        // so the list holds two customers when the box below is ticked.
        for (int i = 1; i <= 2; i++) {
            dsel.setSelection(i);
            click(alt, R.id.t1_ac_btnre);
            assertEquals(expect[i - 1], text(alt, R.id.t1_ac_mnum));
        }
        ListView lv = list(alt, R.id.t1_ac_cuslv);
        // Rows read id$KHBH$name$...; the first row's id is the one lapsed use_rec row found with
        // the same 30-day cut-off.
        assertTrue(row(lv, 0).startsWith(one("SELECT id FROM use_rec WHERE end_date < DATEADD('DAY', -30, CURRENT_DATE)") + "$KH00000001$王芳$"));

        // With no row ticked the confirm button fails with the error toast rather than doing
        // nothing.
        click(alt, R.id.t1_ac_btnok);  // nothing ticked
        assertEquals("执行出错", toast());
        ((CheckBox) alt.findViewById(R.id.t1_ac_lsel)).setChecked(true);
        // The single check box ticks both listed rows, so saving writes two plans typed '使用已到期'
        // for today under user 1001.
        click(alt, R.id.t1_ac_btnpl);
        assertEquals("保存成功", toast());
        assertEquals("2", one("SELECT COUNT(*) FROM plan WHERE ptype='使用已到期' AND pdate=CURRENT_DATE AND uid='1001'"));
        // The newest plan's id goes through PSetAID before the editor opens, and the editor's type
        // spinner then shows the type the reminder screen wrote.
        app.PSetAID(one("SELECT MAX(id) FROM plan"));
        T4planedit edit = StandIn.open(T4planedit.class, new Intent(app, T4planedit.class));
        assertEquals("使用已到期", ((Spinner) edit.findViewById(R.id.t4_pe_type)).getSelectedItem());
        // Once plans exist the lapsed list empties, and the home figures move from 1|1 to 0|3: m8
        // drops to zero and m6 rises by the two new plans.
        click(alt, R.id.t1_ac_btnre);
        assertEquals("合计：0", text(alt, R.id.t1_ac_mnum));
        click(main, R.id.t1_al_fresh);
        assertEquals("0|3", text(main, R.id.t1_al_m8) + "|" + text(main, R.id.t1_al_m6));
    }

    @Test
    public void settingsRefuseBadInput() throws Exception {
        Mymain main = home("1001");
        click(main, R.id.t1_btn_set);
        T1setup set = follow(main, T1setup.class);
        // An empty value and a non-digit character both get the same toast, and alt_set stays
        // empty, so neither save reached the table.
        for (String bad : new String[]{"", "七"}) {
            type(set, R.id.t1_su_use, bad);
            click(set, R.id.t1_su_ok);
            assertEquals("输入错误", toast());
        }
        assertEquals("0", one("SELECT COUNT(*) FROM alt_set"));
    }

    @Test
    public void emptyRepliesAndClaimsAreRefused() throws Exception {
        Mymain main = home("1001");
        click(main, R.id.t1_al_m5);
        T1altwork work = follow(main, T1altwork.class);
        tap(list(work, R.id.t1_aw_cuslv), 0);
        T1workdis dis = follow(work, T1workdis.class);
        // A reply made of a space, a comma, the $ separator and a space counts as empty: the toast
        // appears and the task's done flag stays FALSE.
        type(dis, R.id.t1_awe_zms, " ,$ ");
        click(dis, R.id.t1_awe_btnok);
        assertEquals("输入错误", toast());
        assertEquals("FALSE", one("SELECT done FROM task"));

        click(main, R.id.t1_btn_pub);
        T2basepub pub = follow(main, T2basepub.class);
        click(pub, R.id.t2_bpu_link);  // nothing ticked
        assertEquals("执行出错", toast());
        // The owner is set after the pool list has loaded, so the row still shows and can be
        // ticked; the claim then fails and the owner stays 1002.
        sql("UPDATE customer SET owner='1002' WHERE khbh='KH00000004'");  // claimed meanwhile by another
        ListView lv = list(pub, R.id.t2_bpu_cuslv);
        // The row is ticked through its own check box in a freshly built row view, as a user's tap
        // would do it.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.t2_lbpu_lsel).performClick();
        click(pub, R.id.t2_bpu_link);
        assertEquals("执行出错", toast());
        assertEquals("1002", one("SELECT owner FROM customer WHERE khbh='KH00000004'"));
    }
}
