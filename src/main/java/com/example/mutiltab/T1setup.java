/*
 * Loads four numeric reminder settings from the server into text fields and saves edited values
 * back. onCreate calls WebGetSet, splits its reply on commas and fills the four fields in order.
 * The OK handler cleans each field with MyApp.CheckCom, accepts digits only and sends them through
 * WebSetSet. Both request builders take session values from MyApp, add a random RndID and pass the
 * finished URL to WebGet, so every network error surfaces to them only as an empty string.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

//---------提醒设置：生日、使用到期、计划的提前天数和产品剩余数量
public class T1setup extends AppCompatActivity {
    private EditText t1_bir,t1_pro,t1_use,t1_plan;
    private Button btn_ok;
    private ImageButton t1_back;

    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t1setup);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));  //设置标题栏左侧时钟和电量的颜色
        tmpApp = (MyApp) getApplication();

        t1_bir = (EditText) findViewById(R.id.t1_su_bir);
        t1_pro = (EditText) findViewById(R.id.t1_su_pro);
        t1_use = (EditText) findViewById(R.id.t1_su_use);
        t1_plan = (EditText) findViewById(R.id.t1_su_plan);
        try {
            //读取已保存的设置：生日,产品剩余数量,使用到期,计划
            String[] s_set = this.WebGetSet().split(",");
            // If the reply is "" or has fewer than four fields, an index past the end throws and
            // the catch shows the toast; fields filled before that keep their values.
            t1_bir.setText(s_set[0]);
            t1_pro.setText(s_set[1]);
            t1_use.setText(s_set[2]);
            t1_plan.setText(s_set[3]);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        btn_ok= (Button) findViewById(R.id.t1_su_ok);
        btn_ok.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field passes through MyApp.CheckCom first; only the cleaned text is
                // validated and sent.
                String s_bir = tmpApp.CheckCom(t1_bir.getText().toString());
                String s_pro = tmpApp.CheckCom(t1_pro.getText().toString());
                String s_use = tmpApp.CheckCom(t1_use.getText().toString());
                String s_plan = tmpApp.CheckCom(t1_plan.getText().toString());
                // \d+ needs at least one digit and nothing else, so an empty field, a minus sign
                // or a decimal point all fail and nothing is sent.
                if (!s_bir.matches("\\d+") || !s_pro.matches("\\d+") || !s_use.matches("\\d+") || !s_plan.matches("\\d+")) {
                    Toast.makeText(T1setup.this, "输入错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only a reply body of exactly "2" counts as saved and closes the screen; any
                // other text, including "" after a network failure, shows the error toast and
                // keeps the screen open.
                String tmpa = WebSetSet(s_bir, s_pro, s_use, s_plan);
                if (tmpa.equals("2")) {
                    Toast.makeText(T1setup.this, "保存成功", Toast.LENGTH_LONG).show();
                    T1setup.this.finish();
                } else {
                    Toast.makeText(T1setup.this, "执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });
        t1_back = (ImageButton) findViewById(R.id.t1_su_back);
        t1_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T1setup.this.finish();
            }
        });
    }

    /**
     * Returns the unwrapped reply, expected as four comma-separated values, or "" on failure.
     */
    private String WebGetSet(){
        String dcode = tmpApp.PGetDCODE();
        String upid = tmpApp.PGetPcode();
        String uport = tmpApp.PGetUrl();
        String ucheck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        if (upid.length() > 9) {upid = upid.substring(8);}     //减短pcode为关键码
        int rndID = new Random().nextInt(10000);     //生成随机数
        // Besides RndID, this query carries only the session values; no settings are sent.
        String semDate = "DCODE=" + dcode + "&UID=" + upid + "&UCHK=" + ucheck + "&UTOK=" + utok + "&RndID=" + Integer.toString(rndID);
        return WebGet("http://" + uport + "/mp/T1SetupGet.aspx?" + semDate);
    }

    /**
     * Sends the four settings and returns the unwrapped reply for the caller to compare with "2".
     */
    private String WebSetSet(String sbir,String spro,String suse,String splan){
        String dcode = tmpApp.PGetDCODE();
        String upid = tmpApp.PGetPcode();
        String uport = tmpApp.PGetUrl();
        String ucheck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        if (upid.length() > 9) {upid = upid.substring(8);}     //减短pcode为关键码
        int rndID = new Random().nextInt(10000);     //生成随机数
        // The settings go out as SBIR, SPRO, SUSE and SPLN in the same order as the parameters;
        // the caller has already checked each as plain digits.
        String semdate="RndID=" + Integer.toString(rndID) + "&DCODE=" + dcode + "&UID=" + upid + "&UCHK=" + ucheck + "&UTOK=" + utok + "&SBIR=" + sbir  + "&SPRO=" + spro + "&SUSE=" + suse + "&SPLN=" + splan;
        return WebGet("http://" + uport + "/mp/T1Setup.aspx?" + semdate);
    }

    //发送请求，返回{[...]}中的内容
    private String WebGet(String wweb){
        String res = "";
        try{
            HttpURLConnection htc = (HttpURLConnection) new URL(wweb).openConnection();
            htc.setConnectTimeout(50000);
            htc.setReadTimeout(50000);
            htc.setRequestMethod("GET");
            htc.connect();
            // Any status other than 200 returns "" with no message.
            if( htc.getResponseCode() == 200) {
                InputStream is = htc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    // Line breaks are dropped, so a multi-line body is joined into one string
                    // before the search for "]}".
                    sb.append(line);
                }
                String limsg = sb.toString();
                // For "{[5,3,7,2]}" iloc is 9, substring(1,10) gives "[5,3,7,2]" and the next
                // substring leaves "5,3,7,2"; an iloc of -1 or 0 leaves res empty.
                int iloc = limsg.indexOf("]}", 0);
                if (iloc > 0) {
                    limsg = limsg.substring(1, iloc + 1);
                    res = limsg.substring(1, limsg.length() - 1);
                }
            }

        } catch(Exception e) {
            // Exceptions end with this toast, so callers see only "".
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return res;
    }
}
