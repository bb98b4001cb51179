/*
 * Lists SDH values for the current customer in a spinner, shows three details of the one selected,
 * and opens the QR screen for it. onCreate fills the spinner from WebGetGet, and each selection
 * queries WebGetGetInf and fills the pro, sl and cdate views. The OK button hands the chosen value
 * to T2gtccode through MyApp's PSetSEL, so it must be stored before that activity starts. Both
 * helpers call the same server page: an empty SDH asks for the list, a filled one for a single
 * item's details.
 */
package com.example.mutiltab;

import android.content.Intent;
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
import java.util.Random;

public class T2getchk extends AppCompatActivity {
    private MyApp tmpApp;
    private TextView t2_khbh, t2_pro,t2_cdate,t2_sl;
    private Spinner t2_sdh;
    private ImageButton t2_back;
    private Button btn_ok;
    /**
     * s_pro holds the split details of the current selection; s_sdh backs the spinner adapter, so
     * spinner positions index straight into it.
     */
    private String[] s_pro;
    private String[]  s_sdh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2getchk);
        Window window=getWindow();
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        String khbh = tmpApp.PGetKHBH();
        String name = tmpApp.PGetNAME();
        try
        {
            String val = name + "(" + khbh + ")";
            t2_khbh = (TextView)findViewById(R.id.t2_gtc_khbh);
            t2_khbh.setText(val);
            t2_pro = (TextView)findViewById(R.id.t2_gtc_pro);
            // These views are cleared so nothing shows until a selection returns details.
            t2_pro.setText("");
            t2_sl = (TextView)findViewById(R.id.t2_gtc_sl);
            t2_sl.setText("");
            t2_cdate = (TextView)findViewById(R.id.t2_gtc_cdate);
            t2_cdate.setText("");
            String s_msg = WebGetGet(khbh);
            // A failed request or an empty list becomes the single entry "无", so the spinner
            // always has an item and the handlers below can test for it.
            if (s_msg.equals(""))
                s_msg = "无";
            s_sdh = s_msg.split(",");
            t2_sdh = (Spinner) findViewById(R.id.t2_gtc_sdh);
            ArrayAdapter<String> adapter1 =
                    new ArrayAdapter<String>(this, R.layout.font_spinner, s_sdh);
            t2_sdh.setAdapter(adapter1);
        }catch (Exception e)
        {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        // The listener is attached outside the try and relies on t2_sdh having been found inside
        // it.
        t2_sdh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String val = s_sdh[position];
                String s_msg;

                // The placeholder needs no request; "无" splits into one entry, so the length test
                // below skips and the views keep their previous text.
                if (val.equals("无"))
                {
                    s_msg = "无";
                }
                else {
                    String khbh = tmpApp.PGetKHBH();
                    s_msg = WebGetGetInf(khbh, val);
                }
                s_pro = s_msg.split(",");
                // Details are read from indexes 1 to 3, so the server's list is expected to hold
                // at least four entries; index 0 is not shown.
                if (s_pro.length > 1)
                {
                    t2_pro.setText(s_pro[1]);
                    t2_sl.setText(s_pro[2]);
                    t2_cdate.setText(s_pro[3]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_ok = (Button)findViewById(R.id.t2_gtc_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position indexes s_sdh directly because the adapter was built from that same
                // array.
                int k1 = t2_sdh.getSelectedItemPosition();
                String val = s_sdh[k1];
                if (!val.equals("无")) {
                    // T2gtccode reads this value back with PGetSEL in its onCreate, so it has to
                    // be set before startActivity.
                    tmpApp.PSetSEL(val);
                    Intent it = new Intent(T2getchk.this, T2gtccode.class);
                    startActivity(it);
                }
            }
        });
        //设置返回
        t2_back = (ImageButton) findViewById(R.id.t2_gtc_back);
        t2_back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Requests the SDH list with an empty SDH parameter. It returns the comma list cut from the
     * body, or "" on a non-200 status, a missing "]}" marker or an exception.
     */
    private String WebGetGet(String khbh)
    {
        String url_OAT = "";
        String s_ret = "";

        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();
        // Same trimming as the other requests: values longer than nine characters drop their first
        // eight.
        if (pcode.length() > 9)
            pcode = pcode.substring(8);
        Random rand = new Random();
        int cnt = rand.nextInt(10000);
        String rid = Integer.toString(cnt);
        url_OAT = "http://" + ip + "/mp/T2GetChk.aspx?DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
                uchk + "&UTOK=" + UTOK +"&KHBH="+khbh+"&SDH=&RndID=" + rid;
        try {
            //打开url链接
            URL url = new URL(url_OAT);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();//得到连接对象
            connection.setConnectTimeout(50000);//设置连接时间

            /*超时时间*/
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200){//连接成功
                //使用输入流接收
                InputStream is = connection.getInputStream();
                //使用字符缓冲流接收
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();//存储读取的数据
                //定义读取的行
                String line;
                while ((line = br.readLine())!=null){//循环读取
                    builder.append(line);//拼接行数据
                }
                String s_body = builder.toString();
                int k = s_body.indexOf("]}", 0);
                if (k > 0) {
                    s_ret = s_body.substring(1, k + 1);
                    s_ret = s_ret.substring(1, s_ret.length() - 1);
                }
            }
        }catch (Exception e){
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return s_ret;
    }

    /**
     * Calls the same page with SDH set and an empty PCODE; sdh is concatenated without URL
     * encoding.
     */
    private String WebGetGetInf(String khbh, String sdh)
    {
        String url_OAT = "";
        String s_ret = "";

        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();
        if (pcode.length() > 9)
            pcode = pcode.substring(8);
        Random rand = new Random();
        int cnt = rand.nextInt(10000);
        String rid = Integer.toString(cnt);
        url_OAT = "http://" + ip + "/mp/T2GetChk.aspx?DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
                uchk + "&UTOK="+UTOK+"&KHBH="+khbh+"&SDH="+sdh+"&PCODE=&RndID=" + rid;
        try {
            //打开url链接
            URL url = new URL(url_OAT);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();//得到连接对象
            connection.setConnectTimeout(50000);//设置连接时间

            /*超时时间*/
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200){//连接成功
                //使用输入流接收
                InputStream is = connection.getInputStream();
                //使用字符缓冲流接收
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();//存储读取的数据
                //定义读取的行
                String line;
                while ((line = br.readLine())!=null){//循环读取
                    builder.append(line);//拼接行数据
                }
                String s_body = builder.toString();
                // For a body such as "{[x,y,z,w]}", the two substrings leave "x,y,z,w", which the
                // selection handler splits into s_pro.
                int k = s_body.indexOf("]}", 0);
                if (k > 0) {
                    s_ret = s_body.substring(1, k + 1);
                    s_ret = s_ret.substring(1, s_ret.length() - 1);
                }
            }
        }catch (Exception e){
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return s_ret;
    }

}
