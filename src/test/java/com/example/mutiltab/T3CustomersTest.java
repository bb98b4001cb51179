/*
 * Drives three screens reached from the first event's long-press menu: card registration, the
 * event's customer list with its state changes and row menu, and the gift-giving and gift-record
 * screens. Each test opens the tab with tab(), then menu(0, id) picks item id and follows the
 * class MENU[id] names; for example, menu(0, 1) expects T3actcard and menu(0, 5) expects
 * T3actzprolist. Results are checked through toasts, list rows and direct reads of the database
 * that up() seeded through StandIn.start, so expected counts and sums depend on that data.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event's participants by card, its customers and their states, and its gifts. */
@RunWith(RobolectricTestRunner.class)
public class T3CustomersTest extends T3BaseTest {
    @Test
    public void cardsRegisterParticipants() throws Exception {
        tab();
        Activity c = menu(0, 1);
        assertEquals("HD001", text(c, R.id.t3_aca_khbh));
        assertEquals("春季养生讲座", text(c, R.id.t3_aca_name));
        type(c, R.id.t3_aca_card, "X9999");
        click(c, R.id.t3_aca_add);
        // An unknown number is refused with a toast and adds nothing, which the single row checked
        // below confirms.
        assertEquals("号码错误", toast());
        type(c, R.id.t3_aca_card, "A30004");
        click(c, R.id.t3_aca_add);
        // Adding the same card a second time still leaves one row, so a duplicate is not listed
        // twice.
        click(c, R.id.t3_aca_add);
        assertEquals(1, count(c, R.id.t3_aca_cuslv));
        assertEquals("A30004", ((ListView) c.findViewById(R.id.t3_aca_cuslv)).getItemAtPosition(0));
        click(c, R.id.t3_aca_score);
        click(c, R.id.t3_aca_ok);
        assertEquals("保存成功", toast());
        assertEquals("已登记", db("SELECT state FROM act_cus WHERE hdbh='HD001' AND khbh='KH00000004'"));
        assertEquals("1", db("SELECT points FROM customer WHERE khbh='KH00000004'"));
    }

    @Test
    public void customersStatesChangeAndTheirMenuOpens() throws Exception {
        tab();
        Activity c = menu(0, 2);
        assertEquals("春季养生讲座_HD001", text(c, R.id.t3_ac_khbh));
        assertEquals(3, count(c, R.id.t3_ac_cuslv));
        // The first customer's state and handled flag appear together in one text field.
        assertEquals("意向参与…已处理", rowText(c, R.id.t3_ac_cuslv, 0, R.id.t3_lcus_lopr));
        // KH00000002 takes part in fact
        tick(c, R.id.t3_ac_cuslv, 1, R.id.t3_lcus_cb);
        pick(c, R.id.t3_ac_xpg, "实际参与");
        type(c, R.id.t3_ac_ms, "到场");
        click(c, R.id.t3_ac_ok);
        assertEquals("保存成功", toast());
        pick(c, R.id.t3_ac_cl, "已处理");
        click(c, R.id.t3_ac_fresh);
        // After filtering on 已处理, two rows remain and the customer just saved is at row 1, so the
        // positions used below refer to this filtered list.
        assertEquals(2, count(c, R.id.t3_ac_cuslv));
        assertEquals("实际参与…已处理", rowText(c, R.id.t3_ac_cuslv, 1, R.id.t3_lcus_lopr));
        assertEquals("到场", db("SELECT memo FROM act_cus WHERE hdbh='HD001' AND khbh='KH00000002'"));
        // ...then not: back to unhandled
        tick(c, R.id.t3_ac_cuslv, 1, R.id.t3_lcus_cb);
        click(c, R.id.t3_ac_cancel);
        assertEquals("保存成功", toast());
        // Cancelling clears the handled flag, which the database stores as FALSE.
        assertEquals("FALSE", db("SELECT handled FROM act_cus WHERE hdbh='HD001' AND khbh='KH00000002'"));
        // KH00000001 also joins the next event
        tick(c, R.id.t3_ac_cuslv, 0, R.id.t3_lcus_cb);
        pick(c, R.id.t3_ac_phdbh, "新品体验日");
        click(c, R.id.t3_ac_act);
        assertEquals("保存成功", toast());
        assertEquals("已登记", db("SELECT state FROM act_cus WHERE hdbh='HD002' AND khbh='KH00000001'"));
        // the row menu: the customer's gift records, and another staff member's customer can't be edited
        choose(c, R.id.t3_ac_cuslv, 0, 3);
        // follow consumes each started intent, so each later follow sees only what the next choice
        // starts, and the final assertNull sees only what the refused choice started.
        T3cuszprolist z = follow(c, T3cuszprolist.class);
        assertEquals("王芳(KH00000001)_春季养生讲座", text(z, R.id.t3_czl_khbh));
        assertEquals(1, count(z, R.id.t3_czl_cuslv));
        assertEquals("保温杯×1", rowText(z, R.id.t3_czl_cuslv, 0, R.id.t3_lazl_lzpro));
        choose(c, R.id.t3_ac_cuslv, 0, 1);
        follow(c, T2baselink.class);
        choose(c, R.id.t3_ac_cuslv, 0, 2);
        follow(c, T2baseplan.class);
        choose(c, R.id.t3_ac_cuslv, 0, 0);
        follow(c, T2baseedit.class);
        // With 全部 the third row is another staff member's customer, so item 0 on it must show the
        // toast and start no screen.
        pick(c, R.id.t3_ac_cl, "全部");
        click(c, R.id.t3_ac_fresh);
        choose(c, R.id.t3_ac_cuslv, 2, 0);
        assertEquals("不能修改他人顾客资料", toast());
        assertNull(org.robolectric.Shadows.shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void giftsGivenShowInTheRecordsAndUndocumentedOnesDelete() throws Exception {
        tab();
        Activity g = menu(0, 4);
        assertEquals("春季养生讲座_HD001", text(g, R.id.t3_az_khbh));
        tick(g, R.id.t3_az_cuslv, 1, R.id.t3_lcus_cb);
        pick(g, R.id.t3_az_zpro, "养生茶");
        type(g, R.id.t3_az_num, "2");
        click(g, R.id.t3_az_ok);
        assertEquals("保存成功", toast());
        // The sum is 4 rather than 2, so it covers this customer's earlier HD001 records as well
        // as the two just given.
        assertEquals("4", db("SELECT SUM(qty) FROM gift_rec WHERE hdbh='HD001' AND khbh='KH00000002'"));

        Activity l = menu(0, 5);
        assertEquals(3, count(l, R.id.t3_azl_cuslv));
        assertEquals("陈明", rowText(l, R.id.t3_azl_cuslv, 0, R.id.t3_lazl_lname));
        // The new record is row 0, and its missing document number shows as 无.
        assertEquals("养生茶×2", rowText(l, R.id.t3_azl_cuslv, 0, R.id.t3_lazl_lzpro));
        assertEquals("无", rowText(l, R.id.t3_azl_cuslv, 0, R.id.t3_lazl_ldjbh));
        // all ticked: the documented record (DJ0001) stays
        click(l, R.id.t3_azl_lsel);
        click(l, R.id.t3_azl_ok);
        assertEquals("删除完成", toast());
        // LISTAGG over the rows that remain yields only DJ0001, so every undocumented record was
        // deleted and the documented one stayed.
        assertEquals("DJ0001", db("SELECT LISTAGG(djbh) FROM gift_rec WHERE hdbh='HD001'"));
        pick(l, R.id.t3_azl_zpro, "养生茶");
        click(l, R.id.t3_azl_fresh);
        // Filtering by 养生茶 still keeps DJ0001's row, so the record that remains is one of that
        // gift.
        assertEquals(1, count(l, R.id.t3_azl_cuslv));
        assertEquals("DJ0001", rowText(l, R.id.t3_azl_cuslv, 0, R.id.t3_lazl_ldjbh));
    }
}
