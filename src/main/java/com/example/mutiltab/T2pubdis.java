/*
 * Shows one record's details read-only. onCreate fetches them with WebGetBaseDis, splits the reply
 * into ';' segments, and fills views from the segment tagged "[0" (into bdis) and the one tagged
 * "[4" (into pcap). The t2_esf button sends MyApp's KHBH through WebPlinkSet and closes on a "2"
 * reply; t2_linked opens T2linklist, and back finishes. WebGetBaseDis keeps the outer brackets so
 * the segment tags survive, while WebPlinkSet strips them like the other screens do.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T2pubdis extends AppCompatActivity {

    protected static final String TAG = "T2pubdis";
    private TextView t2_khbh, t2_jibing, t2_usems, t2_aihao, t2_address, t2_consta, t2_vip, t2_sex;
    private TextView t2_type, t2_mon, t2_unit, t2_workstate, t2_result, t2_play, t2_wxsta, t2_wxstad, t2_phone, t2_photo;
    private TextView tc_jibing, tc_aihao, tc_usems, tc_unit;
    private Button t2_esf, t2_linked;
    private ImageButton t2_back;

    /**
     * bdis comes from the "[0" segment and is read at indices 1 to 18; pcap comes from the "[4"
     * segment and is read at indices 2, 5, 10 and 11.
     */
    private String[] bdis, pcap;
    private MyApp tmpApp;
    private ScrollView myscrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2pubdis);
        //状态栏颜色
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        // bDis and cDis stay "" when no segment carries their tag, and the length checks below
        // then skip that block.
        String s_khbh = "",bDis="",cDis="";

        tmpApp = (MyApp) getApplication();
        s_khbh = tmpApp.PGetKHBH();

        //反馈到服务器
        t2_esf = (Button) findViewById(R.id.t2_pud_esf);

        try {

            String s_result = WebGetBaseDis(s_khbh);
            Log.i(TAG, "onCreate: 0");
            // For the reply [0,a,b];[4,c,d], the split gives two segments whose first two
            // characters, "[0" and "[4", pick bDis and cDis.
            String[] astr = s_result.split(";");
            for (int i = 0; i < astr.length; i++) {
                // A segment shorter than two characters throws here; this includes an empty reply,
                // since "".split(";") yields one empty segment, and the catch below shows the
                // error toast.
                String tmp = astr[i].substring(0,2);

                if (tmp.equals("[0")) {
                    bDis = astr[i];
                }
                if (tmp.equals("[4")) {
                    cDis = astr[i];
                }
            }
            Log.i(TAG, "onCreate: 1");
            if (bDis.length() > 2) {
                // substring(3, length-1) drops the tag with its comma and the closing bracket, so
                // [0,a,b] becomes a,b and bdis[0] is "a".
                bdis = bDis.substring(3,bDis.length()-1).split(",");

                // s_khbh is reused as scratch for display text from here on; the click handler
                // reads the code from MyApp again.
                s_khbh = bdis[1] + "(" + s_khbh + ")";
                t2_khbh = (TextView) findViewById(R.id.t2_pud_khbh);
                t2_khbh.setText(s_khbh);

                //手机号码
                t2_phone = (TextView) findViewById(R.id.t2_pud_phone);
                s_khbh = bdis[2] + "／" + bdis[3];
                t2_phone.setText(s_khbh);
                //隐藏反馈信息按钮
                if (bdis[2].equals("*")) {
                    t2_esf.setVisibility(View.GONE);
                }

                t2_vip = (TextView) findViewById(R.id.t2_pud_vip);
                t2_vip.setText(bdis[4]);
                t2_sex = (TextView) findViewById(R.id.t2_pud_sex);
                t2_sex.setText(bdis[5]);
                t2_type = (TextView) findViewById(R.id.t2_pud_type);
                t2_type.setText(bdis[6]);
                t2_mon = (TextView) findViewById(R.id.t2_pud_mon);
                t2_mon.setText(bdis[7]);
                t2_consta = (TextView) findViewById(R.id.t2_pud_consta);
                t2_consta.setText(bdis[8]);
                t2_address = (TextView) findViewById(R.id.t2_pud_address);
                t2_address.setText(bdis[9]);
                t2_unit = (TextView) findViewById(R.id.t2_pud_unit);
                t2_unit.setText(bdis[10]);
                t2_workstate = (TextView) findViewById(R.id.t2_pud_workstate);
                t2_workstate.setText(bdis[11]);
                t2_aihao = (TextView) findViewById(R.id.t2_pud_aihao);
                t2_aihao.setText(bdis[12]);
                t2_jibing = (TextView) findViewById(R.id.t2_pud_jibing);
                t2_jibing.setText(bdis[13]);
                t2_usems = (TextView) findViewById(R.id.t2_pud_usems);
                t2_usems.setText(bdis[14]);
                t2_result = (TextView) findViewById(R.id.t2_pud_result);
                t2_result.setText(bdis[15]);
                t2_play = (TextView) findViewById(R.id.t2_pud_play);
                t2_play.setText(bdis[16]);
                t2_wxsta = (TextView) findViewById(R.id.t2_pud_wxsta);
                s_khbh = bdis[17];
                t2_wxsta.setText(s_khbh);
                //查看微信有无
                t2_wxstad = (TextView) findViewById(R.id.t2_pud_wxstad);
                // Any value other than "无" is reduced to "有"; field 18 below is handled the same
                // way.
                if (!s_khbh.equals("无")) {
                    s_khbh = "有";
                }
                t2_wxstad.setText(s_khbh);

                s_khbh = bdis[18];
                t2_photo = (TextView) findViewById(R.id.t2_pud_photo);
                if (!s_khbh.equals("无")) {
                    s_khbh = "有";
                }
                t2_photo.setText(s_khbh);
            }

            Log.i(TAG, "onCreate: 2");
            // Reading pcap[11] needs at least 12 fields; fewer throw into the catch, while the
            // views already filled from bdis keep their text.
            if (cDis.length()>2) {
                pcap = cDis.substring(3,cDis.length()-1).split(",");

                tc_aihao = (TextView) findViewById(R.id.t2_pudc_aihao);
                tc_aihao.setText(pcap[5]);
                tc_jibing = (TextView) findViewById(R.id.t2_pudc_jibing);
                tc_jibing.setText(pcap[10]);
                tc_usems = (TextView) findViewById(R.id.t2_pudc_usems);
                tc_usems.setText(pcap[11]);
                tc_unit = (TextView) findViewById(R.id.t2_pudc_unit);
                s_khbh = pcap.length > 2 ? pcap[2] : "工作单位";
                tc_unit.setText(s_khbh);
            }
        } catch(Exception e){
            Toast toast = Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG);
            toast.show();
        }

        //反馈到服务器
        t2_esf = (Button) findViewById(R.id.t2_pud_esf);
        t2_esf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from MyApp again because onCreate's s_khbh was overwritten with display
                // text.
                String s_khbh = tmpApp.PGetKHBH();

                String s_result = WebPlinkSet(s_khbh);
                if (s_result.equals("2")) {
                    Toast toast = Toast.makeText(T2pubdis.this, "领取成功", Toast.LENGTH_LONG);
                    toast.show();

                    finish();
                } else {
                    Toast toast = Toast.makeText(T2pubdis.this, "执行出错", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        //查看关联患者
        t2_linked = (Button) findViewById(R.id.t2_pud_linked);
        t2_linked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到关联页面
                Intent intent = new Intent(T2pubdis.this, T2linklist.class);
                // Starts T2linklist with no extras, so it gets nothing from this Intent.
                startActivity(intent);
            }
        });

        //返回
        t2_back = (ImageButton) findViewById(R.id.t2_pud_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //定位到顶部
        myscrollView = (ScrollView) findViewById(R.id.t2_pscrollview);
        // Queued with post so the scroll runs after the current layout pass, when the filled views
        // have been measured.
        myscrollView.post(new Runnable() {
            @Override
            public void run() {
                myscrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Fetches the record's detail segments and keeps the outer brackets so the segment tags
     * survive: for {[0,a];[4,b]} it returns [0,a];[4,b]. It returns "" on a non-200 status or a
     * reply without "]}", and also after a network-error toast.
     */
    private String WebGetBaseDis(String akhbh) {
        String s_result = "";
        String s_DCODE = tmpApp.PGetDCODE();
        String s_pcode = tmpApp.PGetPcode();
        String s_url = tmpApp.PGetUrl();
        String s_second = tmpApp.PGetSecond();
        String s_dtok = tmpApp.PGetDTOK();

        // A code longer than nine characters is sent from index 8 on; a random 0–9999 RndID
        // follows the KHBH so URLs differ.
        String s_uid = s_pcode.length() > 9 ? s_pcode.substring(8) : s_pcode;
        Random random = new Random();
        int n_tmp = random.nextInt(10000);

        String urlpath = "http://" + s_url + "/mp/T2BaseDis.aspx?DCODE=" + s_DCODE +
                "&UID=" + s_uid + "&UCHK=" + s_second + "&UTOK=" + s_dtok + "&KHBH=" + akhbh + "&RndID=" + Integer.toString(n_tmp);
        try {
            URL url = new URL(urlpath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置连接超时
            connection.setConnectTimeout(50000);
            //设置读取超时
            connection.setReadTimeout(50000);
            //设置请求方式
            connection.setRequestMethod("GET");
            connection.connect();

            int n_state = connection.getResponseCode();
            if (n_state == 200) {
                InputStream inputStream = connection.getInputStream();
                //对inputStream进行操作
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String tmpStr = builder.toString();
                int aPos = tmpStr.indexOf("]}", 0);
                if (aPos > 0) {
                    s_result = tmpStr.substring(1, aPos + 1);
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toast.show();
        }

        return s_result;
    }

    /**
     * Sends the given code as the KLST parameter as it is, and returns the reply with its outer
     * characters and brackets removed, as in T2planedit's Web methods; t2_esf's listener treats
     * only "2" as success.
     */
    private String WebPlinkSet(String akhbh) {
        String s_result = "";
        String s_DCODE = tmpApp.PGetDCODE();
        String s_pcode = tmpApp.PGetPcode();
        String s_url = tmpApp.PGetUrl();
        String s_second = tmpApp.PGetSecond();
        String s_dtok = tmpApp.PGetDTOK();

        String s_uid = s_pcode.length() > 9 ? s_pcode.substring(8) : s_pcode;
        Random random = new Random();
        int n_tmp = random.nextInt(10000);

        String urlpath = "http://" + s_url + "/mp/T2basepublink.aspx?RndID=" + Integer.toString(n_tmp) + "&DCODE=" + s_DCODE +
                "&UID=" + s_uid + "&UCHK=" + s_second + "&UTOK=" + s_dtok + "&KLST=" + akhbh;
        try {
            URL url = new URL(urlpath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置连接超时
            connection.setConnectTimeout(50000);
            //设置读取超时
            connection.setReadTimeout(50000);
            //设置请求方式
            connection.setRequestMethod("GET");
            connection.connect();

            int n_state = connection.getResponseCode();
            if (n_state == 200) {
                InputStream inputStream = connection.getInputStream();
                //对inputStream进行操作
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                // For the reply {[2]}, aPos is 3; substring(1,4) gives [2], and the second
                // substring leaves "2".
                String tmpStr = builder.toString();
                int aPos = tmpStr.indexOf("]}", 0);
                if (aPos > 0) {
                    s_result = tmpStr.substring(1, aPos + 1);
                    s_result = s_result.substring(1, s_result.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toast.show();
        }

        return s_result;
    }
}
