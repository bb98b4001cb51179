/*
 * Tests for Userlogin, Syspara and TPrivacy under Robolectric: the first launch redirecting to
 * settings, saving and reloading the server, store and user settings, refusing bad settings, the
 * two agreement pages, and refused sign-ins. Settings live in MyFile slots "0" (address) and "1"
 * (store code, password code and uid). StandIn.start fills both slots with the StandIn server's
 * address and the seeded store and user. Tests that never call it begin with nothing saved.
 */
package com.example.mutiltab;

import static com.example.mutiltab.StandIn.text;
import static com.example.mutiltab.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Server settings, the agreement pages and sign-in, through Syspara, TPrivacy and Userlogin. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Runs after every test so a server started by StandIn.start and any screens opened through
     * StandIn.open do not carry into the next test. stop skips a null server, so tests that never
     * started one are fine.
     */
    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    /**
     * Builds a fresh Syspara, types all five fields and presses save. It returns the screen so
     * callers can check the toast, whether it is finishing and what it started. The looper is not
     * idled here.
     */
    private static Syspara fillSyspara(String ser, String ser2, String dcode, String pcode, String uid) {
        Syspara sp = Robolectric.buildActivity(Syspara.class).setup().get();
        type(sp, R.id.sp_ser, ser);
        type(sp, R.id.sp_ser2, ser2);
        type(sp, R.id.sp_dcode, dcode);
        type(sp, R.id.sp_pcode, pcode);
        type(sp, R.id.sp_uid, uid);
        sp.findViewById(R.id.sp_btn_save).performClick();
        return sp;
    }

    @Test
    public void firstStartOpensSettingsAndSavedValuesShowAgain() {
        // nothing saved yet: the launcher sends the user to the settings
        Userlogin ul = Robolectric.buildActivity(Userlogin.class).setup().get();
        // getNextStartedActivity removes the queued intent, so each started screen can be checked
        // only once.
        Intent next = shadowOf(ul).getNextStartedActivity();
        assertEquals(Syspara.class.getName(), next.getComponent().getClassName());
        assertTrue(ul.isFinishing());

        Syspara sp = fillSyspara("127", "0.0.1:8080", "88886666", "66668888", "1001");
        assertEquals(Userlogin.class.getName(), shadowOf(sp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sp.isFinishing());
        assertEquals("127.0.0.1:8080", new MyFile(RuntimeEnvironment.getApplication()).read("0"));

        // A new Syspara reads the saved settings back and shows each part as it was typed, not the
        // joined address.
        Syspara again = Robolectric.buildActivity(Syspara.class).setup().get();
        assertEquals("127", text(again, R.id.sp_ser));
        assertEquals("0.0.1:8080", text(again, R.id.sp_ser2));
        assertEquals("88886666", text(again, R.id.sp_dcode));
        assertEquals("66668888", text(again, R.id.sp_pcode));
        assertEquals("1001", text(again, R.id.sp_uid));

        // the launcher now shows the saved store and user
        Userlogin back = Robolectric.buildActivity(Userlogin.class).setup().get();
        // With settings saved, Userlogin stays open and shows the saved store code and uid.
        assertEquals("88886666", text(back, R.id.ul_dcode));
        assertEquals("1001", text(back, R.id.ul_uid));
    }

    @Test
    public void settingsRefuseDottedMainNameAndEmptyFields() {
        MyFile file = new MyFile(RuntimeEnvironment.getApplication());
        Syspara sp = fillSyspara("www.shop", "vendor.example", "88886666", "66668888", "1001");
        // A main name with a dot is refused before anything is written, so slot "0" still reads
        // "".
        assertEquals("主域名不能包含.或者http://", ShadowToast.getTextOfLatestToast());
        assertFalse(sp.isFinishing());
        assertEquals("", file.read("0"));

        sp = fillSyspara("127", "0.0.1:8080", "", "66668888", "1001");
        assertEquals("输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The empty store code keeps the user on the settings screen: nothing was started.
        assertNull(shadowOf(sp).getNextStartedActivity());

        // an empty main name is not saved as ".domain"
        ShadowToast.reset();
        sp = fillSyspara("", "vendor.example", "88886666", "66668888", "1001");
        assertEquals("输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", file.read("0"));
        assertEquals("", file.read("1"));
    }

    @Test
    public void agreementAndPrivacyLinksLoadTheirPages() throws Exception {
        // Gives Userlogin saved settings, so it opens the login form instead of redirecting. The
        // page URLs themselves are fixed and do not use the server address.
        StandIn.start();
        Userlogin ul = Robolectric.buildActivity(Userlogin.class).setup().get();
        String[][] links = {{"用户服务协议", "http://www.app-vendor.example/service_agreement.html"},
                {"隐私政策", "http://www.app-vendor.example/privacy_policy.html"}};
        int[] ids = {R.id.ul_agree, R.id.ul_privacy};
        // Each clickable view is paired with its expected title and URL by index. The "MYSP" extra
        // carries that index as "0" or "1", and TPrivacy picks its page from it.
        for (int i = 0; i < 2; i++) {
            ul.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(ul).getNextStartedActivity();
            assertEquals(Integer.toString(i), intent.getStringExtra("MYSP"));
            TPrivacy tp = Robolectric.buildActivity(TPrivacy.class, intent).setup().get();
            assertEquals(links[i][0], text(tp, R.id.tp_title));
            // Robolectric's WebView fetches nothing; its shadow only records the last URL asked
            // for.
            assertEquals(links[i][1], shadowOf((WebView) tp.findViewById(R.id.tp_webview)).getLastLoadedUrl());
            tp.findViewById(R.id.tp_back).performClick();
            assertTrue(tp.isFinishing());
        }
    }

    @Test
    public void signInRefusesEmptyAndWrongPasswords() throws Exception {
        StandIn.start();
        Userlogin ul = Robolectric.buildActivity(Userlogin.class).setup().get();
        // With the password field empty, sign-in is refused locally with "输入错误".
        ul.findViewById(R.id.ul_login).performClick();
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());

        // The seeded staff password is 123456, so this one is wrong and the server refuses it.
        type(ul, R.id.ul_pwd, "654321");
        ul.findViewById(R.id.ul_login).performClick();
        assertEquals("用户或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ul).getNextStartedActivity());
        assertFalse(ul.isFinishing());
        // A failed sign-in leaves no token in MyApp and no row in the server's session table.
        assertEquals("", ((MyApp) ul.getApplication()).PGetDTOK());
        assertEquals("0", count());
    }

    /**
     * COUNT(*) always returns exactly one row, so rs.next() is always true here.
     */
    private static String count() throws Exception {
        java.sql.ResultSet rs = StandIn.server.db.createStatement().executeQuery("SELECT COUNT(*) FROM session");
        rs.next();
        return rs.getString(1);
    }
}
