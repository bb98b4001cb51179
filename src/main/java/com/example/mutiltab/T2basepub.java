/*
 * Shows a searchable, multi-select list of customer rows fetched over HTTP, and sends the codes of
 * the selected rows back to the server. onCreate loads the list once with search item "0" and an
 * empty value, then wires up search, item click, save-link and back. WebGetList and WebPlinkSet
 * build GET URLs from credentials held by the shared MyApp object and strip a wrapper from the
 * response body. Each row is a "$"-separated string whose first field is the code that gets sent
 * and whose second field is passed on with it. The list and msgnum fields are replaced on every
 * search, and every handler reads them.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T2basepub extends AppCompatActivity {

    /**
     * Application-wide object that supplies the server address and credentials for both requests,
     * and receives the clicked row's fields before T2pubdis is opened.
     */
    private MyApp tmpApp;

    private ImageButton t2_back;
    private Button sel_OK;
    private TextView t2_msg;
    private EditText t2_inval;
    private Spinner t2_item;
    /**
     * Spinner labels; only the selected position, not the text, is sent to the server as UITM.
     */
    private String[] s_item;
    /**
     * Current rows from the last fetch, indexed the same way as the ListView positions, so list[i]
     * is row i.
     */
    private String[] list;
    /**
     * Row count shown in the total label, kept as a string; "0" means the fetch returned nothing
     * and list holds only the placeholder row.
     */
    private String msgnum;
    private Button btn_search;
    private ListView cuslv;
    private T2pbuAdapter sAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2basepub);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
        tmpApp = (MyApp) getApplication();
        t2_inval = (EditText) findViewById(R.id.t2_bpu_inval);
        try {
            String s_items;
            // Seven comma-separated labels, so spinner positions run from 0 to 6.
            s_items = "\u5ba2\u6237\u7c7b\u578b,\u5ba2\u6237\u6765\u6e90,\u53d1\u5c55\u9636\u6bb5,\u6d88\u8d39\u603b\u989d,\u7d2f\u8ba1\u79ef\u5206,\u5ba2\u6237\u59d3\u540d,\u8054\u7cfb\u7535\u8bdd";
            s_item = s_items.split(",");
            t2_item = (Spinner) findViewById(R.id.t2_bpu_item);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_item);
            t2_item.setAdapter(adapter);
            msgnum = "";
            // Blocks until the server answers, times out or fails; any failure comes back as an
            // empty string.
            String com_str = WebGetList("0", "");
            if (com_str.equals("")) {
                // Placeholder with four single-space fields, so the adapter still gets one row
                // that splits cleanly on "$".
                com_str = " $ $ $ ";
                msgnum = "0";
            }
            // Trailing empty pieces are dropped by split, so a body ending in "," does not add an
            // empty row.
            list = com_str.split(",");
            // msgnum is still empty only when real data arrived; for "A$..,B$.." it becomes "2".
            if (msgnum.equals("")) {
                int tmpnum;
                tmpnum = list.length;
                msgnum = Integer.toString(tmpnum);
            }
            cuslv = (ListView) findViewById(R.id.t2_bpu_cuslv);
            sAdapter = new T2pbuAdapter(T2basepub.this, list);
            cuslv.setAdapter(sAdapter);
            cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "\u9875\u9762\u521d\u59cb\u5316\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", Toast.LENGTH_LONG);
            toast.show();
        }
        // Looked up again outside the try so the click listener can be attached even if the try
        // block stopped before assigning cuslv.
        cuslv = (ListView) findViewById(R.id.t2_bpu_cuslv);
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row has no real code, so clicking it does nothing.
                if (msgnum.equals("0")) return; // \u672a\u83b7\u5f97\u670d\u52a1\u5668\u4fe1\u606f
                // split takes a regular expression, so "$" must be escaped or it would match
                // end-of-input and return the whole row.
                String[] str_arr = list[position].split("\\$");
                tmpApp.PSetKHBH(str_arr[0]);
                tmpApp.PSetNAME(str_arr[1]);
                Intent intent = new Intent(T2basepub.this, T2pubdis.class);
                startActivity(intent);
            }
        });
        sel_OK = (Button) findViewById(R.id.t2_bpu_link);
        sel_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            String rLink = "";
                // Walks every row and asks the adapter whether row i is marked; e.g. marked rows
                // "K1$.." and "K2$.." give rLink "K1$K2".
                for (int i = 0; i < cuslv.getCount(); i++) {
                    if (sAdapter.getIsSelected().get(i)) {
                        String[] str_arr = list[i].split("\\$");
                        String tmpKhbh = str_arr[0];
                        // A blank code, such as the placeholder's " ", is treated as empty and
                        // skipped.
                        if (tmpKhbh.equals(" ")) {
                            tmpKhbh = "";
                        }
                        if (!tmpKhbh.equals("")) {
                            if (rLink.equals("")) {
                                rLink = tmpKhbh;
                            } else {
                                rLink += "$" + tmpKhbh;
                            }
                        }
                    }
                }
                // Sent even when nothing is selected, in which case KLST is empty; only the reply
                // "2" gets the success toast.
                rLink = WebPlinkSet(rLink);
                if (rLink.equals("2")) {
                    Toast toast = Toast.makeText(T2basepub.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(T2basepub.this, "\u6267\u884c\u51fa\u9519", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        btn_search = (Button) findViewById(R.id.t2_bpu_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner position, 0 to 6, is sent as the search item number, and the typed
                // text is sent as the value.
                String itm = Integer.toString(t2_item.getSelectedItemPosition());
                String val = t2_inval.getText().toString();
                msgnum = "";
                String com_str = WebGetList(itm, val);
                if (com_str.equals("")) {
                    com_str = " $ $ $ ";
                    msgnum = "0";
                }
                list = com_str.split(",");
                if (msgnum.equals("")) {
                    int tmpnum;
                    tmpnum = list.length;
                    msgnum = Integer.toString(tmpnum);
                }
                cuslv = (ListView) findViewById(R.id.t2_bpu_cuslv);
                // A fresh adapter replaces the old one, so the selection state from the previous
                // result is lost.
                sAdapter = new T2pbuAdapter(T2basepub.this, list);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Refreshes the total label with the count for the new result, or "0" for the
                // placeholder.
                com_str = "\u5408\u8ba1\uff1a" + msgnum;
                t2_msg = (TextView) findViewById(R.id.t2_bpu_msg);
                t2_msg.setText(com_str);
            }
        });
        t2_back = (ImageButton) findViewById(R.id.t2_bpu_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows the count from the initial load.
        String com_str = "\u5408\u8ba1\uff1a" + msgnum;
        t2_msg = (TextView) findViewById(R.id.t2_bpu_msg);
        t2_msg.setText(com_str);
    }

    /**
     * Returns the comma-separated row text from the server, or "" on a non-200 status, a body
     * without "]}", or any exception; an exception also shows a long toast.
     */
    private String WebGetList(String itm, String val) {
        String rStr = "";
        int UREC;
        int sub_id;
        String UMNU;
        String UTOK;
        String DCODE;
        String UUID;
        String UCHK;
        String webadd;

        DCODE = tmpApp.PGetDCODE();
        UUID = tmpApp.PGetPcode();
        webadd = tmpApp.PGetUrl();
        UCHK = tmpApp.PGetSecond();
        UTOK = tmpApp.PGetDTOK();

        // IDs longer than nine characters lose their first eight, so a 12-character ID sends its
        // last 4; IDs of nine characters or fewer are sent whole.
        if (UUID.length() > 9)
            UUID = UUID.substring(8);
        Random rand = new Random();
        // Random number from 0 to 9999 added as RndID, making each URL differ between calls.
        sub_id = rand.nextInt(10000);
        String conURL = "http://" + webadd +
                "/mp/T2Basepub.aspx?DCODE=" + DCODE +
                "&UID=" + UUID +
                "&UCHK=" + UCHK +
                "&UTOK=" + UTOK +
                "&UITM=" + itm +
                "&UVAL=" + GetURLCode(val) +
                "&RndID=" + Integer.toString(sub_id);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(conURL).openConnection();
            connection.setConnectTimeout(50000); // \u8bbe\u7f6e\u8fde\u63a5\u8d85\u65f650\u79d2
            connection.setReadTimeout(50000); // \u8bbe\u7f6e\u4ece\u4e3b\u673a\u8bfb\u53d6\u6570\u636e\u8d85\u65f650\u79d2
            connection.setRequestMethod("GET"); // \u8bbe\u7f6e\u8bf7\u6c42\u65b9\u5f0fGET
            connection.connect();
            UREC = connection.getResponseCode();
            if (UREC == 200) {
                //\u4ee5\u8f93\u5165\u6d41\u7684\u65b9\u5f0f\u8ddf\u670d\u52a1\u7aef\u83b7\u53d6\u6570\u636e
                InputStream is = connection.getInputStream();
                BufferedReader bw = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = bw.readLine()) != null) {
                    builder.append(line);
                }
                rStr = builder.toString();
                // Trims the wrapper, e.g. "{[A$B,C$D]}": "]}" is at index 9, UMNU = "[A$B,C$D]",
                // and the result is "A$B,C$D". A match at index 0 returns "", and too short a
                // wrapper throws into the catch below.
                UREC = rStr.indexOf("]}", 0);
                if (UREC > 0) {
                    UMNU = rStr.substring(1, UREC + 1);
                    UTOK = UMNU.substring(1, UMNU.length() - 1);
                    return UTOK;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG);
            toast.show();
            return "";
        }
    }

    /**
     * Same request, response parsing and error handling as WebGetList, but it posts the "$"-joined
     * code list as KLST to a different page and returns the unwrapped reply.
     */
    private String WebPlinkSet(String val) {
        String rStr = "";
        int UREC;
        int sub_id;
        String UMNU;
        String UTOK;
        String DCODE;
        String UUID;
        String UCHK;
        String webadd;

        DCODE = tmpApp.PGetDCODE();
        UUID = tmpApp.PGetPcode();
        webadd = tmpApp.PGetUrl();
        UCHK = tmpApp.PGetSecond();
        UTOK = tmpApp.PGetDTOK();

        if (UUID.length() > 9)
            UUID = UUID.substring(8);
        Random rand = new Random();
        sub_id = rand.nextInt(10000);
        String conURL = "http://" + webadd +
                "/mp/T2basepublink.aspx?RndID=" + Integer.toString(sub_id) +
                "&DCODE=" + DCODE +
                "&UID=" + UUID +
                "&UCHK=" + UCHK +
                "&UTOK=" + UTOK +
                "&KLST=" + val;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(conURL).openConnection();
            connection.setConnectTimeout(50000); // \u8bbe\u7f6e\u8fde\u63a5\u8d85\u65f650\u79d2
            connection.setReadTimeout(50000); // \u8bbe\u7f6e\u4ece\u4e3b\u673a\u8bfb\u53d6\u6570\u636e\u8d85\u65f650\u79d2
            connection.setRequestMethod("GET"); // \u8bbe\u7f6e\u8bf7\u6c42\u65b9\u5f0fGET
            connection.connect();
            UREC = connection.getResponseCode();
            if (UREC == 200) {
                //\u4ee5\u8f93\u5165\u6d41\u7684\u65b9\u5f0f\u8ddf\u670d\u52a1\u7aef\u83b7\u53d6\u6570\u636e
                InputStream is = connection.getInputStream();
                BufferedReader bw = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = bw.readLine()) != null) {
                    builder.append(line);
                }
                rStr = builder.toString();
                UREC = rStr.indexOf("]}", 0);
                if (UREC > 0) {
                    UMNU = rStr.substring(1, UREC + 1);
                    UTOK = UMNU.substring(1, UMNU.length() - 1);
                    return UTOK;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG);
            toast.show();
            return "";
        }
    }

    /**
     * URL-encodes the search text as UTF-8, so spaces become "+" and non-ASCII text becomes %XX
     * bytes; if the encoding throws, the trace is printed and "" is returned.
     */
    private String GetURLCode(String tmp) {
        String tmpResult = "";
        try {
            tmpResult = URLEncoder.encode(tmp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmpResult;
    }
}
