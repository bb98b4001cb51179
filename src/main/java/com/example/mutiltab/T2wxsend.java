/*
 * Lets the user type a message for the customer currently held in MyApp and send it to the server
 * as one GET request. onCreate sizes a translucent, dialog-style window, shows the name and KHBH
 * from MyApp and wires two buttons. OK passes the checked text to WebSend, which URL-encodes it
 * through GetURLCode, adds the login values, reads the reply and extracts a status string. A
 * status of "2" closes the screen. Anything else, including the empty string returned when the
 * request or parsing fails, shows an error toast.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class T2wxsend extends AppCompatActivity {
    private MyApp tmpApp;
    private TextView t2_khbh;
    private EditText t2_wms;
    private Button btn_ok;

    private ImageButton t2_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();          //隐藏标题栏
        setContentView(R.layout.activity_t2wxsend);

        //定义全局的设置
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // On a 1080×2000 display this gives an 864×1200 window (80% of the width, 60% of the
        // height).
        lp.width = (int) (display.getWidth() * 0.80);
        lp.height = (int) (display.getHeight() * 0.60);

        lp.alpha = 0.8f; 				//透明度
        lp.dimAmount = 0.8f; 			//黑暗度
        this.getWindow().setAttributes(lp);
        this.setFinishOnTouchOutside(false);//默认为true，false为点击回退时或者activity以外的地方，activity不销毁

        tmpApp  = (MyApp) getApplication();
        String khbh  = tmpApp.PGetKHBH();
        // The label is the name followed by KHBH in parentheses, so a name "A" with KHBH "7" shows
        // "A(7)".
        String result = tmpApp.PGetNAME()+"("+khbh+")";
        t2_khbh = (TextView) findViewById(R.id.t2_ws_khbh);
        t2_khbh.setText(result);
        //清除
        t2_wms = (EditText) findViewById(R.id.t2_ws_wms);
        t2_wms.setText("");

        //OK
        btn_ok = (Button) findViewById(R.id.t2_ws_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t2khbh = tmpApp.PGetKHBH();
                t2_wms = (EditText) findViewById(R.id.t2_ws_wms);
                String wms = t2_wms.getText().toString();
                // The text goes through CheckCom before the empty check, so the check applies to
                // what CheckCom returns and not to the raw input.
                wms = tmpApp.CheckCom(wms);
                if (wms.equals(""))
                {
                    Toast.makeText(T2wxsend.this, "内容不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                // WebSend runs synchronously inside the click handler, so this handler does not
                // continue until the request finishes, fails or times out.
                String webret = WebSend(t2khbh,wms);
                // Only the exact status "2" counts as success; an empty string from a failed
                // request falls through to the error toast and the screen stays open.
                if (webret.equals("2")) {
                    Toast.makeText(T2wxsend.this, "提交成功",Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    Toast.makeText(T2wxsend.this, "执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });
        //BACK
        t2_back = (ImageButton) findViewById(R.id.t2_ws_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns the UTF-8 form encoding of str, so "a b&c" becomes "a+b%26c"; if the encoding is
     * rejected, the stack trace is printed and "" is returned.
     */
    private String GetURLCode(String str) {
        String strret = "";
        try {
            strret = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strret;
    }
    private String WebSend(String t2khbh,String wms) {
        String retstr = "";
        String openid = "";
        // 登录组件
        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        String second = tmpApp.PGetSecond();
        String dtok = tmpApp.PGetDTOK();
// 长度超过9时去掉前8位
        int pn = pcode.length();
        // Same trimming as the other requests: a 12-character pcode keeps only its last 4
        // characters.
        if (pn > 9) pcode = pcode.substring(8);
        // 取0-9999的随机数
        Random random = new Random();
        int rdnum = random.nextInt(10000);
        // URL构建
        wms = GetURLCode(wms);//特殊字符处理
        // The OPENID parameter is taken from PGetHDBH.
        openid = tmpApp.PGetHDBH();
        String webUrl = "http://" + url + "/mp/T2BaseWx.aspx?RndID=" + Integer.toString(rdnum)
                + "&DCODE=" + dcode
                + "&UID=" + pcode
                + "&UCHK=" + second
                + "&UTOK=" + dtok
                + "&KHBH=" + t2khbh
                + "&OPENID=" +openid
                + "&WMS="+wms;
        try {
            URL lurl = new URL(webUrl);
            HttpURLConnection conn = (HttpURLConnection) lurl
                    .openConnection();
            // Both connecting and reading may each wait up to 50 seconds before throwing.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200 skips reading, which leaves retstr as "".
            if (code == 200) {// 等于200 表示请求成功
                InputStream instream = conn.getInputStream();// 获取网络输入流
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(instream));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String resp = response.toString();
                // Parsing drops the first character and keeps the text between the second
                // character and "]}": a body of {[2]} gives "[2]" and then "2". A body without
                // "]}" after index 0 leaves "".
                int retint = resp.indexOf("]}", 0);
                if (retint > 0) {
                    retstr = resp.substring(1, retint + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        } catch (Exception e) {
            // Any failure, whether in the URL, the connection or the read, shows this toast and
            // returns "", which the caller reports as an error.
            Toast.makeText(T2wxsend.this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return retstr;
    }
}
