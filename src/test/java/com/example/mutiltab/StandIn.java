package com.example.mutiltab;


import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.StubServer;

/** Starts the server stand-in on a free port with fresh data, and points the app at it as Syspara saves it. */
public class StandIn {
    public static final String DCODE = "88886666";
    public static final String PCODE = "66668888";
    public static StubServer server;
    public static String site;

    public static StubServer start() throws Exception {
        if (server != null) server.stop();
        server = new StubServer();
        site = "127.0.0.1:" + server.start(0);
        MyFile file = new MyFile(RuntimeEnvironment.getApplication());
        file.save(site, "0");
        file.save(DCODE + ";" + PCODE + ";1001", "1");
        return server;
    }

    public static void stop() throws Exception {
        if (server != null) server.stop();
        server = null;
    }

    /** Signs staff uid in with password 123456 at the stand-in and sets the session as sign-in does. */
    public static void signIn(String uid) throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        String reply = get("/mp/T1Login.aspx?DCODE=" + DCODE + "&UID=" + uid + "&PWD=zByCxD");
        String[] f = reply.substring(2, reply.indexOf("]}")).split("\\$");
        app.PSetUrl(site);
        app.PSetDCODE(DCODE);
        app.PSetPcode(PCODE + uid);
        app.PSetSecond(f[1]);
        app.PSetDTOK(f[2]);
        app.PSetCON(f[3]);
    }

    /** A raw GET at the stand-in. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + site + path).openConnection();
        if (c.getResponseCode() != 200) return "";
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }

    /** The app's session parameters, as the screens send them. */
    public static String auth() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        return "DCODE=" + app.PGetDCODE() + "&UID=" + app.PGetPcode().substring(8) + "&UCHK=" + app.PGetSecond() + "&UTOK=" + app.PGetDTOK();
    }
}
