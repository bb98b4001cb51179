/*
 * Lists the linked entries returned for the current KHBH and opens the detail page for the tapped
 * one. onCreate fetches a comma-separated list, each entry split on $ with KHBH first and name
 * second, and shows it through T2bsAdapter together with a count. Tapping writes that entry's KHBH
 * and name into MyApp before opening T2basedis; onRestart writes this page's own values back,
 * because MyApp holds one current KHBH shared by the pages.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T2linklist extends AppCompatActivity {
    private MyApp tmpApp;
    private TextView t2_khbh,t2_msg;
    private ImageButton t2_back;
    private ListView cuslv;
    private T2bsAdapter sAdapter;
    private String[] list;
    /**
     * msgnum is the count shown and doubles as an empty-list flag ("0"); s_khbh and s_name keep
     * the owner of this list for onRestart.
     */
    private String msgnum,s_khbh,s_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2linklist);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
        tmpApp = (MyApp) getApplication();
        s_khbh = tmpApp.PGetKHBH();
        s_name = tmpApp.PGetNAME();
        t2_khbh = (TextView) findViewById(R.id.t2_ll_khbh);
        t2_khbh.setText(s_name+"("+s_khbh+")");
        try {
            msgnum = "";
            String com_str = WebGetList(s_khbh);
            // An empty reply becomes one blank entry so the adapter still has a row, and msgnum
            // "0" marks it as a placeholder that taps ignore.
            if (com_str.equals("")) {
                com_str = " $ $ $ ";
                msgnum = "0";
            }
            list = com_str.split(",");
            // Example: "A$x,B$y" gives two entries and a total of 2.
            if (msgnum.equals("")) msgnum = Integer.toString(list.length);
            cuslv = (ListView) findViewById(R.id.t2_ll_listview);
            sAdapter = new T2bsAdapter(T2linklist.this, list);
            cuslv.setAdapter(sAdapter);
            t2_msg = (TextView) findViewById(R.id.t2_ll_msg);
            t2_msg.setText("合计：" + msgnum);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        //打开亲友的客户资料
        cuslv = (ListView) findViewById(R.id.t2_ll_listview);
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row opens nothing.
                if (msgnum.equals("0")) return;
                String[] str_arr = list[position].split("\\$");
                // Only the first two $ fields are used; an entry "B$y" sets KHBH "B" and name "y".
                tmpApp.PSetKHBH(str_arr[0]);
                tmpApp.PSetNAME(str_arr[1]);
                Intent intent = new Intent(T2linklist.this, T2basedis.class);
                startActivity(intent);
            }
        });
        t2_back = (ImageButton) findViewById(R.id.t2_ll_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //返回本页时恢复当前客户，上一页的按钮仍对应本客户
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on return from T2basedis, whose own navigation may have replaced the shared values.
        tmpApp.PSetKHBH(s_khbh);
        tmpApp.PSetNAME(s_name);
    }

    private String WebGetList(String khbh) {
        String rStr = "";
        String DCODE = tmpApp.PGetDCODE();
        String UUID = tmpApp.PGetPcode();
        String webadd = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();
        // A Pcode longer than nine characters is sent from its ninth character on; nine or fewer
        // are sent whole.
        if (UUID.length() > 9)
            UUID = UUID.substring(8);
        Random rand = new Random();
        int sub_id = rand.nextInt(10000);
        String conURL = "http://" + webadd +
                "/mp/T2LinkList.aspx?DCODE=" + DCODE +
                "&UID=" + UUID +
                "&UCHK=" + UCHK +
                "&UTOK=" + UTOK +
                "&KHBH=" + khbh +
                "&RndID=" + Integer.toString(sub_id);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(conURL).openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader bw = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bw.readLine()) != null) {
                    sb.append(line);
                }
                String sx = sb.toString();
                int i = sx.indexOf("]}", 0);
                if (i > 0) {
                    // Keeps the body from its second character through the "]" of the first "]}",
                    // then drops that outer pair: "{[A$x]}" yields "A$x".
                    rStr = sx.substring(1, i + 1);
                    rStr = rStr.substring(1, rStr.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return rStr;
    }
}
