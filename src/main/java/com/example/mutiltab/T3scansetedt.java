/*
 * Edit screen for the device picked on the list screen. It shows the device id stored in tmpApp
 * and fills a spinner with activity entries fetched by WebGetAction, behind a leading "无" entry.
 * On save it sends the device id and the code taken from the chosen entry through WebSetScanHd.
 * Both web methods build the request and trim the reply the same way the list screen does, and
 * differ only in the action name and in the DID and HDBH parameters. A save counts as successful
 * only when the trimmed reply is exactly "2", which closes the screen.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import java.util.Random;

//修改设备对应的活动
public class T3scansetedt extends AppCompatActivity {
////////////////界面控件定义/////////////////////
    private ImageButton t3_back;
    private TextView t3_did;
    private Spinner t3_hdbh;
    private Button btn_ok;
    /**
     * Spinner entries: index 0 is always "无", and the rest are server items whose code follows the
     * first underscore.
     */
    private String[] s_hdbh;

    protected static final String TAG =null;

    /////////////公用变量定义//////////////////////////////////
    private MyApp tmpApp;
////////////////////////////////////////////////////////
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            //////////无标题
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getSupportActionBar().hide();
            this.setContentView(R.layout.activity_t3scansetedt);
            getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
            //////////////////////////////////////////////////////////////////////////////
            //得到全局变量
            tmpApp = (MyApp) getApplication();
            try{
                //////////////初始化页面
                ///////////////////////////
                //////////////////得到设备ID/////////////////////
                String vaid = tmpApp.PGetAID();
                t3_did = (TextView)findViewById(R.id.t3_sse_did);
                t3_did.setText(vaid);
                /////////////////活动编号列表取得
                String vStr1 = WebGetAction();
                // If the server returns "", the string "无," splits to just ["无"], because split
                // drops trailing empty strings.
                vStr1 = "无,"+vStr1;
                s_hdbh = vStr1.split(",");
                t3_hdbh = (Spinner) findViewById(R.id.t3_sse_hdbh);
                // Each spinner item is drawn with the font_spinner layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_hdbh);
                t3_hdbh.setAdapter(adapter);

            }catch(Exception e){
                Toast.makeText(T3scansetedt.this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
            }
            //设置保存按钮的监听器
            btn_ok = (Button)findViewById(R.id.t3_sse_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                //类似onClick事件
                public void onClick(View arg0) {
                    //////////////得到所选活动//////////
                    String shdbh = t3_hdbh.getSelectedItem().toString();
                    ///////////////排除"无值的情况"
                    if(shdbh.equals("无")){
                        // Saving is refused while the placeholder entry is selected.
                        Toast.makeText(T3scansetedt.this,"请选择活动",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // For example "A_123" gives "123", and "A_123_x" also gives "123".
                    shdbh = shdbh.split("_")[1];
                    //调用Webaction将数据保存后台
                    String did_aid = tmpApp.PGetAID();
                    // The request blocks until the server replies or the 50-second timeouts run
                    // out.
                    String backStr = WebSetScanHd(did_aid,shdbh);
                    if(backStr.equals("2")) {
                        Toast.makeText(T3scansetedt.this, "保存成功", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        // Any other reply, including "" after a network failure, keeps the screen
                        // open so the user can retry.
                        Toast.makeText(T3scansetedt.this, "执行出错", Toast.LENGTH_LONG).show();
                    }
                }
            });

            //////////////设置返回监听器
            ////////////////////////退出///////////////////////
            t3_back = (ImageButton)findViewById(R.id.t3_sse_back);
            t3_back.setOnClickListener(new View.OnClickListener() {
                @Override
                //类似onClick事件
                public void onClick(View arg0) {
                    // Leaves without sending anything to the server.
                    finish();
                }
            });


            ///////////////////////////////////////////////////////////////////


        }
/////////////得到设备活动列表/////////////////
private String WebGetAction() {
    ////////////初始化全局变量/////////////////////////////
    String backStr = "";
    // WebGetAction is the same GET-and-trim routine as the list fetch, with action T3ScanHD; it
    // returns the comma-joined activity items, or "" on any failure.
    String DCODE = tmpApp.PGetDCODE();
    String PCODE = tmpApp.PGetPcode();
    String IP = tmpApp.PGetUrl();
    String SEC = tmpApp.PGetSecond();
    String dTOK = tmpApp.PGetDTOK();
    ////////////初始化action变量////////////////////////////////
    String xaction = "T3ScanHD";
    // Codes longer than 9 characters are cut to everything after their first 8 characters, the
    // same rule as in every request here.
    if (PCODE.length() > 9) {
        PCODE = PCODE.substring(8);
    }

    //////////////////////////////////
    String wbserverSite = "http://" + IP + "/mp/" + xaction + ".aspx?DCODE=" + DCODE + "&UID=" + PCODE + "&UCHK=" + SEC + "&UTOK=" + dTOK + "&RndID=" + Integer.toString((new Random()).nextInt(10000));
    //////////////////////////////////////////////////////////////////////
    URL url;
    try {
        url = new URL(wbserverSite);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both connect and read wait up to 50 seconds.
        conn.setConnectTimeout(50000);
        conn.setReadTimeout(50000);
        conn.setRequestMethod("GET");
        conn.connect();
        int code = conn.getResponseCode();
        if (code == 200) {
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            backStr = builder.toString();
            // For the body {[A_1,B_2]}, the two substrings leave "A_1,B_2", which becomes two
            // spinner items after "无".
            int d = backStr.indexOf("]}", 0);
            if (d > 0) {
                backStr = backStr.substring(1, d + 1);
                backStr = backStr.substring(1, backStr.length() - 1);
            } else {
                backStr = "";
            }
        }
    } catch (Exception e) {
        // After this toast the method returns "", so the spinner holds only "无".
        Toast.makeText(T3scansetedt.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
    }
    return backStr;
}
    ///////////设定设备活动扫图修改////////////////
    private String WebSetScanHd(String vdid, String vactid) {
        // WebSetScanHd sends the session values plus DID and HDBH, with RndID placed first, and
        // returns the trimmed reply.
        String backStr = "";
        String DCODE = tmpApp.PGetDCODE();
        String PCODE = tmpApp.PGetPcode();
        String IP = tmpApp.PGetUrl();
        String SEC = tmpApp.PGetSecond();
        String dTOK = tmpApp.PGetDTOK();
        ////////////初始化action变量////////////////////////////////
        String xaction = "T3scansetedt";
        // Same UID trimming as in the other requests.
        if (PCODE.length() > 9) {
            PCODE = PCODE.substring(8);
        }

        //////////////////////////////////
        String wbserverSite = "http://" + IP + "/mp/" + xaction + ".aspx?RndID=" + Integer.toString((new Random()).nextInt(10000)) + "&DCODE=" + DCODE + "&UID=" + PCODE + "&UCHK=" + SEC + "&UTOK=" + dTOK + "&DID=" + vdid + "&HDBH=" + vactid ;
        //////////////////////////////////////////////////////////////////////
        URL url;
        try {
            url = new URL(wbserverSite);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both connect and read wait up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                backStr = builder.toString();
                // The reply is trimmed like the lists, so the body {[2]} yields "2": d is 3,
                // substring(1,4) gives [2], and the second substring gives 2.
                int d = backStr.indexOf("]}", 0);
                if (d > 0) {
                    backStr = backStr.substring(1, d + 1);
                    backStr = backStr.substring(1, backStr.length() - 1);
                } else {
                    backStr = "";
                }
            }
        } catch (Exception e) {
            // A failed request returns "", which the save handler reports as an error.
            Toast.makeText(T3scansetedt.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return backStr;
    }
    }
