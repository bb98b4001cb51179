package com.example.mutiltab;

import static com.example.mutiltab.StandIn.idle;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** What the home tab's tests share: the stand-in, the screens they open and the database. */
@RunWith(RobolectricTestRunner.class)
public abstract class T1HomeBaseTest {
    static final String MONTH = "DATEADD('DAY', 1-DAY_OF_MONTH(CURRENT_DATE), CURRENT_DATE)";
    MyApp app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();  // stops Mymain's message timer with the screens
    }

    void resume(Activity a) {
        StandIn.opened.get(a).pause().resume();
        idle();
    }

    static ListView list(Activity a, int id) { return a.findViewById(id); }

    static String row(ListView lv, int pos) { return (String) lv.getAdapter().getItem(pos); }

    /** The first row of a query, its columns joined with "|" ("" when there is none). */
    static String one(String s, Object... args) throws Exception {
        try (PreparedStatement ps = StandIn.server.db.prepareStatement(s)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) return "";
            List<String> f = new ArrayList<>();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) f.add(String.valueOf(rs.getString(c)));
            return String.join("|", f);
        }
    }
}
