/*
 * Shows nine work figures for a chosen period, department and seller. onCreate fills the period
 * spinner from a fixed list and the department spinner from the server. Choosing a department
 * fetches that department's sellers into the seller spinner. The confirm button sends all three
 * choices to the server and writes the nine comma-separated values it returns into nine text
 * views. Every request takes its address, codes and token from the MyApp application object and
 * trims the reply at the first "]}".
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T6totalwork extends AppCompatActivity {
    private Button btn_ok;
    private ImageButton t1_back;
    private String[] s_date;
    private String[] s_depart;
    private String[] s_play;
    /**
     * The last reply split at commas; indices 0 to 8 fill the nine result views.
     */
    private String[] bdis;
    private Spinner t1_date;
    private Spinner t1_depart;
    private Spinner t1_play;
    private TextView t1_xzkh;
    private TextView t1_xzhy;
    private TextView t1_gmrs;
    private TextView t1_xsze;
    private TextView t1_hkze;
    private TextView t1_fwrs;
    private TextView t1_fwcs;
    private TextView t1_jhzs;
    private TextView t1_zxzs;
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t6totalwork);
        // 修改顶部状态栏的颜色
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        //获得公共变量
        tmpApp = (MyApp) this.getApplication();

        //日期
        try {
            // The index of the chosen period is sent as UDAT, so 今天 is 0 and 上年度 is 8.
            String s = "今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度";
            s_date = s.split(",");
            t1_date = (Spinner) findViewById(R.id.t1_tw_date);
            ArrayAdapter<String> adapterdep = new ArrayAdapter<String>(this, R.layout.font_spinner, s_date);
            t1_date.setAdapter(adapterdep);

            // 无 comes first and means no department; the rest are name_code entries. If the fetch
            // yields nothing, the list holds only 无, because split drops the trailing empty entry.
            String s1 = "无," + this.WebGetDep("0", "0");
            s_depart = s1.split(",");
            t1_depart = (Spinner) findViewById(R.id.t1_tw_depart);
            ArrayAdapter<String> adapterid = new ArrayAdapter<String>(this, R.layout.font_spinner, s_depart);
            t1_depart.setAdapter(adapterid);

            //销售方
            String s2 = "全部";
            s_play = s2.split(",");
            t1_play = (Spinner) findViewById(R.id.t1_tw_play);
            ArrayAdapter<String> adapterplay = new ArrayAdapter<String>(this, R.layout.font_spinner, s_play);
            t1_play.setAdapter(adapterplay);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        //级联取单位或地区
        t1_depart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            //更新供方名称
            String ss1 = s_depart[position];
            // For a real department such as "East_7", the sellers are fetched with UCON=1 and
            // USEL=7. Choosing 无 leaves only 全部.
            if (!ss1.equals("无")) {
                String[] ss2 = ss1.split("_");
                ss1 = ss2[1];
                ss1 = WebGetDep("1", ss1);
            } else {
                ss1 = "";
            }
            ss1 = "全部," + ss1;
            // A new adapter replaces the old one, so any earlier seller choice is dropped.
            s_play = ss1.split(",");
            t1_play = (Spinner) findViewById(R.id.t1_tw_play);
            ArrayAdapter<String> adaptersup = new ArrayAdapter<String>(T6totalwork.this, R.layout.font_spinner, s_play);
            t1_play.setAdapter(adaptersup);
        }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //点击进行查询结果
        btn_ok = (Button) findViewById(R.id.t1_tw_btnok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sdate = t1_date.getSelectedItemPosition() + "";
                // 无 is sent as its literal text when no department is chosen; WebGetList
                // URL-encodes this value.
                String sdepart = t1_depart.getSelectedItem().toString();
                if (!sdepart.equals("无")) {
                    String[] ss = sdepart.split("_");
                    sdepart = ss[1];
                }
                String splay = t1_play.getSelectedItem().toString();
                // 全部 is sent as UPLY=0; any other entry sends the code after its underscore.
                if (splay.equals("全部")) {
                    splay = "0";
                } else {
                    String[] ss = splay.split("_");
                    splay = ss[1];
                }
                //取内容
                String blist_tmp = WebGetList(sdate, sdepart, splay);
                // A reply of two characters or fewer counts as no data, and the figures already on
                // screen stay.
                if (blist_tmp.length() > 2) {
                    bdis = blist_tmp.split(",");
                    //显示结果
                    t1_xzkh = (TextView) findViewById(R.id.t1_tw_cnbase);
                    t1_xzkh.setText(bdis[0]);
                    t1_xzhy = (TextView) findViewById(R.id.t1_tw_cnvip);
                    t1_xzhy.setText(bdis[1]);
                    t1_gmrs = (TextView) findViewById(R.id.t1_tw_tcnum);
                    t1_gmrs.setText(bdis[2]);
                    t1_xsze = (TextView) findViewById(R.id.t1_tw_tcmoney);
                    t1_xsze.setText(bdis[3]);
                    t1_hkze = (TextView) findViewById(R.id.t1_tw_tcin);
                    t1_hkze.setText(bdis[4]);
                    t1_fwcs = (TextView) findViewById(R.id.t1_tw_csnum);
                    t1_fwcs.setText(bdis[5]);
                    t1_fwrs = (TextView) findViewById(R.id.t1_tw_cscnum);
                    t1_fwrs.setText(bdis[6]);
                    t1_jhzs = (TextView) findViewById(R.id.t1_tw_pnum);
                    t1_jhzs.setText(bdis[7]);
                    t1_zxzs = (TextView) findViewById(R.id.t1_tw_pdnum);
                    t1_zxzs.setText(bdis[8]);
                }
            }
        });
        //返回键
        t1_back = (ImageButton) findViewById(R.id.t1_tw_back);
        t1_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //取部门信息;
    private String WebGetDep(String s1, String s2) {
        // Returns name_code entries: UCON=0 with USEL=0 lists departments, and UCON=1 with a
        // department code lists that department's sellers. It returns an empty string on any
        // failure.
        String mlist = "";
        String dcode = tmpApp.PGetDCODE();
        String duid = tmpApp.PGetPcode();
        String durl = tmpApp.PGetUrl();
        String duchk = tmpApp.PGetSecond();
        String dutok = tmpApp.PGetDTOK();
        String uid = duid;
        // Codes longer than nine characters keep everything after their eighth character; a
        // 12-character code keeps its last 4.
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        String tmpurl = "http://" + durl + "/mp/T1TolWorkGet.aspx?DCODE=" + dcode + "&UID=" + uid +
                "&UCHK=" + duchk + "&UTOK=" + dutok + "&UCON=" + s1 + "&USEL=" + s2 + "&RndID=" + Integer.toString(new Random().nextInt(10000));

        try {
            URL url = new URL(tmpurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream in = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String temp = "";
                while ((temp = rd.readLine()) != null) {
                    sb.append(temp);
                }
                String ms = sb.toString();
                // For {[a_1,b_2]}, i is 9, and the two substrings reduce the body to a_1,b_2. The
                // check i > 0 rejects a body without "]}".
                int i = ms.indexOf("]}", 0);
                if (i > 0) {
                    ms = ms.substring(1, i + 1);
                    ms = ms.substring(1, ms.length() - 1);
                    mlist = ms;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return mlist;
    }

    //内容
    private String WebGetList(String s1, String s2, String s3) {
        // Returns the comma-separated figures, or an empty string on a non-200 response, a body
        // without "]}", or an exception.
        String mlist = "";
        String dcode = tmpApp.PGetDCODE();
        String duid = tmpApp.PGetPcode();
        String durl = tmpApp.PGetUrl();
        String duchk = tmpApp.PGetSecond();
        String dutok = tmpApp.PGetDTOK();
        String uid = duid;
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        // The URL is built inside the try because URLEncoder.encode declares
        // UnsupportedEncodingException.
        try {
            // Only the department value is URL-encoded as UTF-8, which turns 无 into
            // percent-escaped bytes; the other values are indices or codes.
            String tmpurl = "http://" + durl + "/mp/T1TolWork.aspx?DCODE=" + dcode + "&UID=" + uid +
                    "&UCHK=" + duchk + "&UTOK=" + dutok + "&UDAT=" + s1 + "&UDEP=" + URLEncoder.encode(s2, "UTF-8") +
                    "&UPLY=" + s3 + "&RndID=" + Integer.toString(new Random().nextInt(10000));
            URL url = new URL(tmpurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream in = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String temp = "";
                while ((temp = rd.readLine()) != null) {
                    sb.append(temp);
                }
                String ms = sb.toString();
                int i = ms.indexOf("]}", 0);
                if (i > 0) {
                    ms = ms.substring(1, i + 1);
                    ms = ms.substring(1, ms.length() - 1);
                    mlist = ms;
                }
            }
        } catch (Exception e) {
            // The failure is only shown as a toast; the click handler then sees an empty string
            // and leaves the figures unchanged.
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return mlist;
    }
}
