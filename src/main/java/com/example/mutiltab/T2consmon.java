/*
 * Shows one record for the current customer, takes entered amounts and a payment type, and sends
 * them to the server. onCreate fetches the record with WebGetConsDis and the payment-type list
 * with WebGetZftype, fills the views and attaches three button handlers. The record array bdis is
 * shared state: the OK handler checks it and sends its first entry back. A second screen, started
 * for a result, returns an amount that onActivityResult writes into the fmoney view. Each Web*
 * helper builds a GET URL from values held by MyApp and cuts a comma list out of the response
 * body.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class T2consmon extends AppCompatActivity {
    private MyApp tmpApp;
    private EditText t2_inmoney, t2_dmoney;
    private TextView t2_renxh, t2_khbh, t2_gmdate, t2_ymoney, t2_ysk, t2_qk, t2_sy, t2_fmoney;
    private Spinner t2_zftype;
    private ImageButton t2_back;
    private Button t2_qchk, t2_ok;
    /**
     * bdis holds the comma-split record from WebGetConsDis and stays null when that call returns
     * ""; zftype backs the payment-type spinner.
     */
    private String[] bdis, zftype;

    private static final String TAG = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2consmon);
        Window window=getWindow();
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        // aid is passed as WebGetConsDis's first argument, so it goes out as the RENXH parameter.
        String aid = tmpApp.PGetAID();
        String khbh = tmpApp.PGetKHBH();
        try
        {
            String retstr = WebGetConsDis(aid, khbh);
            // An empty result means the request failed or the body had no "]}" marker; bdis stays
            // null and the views keep their layout text.
            if (!retstr.equals("")){
                // Entries are read by index 0 to 5 into renxh, gmdate, ymoney, ysk, qk and sy.
                // Fewer than six throws ArrayIndexOutOfBoundsException, which the catch below
                // turns into a toast. String.split drops trailing empty fields, so a record whose
                // last values are empty also comes up short.
                bdis = retstr.split(",");
                String val = bdis[0];
                t2_renxh = (TextView) findViewById(R.id.t2_csm_renxh);
                t2_renxh.setText(val);
                val = tmpApp.PGetKHBH();
                val = tmpApp.PGetNAME()+"(" + val + ")";
                t2_khbh = (TextView) findViewById(R.id.t2_csm_name);
                t2_khbh.setText(val);
                val = bdis[1];
                t2_gmdate = (TextView) findViewById(R.id.t2_csm_gmdate);
                t2_gmdate.setText(val);
                val = bdis[2];
                t2_ymoney = (TextView) findViewById(R.id.t2_csm_ymoney);
                t2_ymoney.setText(val);
                val = bdis[3];
                t2_ysk = (TextView) findViewById(R.id.t2_csm_ysk);
                t2_ysk.setText(val);
                val = bdis[4];
                t2_qk = (TextView)findViewById(R.id.t2_csm_qk);
                t2_qk.setText(val);
                val = bdis[5];
                t2_sy = (TextView)findViewById(R.id.t2_csm_sy);
                t2_sy.setText(val);
            }
            String s_msg = WebGetZftype();
            // The "无" entry is prepended so the spinner always has a first item; when WebGetZftype
            // returns "", the string "无," splits into that single entry because the trailing empty
            // field is dropped.
            s_msg = "无," + s_msg;
            zftype = s_msg.split(",");
            t2_zftype = (Spinner)findViewById(R.id.t2_csm_zftype);
            ArrayAdapter<String> adapter1 =
                    new ArrayAdapter<String>(this, R.layout.font_spinner, zftype);
            t2_zftype.setAdapter(adapter1);

            t2_inmoney = (EditText) findViewById(R.id.t2_csm_inmoney);
            // The starting "0" values let the OK handler parse these fields without the user
            // editing them.
            t2_inmoney.setText("0");
            t2_dmoney = (EditText) findViewById(R.id.t2_csm_dmoney);
            t2_dmoney.setText("0");
            t2_fmoney = (TextView)findViewById(R.id.t2_csm_fmoney);
            t2_fmoney.setText("0");
        }catch (Exception e)
        {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        t2_qchk = (Button)findViewById(R.id.t2_csm_qchk);
        t2_qchk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String aid = tmpApp.PGetAID();
                String khbh = tmpApp.PGetKHBH();
                // The extra joins customer number and aid with an underscore, e.g. "K1" and "A2"
                // give "K1_A2". Request code 0; the chosen amount comes back through
                // onActivityResult.
                String mnis = khbh + "_" + aid;
                Intent it = new Intent();
                it.putExtra("MNIS", mnis);
                it.setClass(T2consmon.this, T2conponsel.class);
                startActivityForResult(it, 0);
            }
        });
        t2_ok = (Button)findViewById(R.id.t2_csm_ok);
        t2_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String val;
                float qk, inmoney, dm, fm, sy;

                // This guard covers the bdis[0] read below; qk and sy are read back from views
                // that onCreate filled from bdis[4] and bdis[5].
                if (bdis == null || bdis.length < 6)    //单据明细未取得
                {
                    Toast.makeText(T2consmon.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
                    return;
                }
                t2_qk = (TextView)findViewById(R.id.t2_csm_qk);
                val = t2_qk.getText().toString();
                qk = Float.parseFloat(val);
                t2_inmoney = (EditText) findViewById(R.id.t2_csm_inmoney);
                val = t2_inmoney.getText().toString();
                // The pattern matches only "" or a single ".", two inputs that Float.parseFloat
                // would reject.
                if (val.matches("\\.?"))    //收款金额为空
                {
                    Toast.makeText(T2consmon.this, "收款金额错误", Toast.LENGTH_LONG).show();
                    return;
                }
                inmoney = Float.parseFloat(val);
                t2_dmoney = (EditText) findViewById(R.id.t2_csm_dmoney);
                val = t2_dmoney.getText().toString();
                if (val.matches("\\.?"))    //储值金额为空
                {
                    Toast.makeText(T2consmon.this, "储值金额错误", Toast.LENGTH_LONG).show();
                    return;
                }
                dm = Float.parseFloat(val);
                t2_fmoney = (TextView)findViewById(R.id.t2_csm_fmoney);
                val = t2_fmoney.getText().toString();
                // fm is the amount returned by T2conponsel, or "0" if none was chosen.
                fm = Float.parseFloat(val);
                t2_sy = (TextView)findViewById(R.id.t2_csm_sy);
                val = t2_sy.getText().toString();
                sy = Float.parseFloat(val);
                t2_zftype = (Spinner)findViewById(R.id.t2_csm_zftype);
                // This local zftype shadows the field and holds the selected text, which can be
                // the "无" placeholder; it is sent as is.
                String zftype = t2_zftype.getSelectedItem().toString();
                // dm may not exceed sy; e.g. sy 50 with dm 60 is rejected, while dm 50 passes.
                if (dm > sy)
                {
                    Toast.makeText(T2consmon.this, "储值金额错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // The three amounts together may not exceed qk: qk 100 with inmoney 60, dm 30 and
                // fm 20 sums to 110 and is rejected; a sum equal to qk passes.
                if ((inmoney + dm + fm) > qk)
                {
                    Toast.makeText(T2consmon.this, "收款金额错误", Toast.LENGTH_LONG).show();
                    return;
                }
                String khbh = tmpApp.PGetKHBH();
                String renxh = bdis[0];
                // The raw field text, not the parsed floats, is sent, so the server receives the
                // amounts as typed.
                String inm = t2_inmoney.getText().toString();
                String dm1 = t2_dmoney.getText().toString();
                String fm1 = t2_fmoney.getText().toString();
                val = WebSetCons(khbh, renxh, inm, dm1, fm1, "",zftype);
                // Only the answer "2" counts as success; "" from a failed request takes the error
                // branch and the screen stays open.
                if (val.equals("2"))
                {
                    Toast.makeText(T2consmon.this, "保存成功", Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    Toast.makeText(T2consmon.this, "执行出错", Toast.LENGTH_LONG).show();
                    t2_ok.setEnabled(true);
                }
            }
        });
        //设置返回
        t2_back = (ImageButton) findViewById(R.id.t2_csm_back);
        t2_back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * The request code is not checked; only RESULT_OK writes MNVAL into fmoney, so a cancelled
     * selection keeps the previous amount.
     */
    protected void onActivityResult(int reqcode, int rescode, Intent data)
    {
        if (rescode == RESULT_OK)
        {
            String stmp = data.getExtras().getString("MNVAL");
            t2_fmoney = (TextView)findViewById(R.id.t2_csm_fmoney);
            t2_fmoney.setText(stmp);

        }
    }

    /**
     * Returns the payment-type list as comma text, or "" when the status is not 200, the body has
     * no "]}", or an exception occurs. Only the exception case shows a toast.
     */
    private String WebGetZftype()
    {
        String url_OAT = "";
        String s_ret = "";

        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();
        // Values longer than nine characters lose their first eight, so a ten-character value
        // keeps only its last two; shorter values are sent unchanged.
        if (pcode.length() > 9)
            pcode = pcode.substring(8);
        Random rand = new Random();
        // RndID is 0 to 9999, so repeated requests usually carry different URLs.
        int cnt = rand.nextInt(10000);
        String rid = Integer.toString(cnt);
        url_OAT = "http://" + ip + "/mp/T2conmontype.aspx?DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
                uchk + "&UTOK=" + UTOK +"&RndID=" + rid;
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
                Log.i(TAG, s_body);
                // k must be above 0; a marker at index 0, or none at all, leaves s_ret as "".
                int k = s_body.indexOf("]}", 0);
                if (k > 0) {
                    // Trace: body "{[a,b]}" gives k=5, substring(1,6) is "[a,b]", and dropping its
                    // first and last characters leaves "a,b".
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
     * Encodes the text as UTF-8 URL form; returns "" if UnsupportedEncodingException is thrown.
     */
    private String GetURLCode(String strURL)
    {
        String sbuf = "";
        try {
            sbuf = URLEncoder.encode(strURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sbuf;
    }

    /**
     * Sends the entry as one GET request and returns the text cut from the body, "2" being read as
     * success by the caller. fcode is sent as given; the OK handler passes "".
     */
    private String WebSetCons(String khbh, String renxh, String inmoney, String dm, String fm,String fcode, String zftype)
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
        // Only zftype is URL-encoded, since it can hold non-ASCII text such as the placeholder;
        // the other values are concatenated unencoded.
        zftype = GetURLCode(zftype);
        url_OAT = "http://" + ip + "/mp/T2ConsMonSet.aspx?DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
                uchk + "&UTOK="+UTOK+"&RENXH=" + renxh + "&KHBH=" + khbh + "&INMONEY="+  inmoney + "&DMONEY=" + dm +
                "&FMONEY="+fm+"&FCODE="+fcode+"&ZFTYPE="+zftype+"&RndID=" + rid;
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
     * Fetches the record for khbh; the renxh parameter actually receives the aid from onCreate.
     * The result is cut from the body the same way as in WebGetZftype.
     */
    private String WebGetConsDis(String renxh, String khbh)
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
        url_OAT = "http://" + ip + "/mp/T2ConsMonGet.aspx?DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
                uchk + "&UTOK=" + UTOK +"&RENXH="+renxh+"&KHBH="+khbh+"&RndID=" + rid;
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

}
