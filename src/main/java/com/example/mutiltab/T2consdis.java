/*
 * Shows one order, whose id comes from MyApp's PGetAID: it fetches the order record, fills the
 * labels from its comma-separated fields, loads the line-item list into a WebView, and offers
 * cancel, collect-payment and back buttons. onCreate writes the name label as "name(customer
 * number)", and both action handlers read the customer number back out of that label text, so the
 * label format links them. Each action first checks one character of MyApp's PGetCON string, index
 * 2 for cancel and index 26 for payment, where "0" denies. The three HTTP helpers and ConsList
 * build their URLs from the same MyApp values with the same uid trimming and random RndID.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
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
 *  订单详情
 * */
public class T2consdis extends AppCompatActivity {
    /**
     * Order fields by position: 0 person, 1 date, 2 department, and 3 plus 5 to 15 fill the other
     * labels; index 4 is not shown, and index 15 is the review status the cancel handler checks.
     */
    private String[] bdis;
    private WebView myweb;
    private WebSettings webSettings;
    private Button t2_cancel;
    private Button t2_mon;
    private ImageButton t2_back;
    // 顾客明细
    private TextView t2_renxh;
    /**
     * Holds the name label, not a number; its text carries the customer number in brackets.
     */
    private TextView t2_khbh;
    private TextView t2_gmdate;
    private TextView t2_depart;
    private TextView t2_splayer;
    private TextView t2_shaddr;
    private TextView t2_shphn;
    private TextView t2_stype;
    private TextView t2_ymoney;
    private TextView t2_dmoney;
    private TextView t2_inmoney;
    private TextView t2_flow;
    private TextView t2_pms;
    private TextView t2_ksend;
    private TextView t2_ksid;
    /**
     * Review status label, filled from bdis[15] and read again by the cancel handler.
     */
    private TextView t2_pchk;
    private MyApp tmpApp;//全局变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2consdis);

        Window win = getWindow();
        // The status bar takes the col_btitle colour from resources.
        win.setStatusBarColor(T2consdis.this.getResources().getColor(R.color.col_btitle));
        //获取全局变量
        tmpApp = (MyApp) this.getApplication();//获取MyApp
        // The same order id drives the detail request, the WebView list and the cancel request.
        String aid = tmpApp.PGetAID();
        try {
            String jsonstr = WebGetConsDis(aid);

            String subjstr = "";
            // The body is split on ";" and the last segment starting with "[0" becomes the order
            // record; if the fetch failed, jsonstr is "", its only segment is empty, substring
            // throws, and the catch shows the error toast without loading the WebView.
            String dzlst[] = jsonstr.split(";");
            for (int i = 0; i < dzlst.length; i++) {
                String headstr = dzlst[i].substring(0, 2);
                if (headstr.equals("[0")) {
                    subjstr = dzlst[i];
                }
            }
            if (subjstr.length() > 2) {
                // For "[0,v0,v1,...,v15]" the leading "[0," and trailing "]" are removed, leaving
                // "v0,...,v15" for the comma split; at least 16 fields are needed, and because
                // split drops trailing empty strings, an empty last field also counts as missing,
                // making indexing throw after some labels are already set.
                subjstr = subjstr.substring(3);
                subjstr = subjstr.substring(0, subjstr.length() - 1);
                bdis = subjstr.split(",");
                t2_renxh = (TextView) this.findViewById(R.id.t2_ecd_renxh);
                t2_renxh.setText(bdis[0]);//人员
                // The name and customer number come from MyApp, not from the fetched record.
                String namestr = tmpApp.PGetNAME();
                String cstkhbh = tmpApp.PGetKHBH();
                namestr = namestr + "(" + cstkhbh + ")";
                t2_khbh = (TextView) this.findViewById(R.id.t2_ecd_name);
                t2_khbh.setText(namestr);//姓名
                String gmdate = bdis[1];
                t2_gmdate = (TextView) this.findViewById(R.id.t2_ecd_gmdate);
                t2_gmdate.setText(gmdate);
                String ddepart = bdis[2];
                t2_depart = (TextView) this.findViewById(R.id.t2_ecd_depart);
                t2_depart.setText(ddepart);
                String strvalue = bdis[3];
                t2_splayer = (TextView) this.findViewById(R.id.t2_ecd_splayer);
                t2_splayer.setText(strvalue);
                strvalue = bdis[5];
                t2_shaddr = (TextView) this.findViewById(R.id.t2_ecd_shaddr);
                t2_shaddr.setText(strvalue);
                strvalue = bdis[6];
                t2_shphn = (TextView) this.findViewById(R.id.t2_ecd_shphn);
                t2_shphn.setText(strvalue);
                strvalue = bdis[7];
                t2_stype = (TextView) this.findViewById(R.id.t2_ecd_stype);
                t2_stype.setText(strvalue);
                strvalue = bdis[8];
                t2_ymoney = (TextView) this.findViewById(R.id.t2_ecd_ymoney);
                t2_ymoney.setText(strvalue);
                strvalue = bdis[9];
                t2_dmoney = (TextView) this.findViewById(R.id.t2_ecd_dmoney);
                t2_dmoney.setText(strvalue);
                strvalue = bdis[10];
                t2_inmoney = (TextView) this.findViewById(R.id.t2_ecd_inmoney);
                t2_inmoney.setText(strvalue);
                strvalue = bdis[11];
                t2_flow = (TextView) this.findViewById(R.id.t2_ecd_flow);
                t2_flow.setText(strvalue);
                strvalue = bdis[12];
                t2_pms = (TextView) this.findViewById(R.id.t2_ecd_pms);
                t2_pms.setText(strvalue);
                strvalue = bdis[13];
                t2_ksend = (TextView) this.findViewById(R.id.t2_ecd_ksend);
                t2_ksend.setText(strvalue);
                strvalue = bdis[14];
                t2_ksid = (TextView) this.findViewById(R.id.t2_ecd_ksid);
                t2_ksid.setText(strvalue);
                strvalue = bdis[15];
                t2_pchk = (TextView) this.findViewById(R.id.t2_ecd_pchk);
                t2_pchk.setText(strvalue);
            }
            //webview显示
            ConsList(aid);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        // 撤销订单
        t2_cancel = (Button) this.findViewById(R.id.t2_ecd_cancel);
        t2_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confstr = tmpApp.PGetCON();
                // confstr must have at least 3 characters; any character other than "0" at index 2
                // allows cancelling.
                String set_sta = confstr.substring(2, 3);
                if (set_sta.equals("0")) {
                    Toast.makeText(T2consdis.this, "没有撤销权限", Toast.LENGTH_LONG).show();
                    return;
                }
                t2_pchk = (TextView) T2consdis.this.findViewById(R.id.t2_ecd_pchk);
                // Cancelling is refused once the status label shows the reviewed text.
                if (t2_pchk.getText().toString().equals("已审核")) {
                    Toast.makeText(T2consdis.this, "订单已审核，不能撤销", Toast.LENGTH_LONG).show();
                } else {
                    String setjid = tmpApp.PGetAID();
                    // 从"姓名(客户编号)"中取出客户编号
                    t2_khbh = (TextView) T2consdis.this.findViewById(R.id.t2_ecd_name);
                    String cstid = t2_khbh.getText().toString();
                    if (cstid.length() < 11) {    // 订单详情未取得
                        Toast.makeText(T2consdis.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Takes the 10 characters before the closing bracket: "Li(1234567890)" gives
                    // "1234567890". This assumes a 10-character customer number; "Li(12345678)"
                    // would give "i(12345678".
                    cstid = cstid.substring(cstid.length() - 11);
                    cstid = cstid.substring(0, 10);
                    // 提交撤销
                    String jsonstr = WebSetCancel(cstid, setjid);
                    if (jsonstr.equals("2")) {
                        Toast.makeText(T2consdis.this, "撤销成功", Toast.LENGTH_LONG).show();
                        T2consdis.this.finish();
                    } else {
                        Toast.makeText(T2consdis.this, "执行出错", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // 收款
        t2_mon = (Button) this.findViewById(R.id.t2_ecd_mon);
        t2_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confstr = tmpApp.PGetCON();
                // confstr needs at least 27 characters; index 26 is the payment flag.
                String set_sta = confstr.substring(26, 27);
                if (set_sta.equals("0")) {
                    Toast.makeText(T2consdis.this, "没有收款权限", Toast.LENGTH_LONG).show();
                    return;
                }
                t2_khbh = (TextView) T2consdis.this.findViewById(R.id.t2_ecd_name);
                String cstid = t2_khbh.getText().toString();
                if (cstid.length() < 11) {    // 订单详情未取得
                    Toast.makeText(T2consdis.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
                    return;
                }
                // Same extraction as in the cancel handler, with the same 10-character assumption.
                cstid = cstid.substring(cstid.length() - 11);
                cstid = cstid.substring(0, 10);
                // The parsed number is stored in MyApp before T2consmon starts; this page stays
                // open beneath it.
                tmpApp.PSetKHBH(cstid);
                //定义要跳转的Activity
                Intent intent = new Intent(T2consdis.this, T2consmon.class);
                //执行Activity切换
                startActivity(intent);
            }
        });

        // 返回键
        t2_back = (ImageButton) this.findViewById(R.id.t2_ecd_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T2consdis.this.finish();
            }
        });
    }

    // 撤销订单，返回"2"表示成功
    private String WebSetCancel(String khbh, String renxh) {
        // Trims both brackets like the coupon helpers, so a body "{[2]}" returns "2"; it returns
        // "" on a non-200 status, a body without "]}" or an exception.
        String jsonstr = "";
        //设置Parames
        String dcode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        String sUrl = "";
        int responceCode;
        Random r = new Random();
        int rid = r.nextInt(10000);
        // A uid longer than 9 characters is sent without its first 8, as in every helper here.
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        // The order id goes as RENXH and the customer number as KHBH.
        sUrl = "http://" + ip + "/mp/T2ConsCancel.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + uchk + "&UTOK=" + utok +
                "&RENXH=" + renxh + "&KHBH=" + khbh + "&RndID=" + Integer.toString(rid);
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            responceCode = conn.getResponseCode();
            if (responceCode == 200) {//结果获取成功
                InputStream is = conn.getInputStream();//得到流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));//用于读流
                StringBuilder stringBuilder = new StringBuilder();//字符串容器
                String str = "";
                while ((str = bufferedReader.readLine()) != null) {//逐行读取直到结束
                    stringBuilder.append(str);//给容器添加字符串
                }
                String respstr = stringBuilder.toString();
                int blkpos = respstr.indexOf("]}", 0);
                if (blkpos > 0) {
                    jsonstr = respstr.substring(1, blkpos + 1);
                    jsonstr = jsonstr.substring(1, jsonstr.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T2consdis.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return jsonstr;
    }

    // 获取订单详情
    private String WebGetConsDis(String renxh) {
        // Unlike WebSetCancel it keeps the square brackets: "{[0,a,b]}" returns "[0,a,b]", which
        // onCreate needs in order to find the "[0" segment.
        String jsonstr = "";
        //设置Parames
        String dcode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        String sUrl = "";
        Random r = new Random();
        int rid = r.nextInt(10000);
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        sUrl = "http://" + ip + "/mp/T2ConsDis.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + uchk + "&UTOK=" + utok +
                "&RENXH=" + renxh + "&RndID=" + Integer.toString(rid);
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int responceCode = conn.getResponseCode();
            if (responceCode == 200) {//结果获取成功
                InputStream is = conn.getInputStream();//得到流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));//用于读流
                StringBuilder stringBuilder = new StringBuilder();//字符串容器
                String str = "";
                while ((str = bufferedReader.readLine()) != null) {//逐行读取直到结束
                    stringBuilder.append(str);//给容器添加字符串
                }
                String respstr = stringBuilder.toString();
                int blkpos = respstr.indexOf("]}", 0);
                if (blkpos > 0) {
                    jsonstr = respstr.substring(1, blkpos + 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return jsonstr;
    }

    // 在WebView中显示明细列表
    private void ConsList(String renxh) {
        //获取全局变量
        String dcode = tmpApp.PGetDCODE();
        // Builds the list page URL from the same values as the helpers and hands it to init; the
        // page is rendered in the WebView, not parsed here.
        String uid = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        Random r = new Random();
        int rid = r.nextInt(10000);
        String httpUrl = "http://" + ip + "/mp/ConsDisLst.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + uchk + "&UTOK=" + utok +
                "&RENXH=" + renxh + "&RndID=" + Integer.toString(rid);
        init(httpUrl);
    }

    // web 初始化
    private void init(String url) {
        // Settings are applied before loadUrl so the first load already uses them, including
        // JavaScript and zoom.
        myweb = (WebView) this.findViewById(R.id.webview);
        webSettings = myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式
        webSettings.setLoadsImagesAutomatically(true);//显示图片
        webSettings.setBuiltInZoomControls(true);//启用内置的缩放控件
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);//可以使用插件，即支持flash
        webSettings.setJavaScriptEnabled(true);//启动JavaScript的支持
        webSettings.setDefaultTextEncodingName("utf-8");//设置默认编码为utf-8
        myweb.loadUrl(url);
    }
}
