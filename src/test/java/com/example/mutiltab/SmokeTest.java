package com.example.mutiltab;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void signsIn() throws Exception {
        StandIn.start();
        StandIn.signIn("1001");
        assertTrue(StandIn.get("/mp/T1Exit.aspx?" + StandIn.auth()).contains("2"));
        StandIn.stop();
    }
}
