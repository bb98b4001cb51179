/*
 * Builds a report filter screen with five drop-down lists and, on confirm, loads a server report
 * page into an embedded WebView. onCreate fills the date, selection and condition lists from fixed
 * comma-separated text. It fills the region and customer-type lists from one sectioned string
 * fetched by WebGetBaseCon. Choosing a customer type refetches the region list through GetProType.
 * Every request starts with the same query values read from the MyApp instance (host, codes,
 * tokens) and ends with a random RndID.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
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

public class T6totalget extends AppCompatActivity {
    protected static final String TAG = null;

    /**
     * The spinners show the matching s_* arrays. The confirm handler reads their current
     * selections, so every adapter must be set before it runs.
     */
    private Spinner t1_date, t1_sel, t1_pro, t1_item, t1_ctype;
    private String s_date[];
    private String s_sel[];
    private String s_pro[];
    private String s_ctype[];
    private String s_item[];
    /**
     * Holds the semicolon-separated sections of the config string returned by WebGetBaseCon.
     */
    private String blist[];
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
        setContentView(R.layout.activity_t6totalget);
        //-----修改顶部标题栏的颜色
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        tmpApp = ((MyApp)this.getApplication());

        //-------------初始化-----------------------
        try {
            //付款时间
            String s_tmp1 = "今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度";
            // The position chosen in this list, 0 to 8, is sent as UDAT, so reordering the entries
            // changes what the server receives.
            s_date = s_tmp1.split(",");
            t1_date = (Spinner) findViewById(R.id.t1_tgt_date);
            ArrayAdapter<String> adapter_date = new ArrayAdapter<String>(this, R.layout.font_spinner, s_date);
            t1_date.setAdapter(adapter_date);
            //付款选择
            String s_tmp2 = "全部,本月领取,上月领取,本月未领取,3个月未领取,6个月未领取";
            s_sel = s_tmp2.split(",");
            t1_sel = (Spinner) findViewById(R.id.t1_tgt_sel);
            ArrayAdapter<String> adapter_sel = new ArrayAdapter<String>(this, R.layout.font_spinner, s_sel);
            t1_sel.setAdapter(adapter_sel);

            //默认按钮选项
            String s_con;
            s_con = WebGetBaseCon();
            // WebGetBaseCon returns "" on any failure. The split then gives one empty section,
            // substring(0, 2) throws, and the catch below closes the screen.
            blist = s_con.split(";");
            String s_pro = ""; //地区
            String s_ctype = ""; //客户类型 
            for (int i = 0; i < blist.length; i++) {
                // A section tagged "[1" holds regions and one tagged "[2" holds customer types. If
                // a tag repeats, the later section wins. A section shorter than two characters
                // throws.
                String strTmp = blist[i].substring(0, 2);
                if (strTmp.equals("[1")) {
                    s_pro = blist[i];
                }
                if (strTmp.equals("[2")) {
                    s_ctype = blist[i];
                }
            }
            //拆分正常
            String s_pro1 = s_pro.substring(3, s_pro.length() - 1);
            String s_ctype1 = s_ctype.substring(3, s_ctype.length() - 1);
            // Position 0 is always the "all" entry, which the confirm handler turns into an empty
            // value.
            s_pro = "全部," + s_pro1;
            s_ctype = "全部," + s_ctype1;
            //地区动态初始化
            this.s_pro = s_pro.split(",");
            t1_pro = (Spinner) findViewById(R.id.t1_tgt_pro);
            ArrayAdapter<String> adapter_pro = new ArrayAdapter<String>(this, R.layout.font_spinner, this.s_pro);
            t1_pro.setAdapter(adapter_pro);
            //客户类型动态初始化
            this.s_ctype = s_ctype.split(",");
            t1_ctype = (Spinner) findViewById(R.id.t1_tgt_ctype);
            ArrayAdapter<String> adapter_ctype = new ArrayAdapter<String>(this, R.layout.font_spinner, this.s_ctype);
            t1_ctype.setAdapter(adapter_ctype);
            //条件静态初始化
            String s_tmp5 = "全部,有欠款";
            s_item = s_tmp5.split(",");
            t1_item = (Spinner) findViewById(R.id.t1_tgt_uitem);
            ArrayAdapter<String> adapter_item = new ArrayAdapter<String>(this, R.layout.font_spinner, s_item);
            t1_item.setAdapter(adapter_item);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        //------------点击创建地区表----------
        t1_ctype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String s_ty = t1_ctype.getSelectedItem().toString();
                // "All" is sent as an empty STYPE, so the server is asked for regions of every
                // type.
                if (s_ty.equals("全部")) {
                    s_ty = "";
                }
                // GetProType returns "" on failure, which leaves a region list holding only the
                // "all" entry.
                String s_pro_ty = "全部," + GetProType(s_ty);
                // No local variable hides the field here, so this replaces the field array that
                // the confirm handler reads indirectly through t1_pro.
                s_pro = s_pro_ty.split(",");
                t1_pro = (Spinner) findViewById(R.id.t1_tgt_pro);
                ArrayAdapter<String> adapter_pro = new ArrayAdapter<String>(T6totalget.this, R.layout.font_spinner, s_pro);
                t1_pro.setAdapter(adapter_pro);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //--------------------按钮二：点击确定---------------------------------
        btn_ok = (Button) findViewById(R.id.t1_tgt_btnok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date, condition and selection are sent as list positions, while the region is
                // sent as label text.
                String str1 = Integer.toString(t1_date.getSelectedItemPosition());
                String str2 = t1_pro.getSelectedItem().toString();
                String str3 = Integer.toString(t1_item.getSelectedItemPosition());
                String str4 = Integer.toString(t1_sel.getSelectedItemPosition());
                String str5;
                // Customer type is sent as its position minus one, because position 0 is the added
                // "all" entry. For example, position 3 sends "2", and "all" sends "".
                if(t1_ctype.getSelectedItemPosition()== 0) {
                    str5 = "";
                }else{
                    str5 = Integer.toString(t1_ctype.getSelectedItemPosition()-1);
                }
                if (str2.equals("全部")) {
                    str2 = "";
                } else {
                    // Only the text after the first underscore is sent, so a label "X_12" sends
                    // "12". A label with no underscore, or with one at index 0, is sent whole.
                    int tmp=str2.indexOf("_");
                    if(tmp>0){
                        tmp=tmp+1;
                        str2=str2.substring(tmp,str2.length());
                    }
                }
                String tmp_dcode = tmpApp.PGetDCODE();
                String tmp_Pcode = tmpApp.PGetPcode();
                String tmp_url = tmpApp.PGetUrl();
                String tmp_second = tmpApp.PGetSecond();
                String tmp_dtok = tmpApp.PGetDTOK();
                String tmp_id = "";
                // A Pcode longer than nine characters is sent from index 8 on; a 12-character code
                // sends its last 4 characters. Shorter codes are sent whole.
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
                // Of the filter values, only UTYPE passes through GetURLCode; the others are
                // inserted as they are.
                String s_str = "http://"+tmp_url+"/mp/GetTol.aspx?DCODE="+tmp_dcode+"&UID="+tmp_id+"&UCHK="+tmp_second+"&UTOK="+tmp_dtok+"&UDAT="+str1+"&UUNT="+str2+"&UITM="+str3+"&USEL="+str4+"&UTYPE="+GetURLCode(str5)+"&RndID="+Integer.toString(rnd);
                init(s_str);
            }
        });
        //--------------------返回键--------------
        t1_back = (ImageButton) findViewById(R.id.t1_tgt_back);
        t1_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                T6totalget.this.finish();
            }
        });
    }

    /**
     * Sends a GET request to T2BaseconsGet with KHBH fixed at 10001 and 50-second timeouts. It
     * returns "" on a non-200 status, when the "]}" marker is missing, or on an exception (after a
     * toast).
     */
    private String WebGetBaseCon(){
        String  st_out="";
        String tmp_dcode=tmpApp.PGetDCODE();
        String tmp_Pcode=tmpApp.PGetPcode();
        String tmp_url=tmpApp.PGetUrl();
        String tmp_second=tmpApp.PGetSecond();
        String tmp_dtok=tmpApp.PGetDTOK();
        String tmp_id ="";
        if(tmp_Pcode.length()>9)
        {
            tmp_id=tmp_Pcode.substring(8);
        }else{
            tmp_id=tmp_Pcode;
        }
        Random rand = new Random();
        int max=10000;
        int rnd=rand.nextInt(max);
        String strurl="http://"+tmp_url+"/mp/T2BaseconsGet.aspx?DCODE="+tmp_dcode+"&UID="+tmp_id+"&UCHK="+tmp_second+"&UTOK="+tmp_dtok+"&KHBH=10001"+"&RndID="+Integer.toString(rnd);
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
                // readLine drops line breaks, so a response spread over several lines is joined
                // into one string.
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                String strResult = stringBuilder.toString();
                // Keeps everything from index 1 through the "]" of the first "]}". For example,
                // "{[1:A];[2:B]}" becomes "[1:A];[2:B]". A marker at index 0 counts as not found.
                int tmp=strResult.indexOf("]}",0);
                if(tmp>0){
                    strResult=strResult.substring(1,tmp+1);
                    st_out=strResult;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T6totalget.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return st_out;
    }

    /**
     * Makes the same kind of request to GetTolGet with the URL-encoded customer type as STYPE, and
     * returns the region list as comma-separated text or "" on failure.
     */
    private String GetProType(String str_kind) {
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
            tmp_id=tmp_Pcode;
        }
        Random rand = new Random();
        int max = 10000;
        int rnd = rand.nextInt(max);
        String strurl = "http://"+tmp_url+"/mp/GetTolGet.aspx?DCODE="+tmp_dcode+"&UID="+tmp_id+"&UCHK="+tmp_second+"&UTOK="+tmp_dtok+"&STYPE="+GetURLCode(str_kind)+"&RndID="+Integer.toString(rnd);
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
                if (tmp > 0) {
                    strResult = strResult.substring(1, tmp + 1);
                    // Also strips the enclosing brackets, so "{[A,B]}" becomes "[A,B]" and then
                    // "A,B".
                    strResult = strResult.substring(1, strResult.length() - 1);
                    st_out = strResult;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T6totalget.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return st_out;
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

    //-------初始能测试的标签-------------------------

    private void init(String url) {
        // Runs on every confirm. It looks up the WebView again, reapplies the settings, and
        // loadUrl replaces whatever page was shown before.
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
