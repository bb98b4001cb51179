/*
 * Lets the user pick one of the current KHBH's orders that still owe money and hands it to the
 * order payment page. onCreate fetches the order list into a spinner, using a single "无" item when
 * the list is empty, and each selection fetches that order's figures to show its date and three
 * amounts. OK stores the chosen order number in MyApp with PSetAID, opens T2consmon and closes
 * this page.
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

/*
 *  客户收款：选择有欠款的订单，转到订单收款
 * */
public class T2basemoney extends AppCompatActivity {
    private MyApp tmpApp;
    private TextView t2_khbh, t2_gmdate, t2_ymoney, t2_ysk, t2_qk;
    private Spinner t2_renxh;
    private ImageButton t2_back;
    private Button btn_ok;
    /**
     * Spinner items, read by selected position; holds the order numbers or the single placeholder.
     */
    private String[] s_renxh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2basemoney);
        Window window=getWindow();
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        String khbh = tmpApp.PGetKHBH();
        String name = tmpApp.PGetNAME();
        try
        {
            String val = name + "(" + khbh + ")";
            t2_khbh = (TextView)findViewById(R.id.t2_bm_name);
            t2_khbh.setText(val);
            t2_gmdate = (TextView)findViewById(R.id.t2_bm_gmdate);
            t2_ymoney = (TextView)findViewById(R.id.t2_bm_ymoney);
            t2_ysk = (TextView)findViewById(R.id.t2_bm_ysk);
            t2_qk = (TextView)findViewById(R.id.t2_bm_qk);
            String s_msg = WebGetMoney(khbh);
            // An empty reply becomes the placeholder so the spinner has one item and both handlers
            // below can detect the no-order case by comparing with it.
            if (s_msg.equals(""))
                s_msg = "无";
            s_renxh = s_msg.split(",");
            t2_renxh = (Spinner) findViewById(R.id.t2_bm_renxh);
            ArrayAdapter<String> adapter1 =
                    new ArrayAdapter<String>(this, R.layout.font_spinner, s_renxh);
            t2_renxh.setAdapter(adapter1);
        }catch (Exception e)
        {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        //订单选择：显示 订单号,购买日期,应收,已收,欠款,储值余额
        t2_renxh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String val = s_renxh[position];
                String s_msg = "";
                if (!val.equals("无"))
                {
                    s_msg = WebGetConsDis(val, tmpApp.PGetKHBH());
                }
                String[] bdis = s_msg.split(",");
                // Fewer than five fields, as with the placeholder whose reply "" splits into one
                // field, keep the previous text in the four views.
                if (bdis.length > 4)
                {
                    t2_gmdate.setText(bdis[1]);
                    t2_ymoney.setText(bdis[2]);
                    t2_ysk.setText(bdis[3]);
                    t2_qk.setText(bdis[4]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_ok = (Button)findViewById(R.id.t2_bm_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position indexes s_renxh directly because the adapter was built from the
                // same array.
                int k1 = t2_renxh.getSelectedItemPosition();
                String val = s_renxh[k1];
                if (val.equals("无")) {
                    Toast.makeText(T2basemoney.this, "没有欠款订单", Toast.LENGTH_LONG).show();
                    return;
                }
                //订单号传给收款页面
                tmpApp.PSetAID(val);
                Intent it = new Intent(T2basemoney.this, T2consmon.class);
                startActivity(it);
                // Closing this page means going back from the payment page does not return here.
                finish();
            }
        });
        //设置返回
        t2_back = (ImageButton) findViewById(R.id.t2_bm_back);
        t2_back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });
    }

    //有欠款的订单
    private String WebGetMoney(String khbh)
    {
        // page carries its own ? query start, so WebGet appends the session values with &.
        return WebGet("T2BaseMoneyGet.aspx?KHBH=" + khbh);
    }

    //订单收款信息
    private String WebGetConsDis(String renxh, String khbh)
    {
        return WebGet("T2ConsMonGet.aspx?RENXH=" + renxh + "&KHBH=" + khbh);
    }

    /**
     * Appends the session values after page and returns the body from its second character through
     * the first "]}", minus one character at each end: "{[a,b]}" yields "[a,b]" and then "a,b".
     * Returns "" on a non-200 status or when no "]}" follows the first character.
     */
    private String WebGet(String page)
    {
        String url_OAT = "";
        String s_ret = "";

        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();
        // A Pcode longer than nine characters is sent from its ninth character on; nine or fewer
        // are sent whole.
        if (pcode.length() > 9)
            pcode = pcode.substring(8);
        Random rand = new Random();
        int cnt = rand.nextInt(10000);
        String rid = Integer.toString(cnt);
        url_OAT = "http://" + ip + "/mp/" + page + "&DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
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
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){//连接成功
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
            // Network errors show a toast and return an empty string, which onCreate turns into
            // the placeholder.
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return s_ret;
    }
}
