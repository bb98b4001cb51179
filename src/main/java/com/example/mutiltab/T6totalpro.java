/*
 * Builds a ranking report screen with four drop-down lists and, on confirm, loads a server report
 * page into an embedded WebView. The date, ranking-condition and display lists come from fixed
 * comma-separated text. The unit list comes from the server through GetProType. Both requests
 * carry query values read from the MyApp instance plus a random RndID. If setup fails, only a
 * toast is shown; the activity stays open and the button listeners are still attached.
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T6totalpro extends AppCompatActivity {

    private Spinner t1_date, t1_dis, t1_unit, t1_item;
    private String s_date[];
    private String s_dis[];
    private String s_unit[];
    private String s_item[];
    private Button btn_ok;
    private ImageButton t1_back;
    private MyApp tmpApp;
    private WebView myweb;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t6totalpro);
        //-----修改顶部标题栏的颜色
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        tmpApp = ((MyApp)this.getApplication());

        //-------------初始化-----------------------
        try {
            //付款时间
            String s_tmp1 = "今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度";
            // The position chosen here, 0 to 8, is sent as UDAT, so entry order matters to the
            // server.
            s_date = s_tmp1.split(",");
            t1_date = (Spinner) findViewById(R.id.t1_tcp_date);
            ArrayAdapter<String> adapter_date = new ArrayAdapter<String>(this, R.layout.font_spinner, s_date);
            t1_date.setAdapter(adapter_date);
            //单位选择
            String s_tmp2 = GetProType();
            // No "all" entry is added, so the list holds exactly the server's items. If GetProType
            // fails and returns "", splitting gives a single empty entry.
            s_unit = s_tmp2.split(",");
            t1_unit = (Spinner) findViewById(R.id.t1_tcp_unit);
            ArrayAdapter<String> adapter_unit = new ArrayAdapter<String>(this, R.layout.font_spinner, s_unit);
            t1_unit.setAdapter(adapter_unit);
            //排名条件
            String s_tmp3 = "地区,负责人,客户类型,会员级别,月份,季度,年份";
            // The position is sent as UITM, so entry order must match what the server expects.
            s_item = s_tmp3.split(",");
            t1_item = (Spinner) findViewById(R.id.t1_tcp_item);
            ArrayAdapter<String> adapter_item = new ArrayAdapter<String>(this, R.layout.font_spinner, s_item);
            t1_item.setAdapter(adapter_item);
            //显示选择
            String s_tmp4 = "全部,客户数量,购买单数,购买数量,购买金额,客户数量占比,购买单数占比,购买数量占比,购买金额占比";
            // The position is sent as UDIS; position 0 is the "all" entry.
            s_dis = s_tmp4.split(",");
            t1_dis = (Spinner) findViewById(R.id.t1_tcp_dis);
            ArrayAdapter<String> adapter_dis = new ArrayAdapter<String>(this, R.layout.font_spinner, s_dis);
            t1_dis.setAdapter(adapter_dis);

        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        btn_ok = (Button) findViewById(R.id.t1_tcp_btnok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str1 = Integer.toString(t1_date.getSelectedItemPosition());
                // The unit is sent as its label text, URL-encoded through GetURLCode, while the
                // other three values are sent as positions.
                String str2 = t1_unit.getSelectedItem().toString();
                String str3 = Integer.toString(t1_item.getSelectedItemPosition());
                String str4 = Integer.toString(t1_dis.getSelectedItemPosition());

                String tmp_dcode = tmpApp.PGetDCODE();
                String tmp_Pcode = tmpApp.PGetPcode();
                String tmp_url = tmpApp.PGetUrl();
                String tmp_second = tmpApp.PGetSecond();
                String tmp_dtok = tmpApp.PGetDTOK();
                String tmp_id = "";
                // A Pcode longer than nine characters is sent from index 8 on; shorter codes are
                // sent whole.
                if (tmp_Pcode.length() > 9) {
                    tmp_id = tmp_Pcode.substring(8);
                }else{
                    tmp_id = tmp_Pcode;
                }
                Random rand = new Random();
                int max = 10000;
                // A value from 0 to 9999 is appended as RndID, so repeated requests usually
                // differ.
                int rnd = rand.nextInt(max);
                String s_str = "http://"+tmp_url+"/mp/ProTol.aspx?DCODE="+tmp_dcode+"&UID="+tmp_id+"&UCHK="+tmp_second+"&UTOK="+tmp_dtok+"&UDAT="+str1+"&UUNT="+ GetURLCode(str2)+"&UITM="+str3+"&UDIS="+str4+"&RndID="+Integer.toString(rnd);
                init(s_str);
            }
        });
        //--------------------返回键--------------
        t1_back = (ImageButton) findViewById(R.id.t1_tcp_back);
        t1_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                T6totalpro.this.finish();
            }
        });
    }

    //---编译串-------------
    private String GetURLCode(String str_input) {
        String str_Out = "";
        try {
            str_Out = URLEncoder.encode(str_input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str_Out;
    }

    /**
     * Sends a GET request to ProTolGet with 50-second timeouts and returns the unit list as
     * comma-separated text. It returns "" on a non-200 status, when the "]}" marker is missing, or
     * on an exception (after a toast).
     */
    private String GetProType() {
        String st_out = "";
        String tmp_dcode = tmpApp.PGetDCODE();
        String tmp_Pcode = tmpApp.PGetPcode();
        String tmp_url = tmpApp.PGetUrl();
        String tmp_second = tmpApp.PGetSecond();
        String tmp_dtok = tmpApp.PGetDTOK();
        String tmp_id = "";
        if (tmp_Pcode.length() > 9) {
            tmp_id = tmp_Pcode.substring(8);
        }else{
            tmp_id = tmp_Pcode;
        }
        Random rand = new Random();
        int max = 10000;
        int rnd = rand.nextInt(max);

        String strurl = "http://"+tmp_url+"/mp/ProTolGet.aspx?DCODE="+tmp_dcode+"&UID="+tmp_id+"&UCHK="+tmp_second+"&UTOK="+tmp_dtok+"&RndID="+Integer.toString(rnd);
        try {
            URL url = new URL(strurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String temp = null;
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                String strResult = stringBuilder.toString();
                int tmp = strResult.indexOf("]}", 0);
                // Cuts at the first "]}" and strips one outer character twice, so "{[u1,u2]}"
                // becomes "[u1,u2]" and then "u1,u2". A marker at index 0 counts as not found.
                if (tmp > 0) {
                    strResult = strResult.substring(1, tmp + 1);
                    strResult = strResult.substring(1, strResult.length() - 1);
                    st_out = strResult;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T6totalpro.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return st_out;
    }

    //-------初始能测试的标签-------------------------
    private void init(String url) {
        // Runs on every confirm. It reapplies the WebView settings with JavaScript on, and loadUrl
        // replaces the previous page.
        myweb = (WebView) findViewById(R.id.webview);
        webSettings = myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        myweb.loadUrl(url);
    }
}
