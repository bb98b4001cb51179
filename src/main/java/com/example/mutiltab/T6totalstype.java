/*
 * Builds a statistics query screen whose result page comes from the server. onCreate fills five
 * spinners: three from fixed label lists and two from lists fetched from the server. The confirm
 * button turns the current selections into a query URL and loads it into a WebView. Both fetches
 * and the query take their server address, codes and token from the MyApp application object, and
 * each shortens the user code by the same rule. The click handler reads the spinners and tmpApp
 * that onCreate sets up.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T6totalstype extends AppCompatActivity {
    private Button btn_ok;
    private ImageButton t6_back;
    protected static final String TAG = null;
    private WebSettings webSettings;
    private WebView myweb;

    /**
     * Label arrays backing the spinners below; an index picks the same entry in an array and in
     * its spinner.
     */
    private String[] s_date;
    private String[] s_cmp;
    private String[] s_mon;
    private String[] s_dep;
    private String[] s_hdbh;
    private Spinner t6_date;
    private Spinner t6_cmp;
    private Spinner t6_mon;
    private Spinner t6_dep;
    private Spinner t6_hdbh;

    /**
     * Application object that supplies the address, codes and token placed in every request URL.
     */
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t6totalstype);
        // 修改顶部状态栏的颜色
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        //获得公共变量
        tmpApp = (MyApp) this.getApplication();

        //日期
        try {
            // The position of the chosen label is sent, not its text, so this order is part of the
            // request format: choosing 本月 sends UDAT=3.
            String s = "今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度";
            s_date = s.split(",");
            t6_date = (Spinner) findViewById(R.id.t6_as_date);
            ArrayAdapter<String> adapterdep = new ArrayAdapter<String>(this, R.layout.font_spinner, s_date);
            t6_date.setAdapter(adapterdep);
            //比较
            String s1 = "地区,日期";
            s_cmp = s1.split(",");
            t6_cmp = (Spinner) findViewById(R.id.t6_as_cmp);
            ArrayAdapter<String> adaptercmp = new ArrayAdapter<String>(this, R.layout.font_spinner, s_cmp);
            t6_cmp.setAdapter(adaptercmp);
            //统计周期
            String s2 = "天,月,季度";
            s_mon = s2.split(",");
            t6_mon = (Spinner) findViewById(R.id.t6_as_mon);
            ArrayAdapter<String> adaptermon = new ArrayAdapter<String>(this, R.layout.font_spinner, s_mon);
            t6_mon.setAdapter(adaptermon);
            //部门
            String s5 = "全部," + this.WebGetDep("0", "0");
            s_dep = s5.split(",");
            t6_dep = (Spinner) findViewById(R.id.t6_as_dep);
            ArrayAdapter<String> adapterhdbh = new ArrayAdapter<String>(this, R.layout.font_spinner, s_dep);
            t6_dep.setAdapter(adapterhdbh);
            //活动编号
            String s6 = "无," + this.WebGetAction();
            s_hdbh = s6.split(",");
            t6_hdbh = (Spinner) findViewById(R.id.t6_as_hdbh);
            ArrayAdapter<String> adapterhdbh1 = new ArrayAdapter<String>(this, R.layout.font_spinner, s_hdbh);
            t6_hdbh.setAdapter(adapterhdbh1);

        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }


        //点击进行查询结果
        btn_ok = (Button) findViewById(R.id.t6_as_btnok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sdate = t6_date.getSelectedItemPosition() + "";
                String scmp = t6_cmp.getSelectedItemPosition() + "";
                String smon = t6_mon.getSelectedItemPosition() + "";
                String sdep = t6_dep.getSelectedItem().toString();
                // For an entry such as "Sales_12", the part after the first underscore ("12") is
                // sent as UDEP; 全部 sends an empty value.
                if (!sdep.equals("全部")) {
                    String[] ss = sdep.split("_");
                    sdep = ss[1];
                } else {
                    sdep = "";
                }
                String shdbh = t6_hdbh.getSelectedItem().toString();
                // Activity entries are reduced the same way; 无 sends an empty UHDBH.
                if (!shdbh.equals("无")) {
                    String[] ss = shdbh.split("_");
                    shdbh = ss[1];
                } else {
                    shdbh = "";
                }
                //获得URL
                String dcode = tmpApp.PGetDCODE();
                String duid = tmpApp.PGetPcode();
                String durl = tmpApp.PGetUrl();
                String duchk = tmpApp.PGetSecond();
                String dutok = tmpApp.PGetDTOK();
                //url
                String uid = duid;
                // Codes longer than nine characters keep everything after their eighth character,
                // so a 12-character code keeps its last 4. Codes of nine characters or fewer are
                // sent whole.
                if (uid.length() > 9) {
                    uid = uid.substring(8);
                }
                // RndID adds a random number from 0 to 9999, so repeated identical queries still
                // produce different URLs.
                String tmpurl = "http://" + durl + "/mp/ScanSign.aspx?DCODE=" + dcode + "&UID=" + uid +
                        "&UCHK=" + duchk + "&UTOK=" + dutok + "&UDAT=" + sdate + "&UCMP=" + scmp + "&UMON=" + smon + "&UDEP=" +
                        sdep + "&UHDBH=" + shdbh + "&RndID=" + Integer.toString(new Random().nextInt(10000));
                // Each click loads a new page into the same WebView, replacing the previous
                // result.
                init(tmpurl);
            }
        });


        //返回键
        t6_back = (ImageButton) findViewById(R.id.t6_as_back);
        t6_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //取部门信息;
    private String WebGetDep(String s1, String s2) {
        // The empty string is returned on a non-200 response, on a body without "]}", or on any
        // exception.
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
        // UCON and USEL carry s1 and s2; onCreate passes "0","0" to get the top-level department
        // list.
        String tmpurl = "http://" + durl + "/mp/T1TolWorkGet.aspx?DCODE=" + dcode + "&UID=" + uid +
                "&UCHK=" + duchk + "&UTOK=" + dutok + "&UCON=" + s1 + "&USEL=" + s2 + "&RndID=" + Integer.toString(new Random().nextInt(10000));

        try {
            URL url = new URL(tmpurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream in = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String temp = "";
                // readLine strips line breaks, so a multi-line body is joined into one string
                // before parsing.
                while ((temp = rd.readLine()) != null) {
                    sb.append(temp);
                }
                String ms = sb.toString();
                // Keeps the text between the body's second character and the first "]}". For
                // {[a_1,b_2]}, i is 9, the first substring gives [a_1,b_2] and the second gives
                // a_1,b_2. The check i > 0 rejects a missing marker (-1).
                int i = ms.indexOf("]}", 0);
                if (i > 0) {
                    ms = ms.substring(1, i + 1);
                    ms = ms.substring(1, ms.length() - 1);
                    mlist = ms;
                }
            }
        } catch (Exception e) {
            // The failure is only shown as a toast; the caller still gets the empty list.
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return mlist;
    }

    //取活动编号
    private String WebGetAction() {
        // Uses the same request and parsing as WebGetDep, against the activity-number page and
        // without UCON/USEL.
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
        String tmpurl = "http://" + durl + "/mp/T6ActGet.aspx?DCODE=" + dcode + "&UID=" + uid +
                "&UCHK=" + duchk + "&UTOK=" + dutok + "&RndID=" + Integer.toString(new Random().nextInt(10000));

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

    //显示
    private void init(String url) {
        // The view and its settings are fetched and applied again on every query. JavaScript and
        // zoom are enabled, and text without a declared charset is read as UTF-8.
        myweb = (WebView) findViewById(R.id.webview);
        webSettings = myweb.getSettings();//获得设置
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        webSettings.setLoadsImagesAutomatically(true);//自动加载图片

        webSettings.setBuiltInZoomControls(true);//打开放大控件
        webSettings.setSupportZoom(true);   //载入网页可以支持扩大或缩小
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true); //WebView是否支持Javascript
        webSettings.setDefaultTextEncodingName("utf-8");//设置字符编码

        myweb.loadUrl(url);

    }


}
