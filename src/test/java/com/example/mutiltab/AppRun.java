/*
 * Drives the app under Robolectric from the launcher through sign-in and three of the main
 * window's tabs. For each screen it prints the visible texts and saves the screen as a PNG in
 * target. StandIn is started before any screen is built, so every request goes to the server it
 * runs, and it is stopped at the end. For each screen, show idles the main looper, prints the
 * texts through the recursive print, and draws the decor view into a bitmap.
 */
package com.example.mutiltab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the program (not part of the test suite): mvn test -Dtest=AppRun
 * Starts the server stand-in, opens the launcher (Userlogin), prints what the screen shows, signs in as 1001 with
 * 123456 (or -Dpwd=...), prints the main window, and saves target/apprun-*.png of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        StandIn.start();
        System.out.println("Stand-in for the store's server at http://" + StandIn.site + "/mp/");
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be read.
        Userlogin login = Robolectric.buildActivity(Userlogin.class).setup().get();
        show(login, "login");

        ((EditText) login.findViewById(R.id.ul_pwd)).setText(System.getProperty("pwd", "123456"));
        login.findViewById(R.id.ul_login).performClick();
        // A null intent means the login tap started no activity; the latest toast then says why.
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            System.out.println("Sign-in refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } else {
            // Mymain is built from the intent Userlogin started, so any extras it carries reach
            // the main window.
            ActivityController<Mymain> main = Robolectric.buildActivity(Mymain.class, next).setup();
            show(main.get(), "main-home");
            // tabs and names are parallel arrays: tab i is tapped and its screen is saved under
            // names[i].
            int[] tabs = {R.id.mymain_tab2, R.id.mymain_tab4, R.id.mymain_tab5};
            String[] names = {"main-customers", "main-events", "main-statistics"};
            for (int i = 0; i < tabs.length; i++) {
                main.get().findViewById(tabs[i]).performClick();
                show(main.get(), names[i]);
            }
            // Takes Mymain through pause, stop and destroy before StandIn stops.
            main.pause().stop().destroy();
        }
        StandIn.stop();
    }

    private static void show(Activity a, String name) throws Exception {
        // Runs posted work first, so the printout and the image show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println("==== " + a.getClass().getSimpleName() + " (" + name + ") ====");
        print(root);
        // The bitmap takes the decor view's laid-out size under the class's qualifiers, 360 by 640
        // dp at xhdpi.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File png = new File("target", "apprun-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png.getAbsolutePath() + ")");
    }

    /** The texts of the TextViews, EditTexts and Buttons that are on screen, in layout order. */
    private static void print(View v) {
        // Views that are not shown, or have no visible area, are skipped together with all their
        // children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            // EditText and Button are checked first because both are TextViews.
            String kind = v instanceof EditText ? "EditText" : v instanceof Button ? "Button" : "TextView";
            String text = ((TextView) v).getText().toString();
            // Any input type with the password variation bit has every character masked, so
            // "123456" prints as six bullets.
            if ((((TextView) v).getInputType() & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) text = text.replaceAll(".", "•");
            // Blank labels are left out, but an EditText is printed even when empty so every field
            // appears.
            if (!text.trim().isEmpty() || v instanceof EditText) System.out.println(kind + ": " + text);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
