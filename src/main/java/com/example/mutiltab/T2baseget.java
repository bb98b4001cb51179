/*
 * Shows a screen where the user picks an entry in one spinner and then an item in a second
 * spinner, sees two amounts for that pair, and submits a quantity to a server over HTTP GET. On
 * creation it fetches a reply split on `$`: the first part fills a text field, and the second is
 * the comma list for the first spinner. Choosing in the first spinner refetches the second
 * spinner's list, and choosing in the second spinner fetches the two amounts. Saving checks the
 * typed quantity against the smaller amount before sending it. All four request helpers read the
 * same session values from the application object, cut the reply body the same way, and return an
 * empty string on failure.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T2baseget extends AppCompatActivity {
    private MyApp tmpApp ;
    private EditText t2_cms;
    private Spinner t2_renxh,t2_pro;
    private EditText t2_num;
    /**
     * Backing arrays for the two spinners; the listeners index them by selected position, so each
     * array is replaced together with its adapter.
     */
    private String[] s_renxh,s_pro;
    private TextView t2_khbh,t2_bdsy,t2_gksy;
    private Button btn_ok;
    private ImageButton t2_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2baseget);
        Window w = getWindow();
        w.setStatusBarColor(getResources().getColor(R.color.col_btitle));
        //获取全局变量
        tmpApp = (MyApp) getApplication();
        // Read once for setup; the listeners read the id again from the application object at each
        // event.
        String kid = tmpApp.PGetKHBH();
        String krenn = tmpApp.PGetNAME();
        try{

            // With name N and id 7, the label shows "N(7)".
            krenn = krenn + "("+kid+")";

            //显示客户编号
            t2_khbh = (TextView) findViewById(R.id.t2_bg_khbh);
            t2_khbh.setText(krenn);
            t2_bdsy = (TextView) findViewById(R.id.t2_bg_bdsy);
            t2_bdsy.setText("0");
            t2_gksy = (TextView) findViewById(R.id.t2_bg_gksy);
            t2_gksy.setText("0");
            // The item spinner starts with the single placeholder 无, so it has an adapter before
            // the first list loads and before its listener is attached.
            String combic = "无";
            s_pro = combic.split(",");
            t2_pro = (Spinner) findViewById(R.id.t2_bg_pro);
            ArrayAdapter<String> arrpro = new ArrayAdapter<>(T2baseget.this, R.layout.font_spinner, s_pro);
            t2_pro.setAdapter(arrpro);
            // The reply must contain a `$`: "abc$A,B" puts abc in the field and A and B in the
            // spinner. An empty reply from a failed request splits into one element, so arrc[1]
            // throws and the catch closes the screen.
            combic = WebGetBaseGet(kid);
            String[] arrc = combic.split("\\$");
            String combi = arrc[0];
            t2_cms = (EditText) findViewById(R.id.t2_bg_cms);
            t2_cms.setText(combi);
            combi = arrc[1];
            s_renxh = combi.split(",");
            t2_renxh = (Spinner) findViewById(R.id.t2_bg_renxh);
            ArrayAdapter<String> arrp = new ArrayAdapter<>(T2baseget.this, R.layout.font_spinner, s_renxh);
            t2_renxh.setAdapter(arrp);
        }
        catch (Exception ex){

            // Any setup failure ends the activity and returns before listeners are attached to
            // views that may be unset.
            Toast.makeText(T2baseget. this, "页面初始化错误，请返回重试",Toast.LENGTH_LONG ).show() ;
            T2baseget. this.finish();
            return;
        }
        //人员下拉 事件
        t2_renxh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position matches s_renxh because the adapter was built from that array.
                String renxh = s_renxh[position];
                String combic = "无";
                // Choosing the placeholder skips the request and leaves only the placeholder in
                // the item list.
                if(!renxh.equals("无")){
                    String kid = tmpApp.PGetKHBH();
                    combic = WebGetBaseGetP(kid,renxh);
                }
                // s_pro is replaced before the new adapter so that the item listener's index
                // lookup matches the new list; the amounts go back to 0 until an item is chosen.
                s_pro = combic.split(",");
                t2_pro = (Spinner) findViewById(R.id.t2_bg_pro);
                ArrayAdapter<String> arrpro = new ArrayAdapter<>(T2baseget.this, R.layout.font_spinner, s_pro);
                t2_pro.setAdapter(arrpro);
                t2_bdsy.setText("0");
                t2_gksy.setText("0");
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        //品种下拉 事件
        t2_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The default "0,0" keeps both amounts at 0 when the placeholder item is selected.
                String combic ="0,0";
                String proa = s_pro[position];
                if(!proa.equals("无")){
                    // Every non-placeholder entry must contain an underscore; only the text after
                    // the first underscore is sent, so "X_P01" gives "P01".
                    String[] proas = proa.split("_");
                    String procode = proas[1];
                    String kid = tmpApp.PGetKHBH();
                    String kren = t2_renxh.getSelectedItem().toString();
                    combic = WebGetBaseGetS(kid,kren,procode);
                }
                // An empty reply splits into one element and leaves the shown amounts unchanged;
                // "5,3" shows 5 and 3.
                String[] bds = combic.split(",");
                if(bds.length>1){
                    t2_bdsy.setText(bds[0]);
                    t2_gksy.setText(bds[1]);
                }
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        //点击事件(保存)
        btn_ok = (Button) findViewById(R.id.t2_bg_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kid = "";
                String numr = "";
                t2_num = (EditText) findViewById(R.id.t2_bg_sl);
                numr = t2_num.getText().toString();
                String bdr = t2_bdsy.getText().toString();
                String gkr = t2_gksy.getText().toString();
                // Rejects an empty field or a lone dot before parsing.
                if(numr.matches("\\.?")){     //数量为空
                    Toast.makeText(T2baseget. this, "输入错误" ,Toast.LENGTH_LONG).show();
                    return;
                }
                float numf = Float.parseFloat(numr);
                float bdf = Float.parseFloat(bdr);
                float gkf = Float.parseFloat(gkr);
                // The limit is the smaller of the two amounts: with 5 and 3 shown, the limit is 3,
                // so 4 gives the shortage toast and 3 goes on to be sent.
                if(bdf>gkf){bdf=gkf;}
                if(numf>bdf){
                    Toast.makeText(T2baseget. this, "数量不足" ,Toast.LENGTH_LONG).show();
                }else{
                    kid = tmpApp.PGetKHBH();
                    String kren = t2_renxh.getSelectedItem().toString();
                    String kcode = t2_pro.getSelectedItem().toString();
                    // The placeholder is sent unchanged as the code; otherwise the same underscore
                    // split as the item listener applies.
                    if(!kcode.equals("无")){
                        String[] kcs = kcode.split("_");
                        kcode = kcs[1];
                    }
                    // Sends the typed text, not the parsed float.
                    String combi = WebSetGet(kid,kren,kcode,numr);
                    // Only a reply of exactly "2" counts as saved and closes the screen; an empty
                    // or other reply shows the error toast and keeps the input.
                    if(combi.equals("2")){
                        Toast.makeText(T2baseget. this, "保存成功" ,Toast.LENGTH_LONG).show();
                        T2baseget. this.finish();
                    }else{
                        Toast.makeText(T2baseget. this, "执行出错" ,Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        //点击事件(返回)
        t2_back = (ImageButton) findViewById((R.id.t2_bg_back));
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T2baseget. this.finish();
            }
        });
    }
    /**
     * Requests with PCON=0 and empty RENXH and PCODE, returning the trimmed reply that onCreate
     * splits on `$`. The call waits for the response, with 50-second connect and read timeouts,
     * and returns an empty string after a non-200 status, a body without "]}", or an exception,
     * which also shows a toast.
     */
    private String  WebGetBaseGet(String kid) {
        String dcode = tmpApp.PGetDCODE();
        String uidcode = tmpApp.PGetPcode();
        String domains = tmpApp.PGetUrl();
        String secondold = tmpApp.PGetSecond();
        String uid = uidcode;
        // Codes longer than nine characters lose their first eight characters: a 12-character code
        // sends its last 4. A code of exactly nine characters is sent whole.
        if (uidcode.length() > 9) {
            uid = uidcode.substring(8);
        }
        String dtok = tmpApp.PGetDTOK();

        Random rand = new Random();    //创建随机对象
        // A value from 0 to 9999, sent as RndID, so repeated calls usually differ in their query
        // string.
        int temp = rand.nextInt(10000);//生成随机数
        String urlPath = "http://" + domains + "/mp/T2BaseGetGet.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + secondold + "&UTOK=" + dtok + "&KHBH=" + kid + "&PCON=0&RENXH=&PCODE=&RndID=" + Integer.toString(temp);
        String str = "";
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(50000);
            urlConn.setReadTimeout(50000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream ins = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine drops line breaks, so a multi-line body is joined into one string.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String body = sb.toString();
                // Keeps the text from the second character through the "]" of the first "]}", then
                // drops one character at each end: {[abc]} gives [abc] and then abc. If "]}" is
                // missing or sits at index 0, the result stays empty.
                int icc = body.indexOf("]}", 0);
                if (icc > 0) {
                    str = body.substring(1, icc + 1);
                    str = str.substring(1, str.length() - 1);
                }
            }
        } catch (Exception ex) {

            Toast.makeText(T2baseget. this, "网络故障，请检查后继续",Toast.LENGTH_LONG ).show() ;
        }
        return str;
    }
    /**
     * The same request with PCON=1 and the chosen entry as RENXH; the trimmed reply becomes the
     * comma list for the item spinner.
     */
    private String WebGetBaseGetP(String kid ,String kren) {
        String dcode = tmpApp.PGetDCODE();
        String uidcode = tmpApp.PGetPcode();
        String domains = tmpApp.PGetUrl();
        String secondold = tmpApp.PGetSecond();
        String uid = uidcode;
        if (uidcode.length() > 9) {
            uid = uidcode.substring(8);
        }
        String dtok = tmpApp.PGetDTOK();



            Random rand = new Random();    //创建随机对象
            int temp = rand.nextInt(10000);//生成随机数
        String urlPath = "http://" + domains + "/mp/T2BaseGetGet.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + secondold + "&UTOK=" + dtok + "&KHBH=" + kid + "&PCON=1&RENXH=" + kren + "&PCODE=&RndID=" + Integer.toString(temp);
                String str = "";
                try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(50000);
            urlConn.setReadTimeout(50000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream ins = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String body = sb.toString();
                int icc = body.indexOf("]}", 0);
                if (icc > 0) {
                    str = body.substring(1, icc + 1);
                    str = str.substring(1, str.length() - 1);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(T2baseget. this, "网络故障，请检查后继续",Toast.LENGTH_LONG ).show() ;
        }
        return str;
    }
    /**
     * PCON=2 with both the entry and the item code; the caller reads the trimmed reply as two
     * comma-separated amounts.
     */
    private String WebGetBaseGetS(String kid ,String kren,String kc) {
        String dcode = tmpApp.PGetDCODE();
        String uidcode = tmpApp.PGetPcode();
        String domains = tmpApp.PGetUrl();
        String secondold = tmpApp.PGetSecond();
        String uid = uidcode;
        if (uidcode.length() > 9) {
            uid = uidcode.substring(8);
        }
        String dtok = tmpApp.PGetDTOK();

        Random rand = new Random();    //创建随机对象
        int temp = rand.nextInt(10000);//生成随机数
        String urlPath = "http://" + domains + "/mp/T2BaseGetGet.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + secondold + "&UTOK=" + dtok + "&KHBH=" + kid + "&PCON=2&RENXH=" + kren + "&PCODE="+kc+"&RndID=" + Integer.toString(temp);
        String str = "";
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(50000);
            urlConn.setReadTimeout(50000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream ins = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String body = sb.toString();
                int icc = body.indexOf("]}", 0);
                if (icc > 0) {
                    str = body.substring(1, icc + 1);
                    str = str.substring(1, str.length() - 1);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(T2baseget. this, "网络故障，请检查后继续",Toast.LENGTH_LONG ).show() ;
        }
        return str;
    }
    /**
     * Sends the save to a separate page, with the id, entry, code and quantity as KID, KREN, KCODE
     * and KNUM, and returns the trimmed reply that the click handler compares to "2".
     */
    private String WebSetGet(String kid ,String kren ,String kcode,String knum) {
        String dcode = tmpApp.PGetDCODE();
        String uidcode = tmpApp.PGetPcode();
        String domains = tmpApp.PGetUrl();
        String secondold = tmpApp.PGetSecond();
        String uid = uidcode;
        // The same code shortening as the fetch helpers.
        if (uidcode.length() > 9) {
            uid = uidcode.substring(8);
        }
        String dtok = tmpApp.PGetDTOK();
        String str = "";

            Random rand = new Random();    //创建随机对象
            int suij = rand.nextInt(10000);//生成随机数

        // Parameters are joined into the query text exactly as passed.
        String proURL = "http://" + domains + "/mp/T2BaseGet.aspx?RndID=" + Integer.toString(suij) + "&DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + secondold + "&UTOK=" + dtok + "&KID="+kid+"&KREN="+kren+"&KCODE="+kcode+"&KNUM="+knum;
                try{
            URL url = new URL(proURL);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(50000);
            urlConn.setReadTimeout(50000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream ins = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String body = sb.toString();
                // Trimmed the same way as in the fetch helpers, so a success reply must arrive as
                // the digit wrapped in two leading and two trailing characters, ending with "]}".
                int icc = body.indexOf("]}", 0);
                if (icc > 0) {
                    str = body.substring(1, icc + 1);
                    str = str.substring(1, str.length() - 1);
                }
            }
        } catch (Exception exa) {
            // On failure this shows a toast and returns the empty string, which the click handler
            // treats as an error.
            Toast.makeText(T2baseget. this, "网络故障，请检查后继续",Toast.LENGTH_LONG ).show() ;
        }
        return str;
    }
}
