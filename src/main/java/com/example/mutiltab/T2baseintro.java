/*
 * Runs a screen that links the current customer to another customer, either as their referrer or
 * through a chosen relation type. On start it asks the server for relation types for the current
 * customer and fills the relation spinner. The query button then searches the server for matching
 * customers and fills the customer spinner. The OK button saves the selected customer as referrer,
 * and the save button saves a relation to them using the chosen relation's position. All four
 * server calls share one pattern: a GET URL built from session values held by MyApp, the whole
 * body read, and the text inside its brackets cut out as a plain string.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class T2baseintro extends AppCompatActivity {

    private String[] s_rela;// 关系选择
    private String[] s_khbh;// 客户编号
    private EditText t2_name;// 客户姓名
    private EditText t2_card;// 客户身份证
    private EditText t2_pho;// 客户电话
    private EditText t2_ekey;// 客户编码
    private Spinner t2_khbh;
    private Spinner t2_rela;
    private Button btn_query;
    private Button btn_ok;
    private Button btn_save;
    private ImageButton t2_back;

    /**
     * Passed as the log tag when the relation-type response is logged in WebGetBaseHome.
     */
    protected static final String TAG = null;
    /**
     * Application object read on every request for the server host, the DCODE, Pcode, Second and
     * DTOK values, and the current customer number from PGetKHBH.
     */
    private MyApp tmpApp;

    /*                      页面初始化                                                                     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the window title and the support action bar are removed, so the layout supplies its
        // own header and back button.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2baseintro);

        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));  //设置状态栏的颜色
        tmpApp = (MyApp) this.getApplication();
        try {
            // Until a query succeeds, the customer spinner holds the single entry "无", which the
            // OK and save handlers reject.
            String strtmp = "无";
            s_khbh = strtmp.split(",");
            t2_khbh = (Spinner) findViewById(R.id.t2_bi_khbh);
            ArrayAdapter<String> sKhbh = new ArrayAdapter<>(T2baseintro.this, R.layout.font_spinner, s_khbh);
            t2_khbh.setAdapter(sKhbh);

            // Fetches relation types for the current customer number; an empty string comes back
            // on any failure, so the length check below skips the spinner setup.
            String ChaXunJieGuo = WebGetBaseHome(tmpApp.PGetKHBH());
            if (ChaXunJieGuo.length() > 2) {
                // Only the first ';'-separated segment is used. For example, a result "A$B;C"
                // gives tmpStr "A$B" and spinner items "无", "A", "B".
                String[] shenchen_fen = ChaXunJieGuo.split(";");
                String tmpStr = "";
                if (shenchen_fen.length > 0) {
                    tmpStr = shenchen_fen[0];
                }
                // 关系选项以 $ 分隔，首项为“无”
                String strtmp2 = "无$" +tmpStr;
                s_rela = strtmp2.split("\\$");
                t2_rela = (Spinner) findViewById(R.id.t2_bi_rela);
                ArrayAdapter<String> sRela2 = new ArrayAdapter<>(T2baseintro.this, R.layout.font_spinner, s_rela);
                t2_rela.setAdapter(sRela2);
            }
        } catch (Exception ex) {
            Toast toashow = Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG);
            toashow.show();
        }
        btn_query = (Button) findViewById(R.id.t2_bi_query);
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t2_name = (EditText) findViewById(R.id.t2_bi_name);
                String strname = t2_name.getText().toString();
                // Each field goes through CheckCom, and the checked values, not the raw text, are
                // what get sent to the server.
                String con1 = tmpApp.CheckCom(strname);
                t2_card = (EditText) findViewById(R.id.t2_bi_card);
                String strcard = t2_card.getText().toString();
                String con2 = tmpApp.CheckCom(strcard);
                t2_pho = (EditText) findViewById(R.id.t2_bi_pho);
                String strpho = t2_pho.getText().toString();
                String con3 = tmpApp.CheckCom(strpho);
                t2_ekey = (EditText) findViewById(R.id.t2_bi_ekey);
                String strekey = t2_ekey.getText().toString();
                String con4 = tmpApp.CheckCom(strekey);
                    // The search is refused only when all four checked values are empty; any one
                    // non-empty value is enough to query.
                    if (con1.equals("") &&
                            con2.equals("") &&
                            con3.equals("") &&
                            con4.equals("")) {

                        Toast toashow = Toast.makeText(T2baseintro.this, "输入错误", Toast.LENGTH_LONG);
                        toashow.show();
                    } else {

                        String ChaXunJieGuo = WebGetIntro(con1, con2, con3, con4);// 核查、匹配
                        String strtmp2;
                        String[] s_tmpkhbh;
                        // An empty reply leaves just "无"; otherwise the comma list is prefixed
                        // with "无", so "x_1,y_2" yields "无", "x_1", "y_2".
                        if (ChaXunJieGuo.equals("")) {
                            s_tmpkhbh = new String[1];
                            s_tmpkhbh[0] = "无";
                        } else {
                            strtmp2="无,"+ChaXunJieGuo;
                            s_tmpkhbh = strtmp2.split(",");
                        }

                        // The spinner is rebuilt from scratch, so each query replaces the previous
                        // result list.
                        s_khbh = s_tmpkhbh;
                        t2_khbh = (Spinner) findViewById(R.id.t2_bi_khbh);
                        ArrayAdapter<String> sKhbh = new ArrayAdapter<>(T2baseintro.this, R.layout.font_spinner, s_khbh);
                        t2_khbh.setAdapter(sKhbh);
                    }
            }

        });
        btn_ok = (Button) findViewById(R.id.t2_bi_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whichever entry the query left in the customer spinner; before any query
                // it is "无".
                String s_kh = t2_khbh.getSelectedItem().toString();
                if (!s_kh.equals("")&&!s_kh.equals("无")) {
                    // Items are split on '_' and the second part is taken as the customer number,
                    // so "Name_123" sends "123".
                    String[] s_kh_fen = s_kh.split("_");

                    String tmp_khbh = s_kh_fen[1];
                    String ns_khbh = tmpApp.PGetKHBH();
                    // Sends the current customer number together with the selected one; a reply of
                    // "2" is treated as saved and closes the screen.
                    String ChaXunJieGuo = WebSetIntro(ns_khbh, tmp_khbh);
                    if (ChaXunJieGuo.equals("2")) {
                        Toast toashow = Toast.makeText(T2baseintro.this, "保存成功", Toast.LENGTH_LONG);
                        toashow.show();
                        // finish() runs only on success, so a failed save leaves the screen open
                        // for a retry.
                        finish();

                    } else {
                        Toast toashow = Toast.makeText(T2baseintro.this, "执行出错", Toast.LENGTH_LONG);
                        toashow.show();

                    }
                } else {
                    Toast toashow = Toast.makeText(T2baseintro.this, "请选择引荐人", Toast.LENGTH_LONG);
                    toashow.show();
                }
            }
        });

        btn_save = (Button) findViewById(R.id.t2_bi_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_kh = t2_khbh.getSelectedItem().toString();
                if (!s_kh.equals("")&&!s_kh.equals("无")) {
                    String[] s_kh_fen = s_kh.split("_");
                    // Uses the same '_' split as the OK handler to take the selected customer
                    // number.
                    String s_kh_query = s_kh_fen[1];
                    String s_tk_query = tmpApp.PGetKHBH();

                    t2_rela = (Spinner) findViewById(R.id.t2_bi_rela);
                    // Position 0 is always the "无" entry added in onCreate, so picking it sends
                    // relation code "0".
                    int num = t2_rela.getSelectedItemPosition();
                    // 以所选关系的位置作为关系代码
                    String str_rela=Integer.toString(num);

                    // Arguments go in the order current customer, selected customer, relation
                    // code; the server's "2" reply again means success.
                    String ChaXunJieGuo = WebSetRela( s_tk_query, s_kh_query,str_rela);
                    if (ChaXunJieGuo.equals("2")) {
                        Toast toashow = Toast.makeText(T2baseintro.this, "保存成功", Toast.LENGTH_LONG);
                        toashow.show();
                        finish();
                    } else {
                        Toast toashow = Toast.makeText(T2baseintro.this, "执行出错", Toast.LENGTH_LONG);
                        toashow.show();
                    }

                } else {
                    Toast toashow = Toast.makeText(T2baseintro.this, "请选择关系客户", Toast.LENGTH_LONG);
                    toashow.show();
                }
            }
        });

        // The back button just closes the screen and saves nothing.
        t2_back = (ImageButton) findViewById(R.id.t2_bi_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * URL-encodes a value as UTF-8; if the encoding is unsupported it logs the stack trace and
     * returns an empty string.
     */
    private String GetURLCode(String str) {
        String newStr="";
        try {
            newStr = java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return newStr;
    }
    //引荐查询
    private String WebGetIntro( String sname, String scard, String spho, String sekey) {
        String req = "";
        String lsDCODE = tmpApp.PGetDCODE();
        String urcode = tmpApp.PGetPcode();
        String lsUrl = tmpApp.PGetUrl();
        String lsSecond = tmpApp.PGetSecond();
        String lsDTOK = tmpApp.PGetDTOK();

        // Codes longer than nine characters are sent without their first eight, so a 12-character
        // code keeps its last four; a code of exactly nine is sent whole.
        if (urcode.length() > 9) {
            urcode = urcode.substring(8);
        }
        // A random number from 0 to 9999 is appended so that repeated identical requests still
        // have different URLs.
        int lnRndID = new Random().nextInt(10000);
        String lnNEWD = Integer.toString(lnRndID);
        String SQL = "http://" + lsUrl + "/mp/T2baseintroGet.aspx?DCODE=" + lsDCODE + "&UID=" + urcode + "&UCHK=" + lsSecond + "&UTOK="
                + lsDTOK + "&NAM=" + GetURLCode(sname)  + "&CAD=" + scard + "&PHO=" + spho + "&EKEY=" + sekey + "&RndID=" + lnNEWD;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(SQL);
            conn = (HttpURLConnection) url.openConnection();
            // Both the connect and read timeouts are 50 seconds, and the call blocks the calling
            // thread until the reply or a timeout.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");

            conn.connect();


            final int retcode = conn.getResponseCode();
            // Any status other than 200 leaves req empty, which callers see the same way as "no
            // result".
            if (retcode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuffer sb = new StringBuffer();

                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, so a multi-line body is joined into one line
                    // before it is parsed.
                    sb.append(line);
                }

                String lsJSON = sb.toString();
                // Cuts out the text inside the first bracket pair that ends with "]}". For
                // example, a body "{[abc]}" gives cq 5, then substring(1,6) is "[abc]", and the
                // second cut leaves "abc".
                int cq = lsJSON.indexOf("]}", 0);
                // cq is -1 when "]}" is absent; that case, and a match at index 0, leave req
                // empty.
                if (cq > 0) {
                    req = lsJSON.substring(1, cq + 1);
                    req = req.substring(1, req.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast toashow = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toashow.show();
        }
        return req;
    }
    //关系类型查询
    private String WebGetBaseHome(String skhbh) {
        String req = "";
        String lsDCODE = tmpApp.PGetDCODE();
        String urcode = tmpApp.PGetPcode();
        String lsUrl = tmpApp.PGetUrl();
        String lsSecond = tmpApp.PGetSecond();
        String lsDTOK = tmpApp.PGetDTOK();

        if (urcode.length() > 9) {
            urcode = urcode.substring(8);
        }
        int lnRndID = new Random().nextInt(10000);
        String lnNEWD = Integer.toString(lnRndID);
        // The customer number is appended without encoding.
        String SQL = "http://" + lsUrl + "/mp/T2BaseHomeGet.aspx?DCODE=" + lsDCODE + "&UID=" + urcode + "&UCHK=" + lsSecond + "&UTOK="
                + lsDTOK + "&KHBH=" + skhbh+ "&RndID=" + lnNEWD;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(SQL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");

            conn.connect();


            final int retcode = conn.getResponseCode();
            if (retcode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuffer sb = new StringBuffer();

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String lsJSON = sb.toString();
                // The raw body is logged before parsing, which makes the bracket extraction easy
                // to check.
                Log.i(TAG, lsJSON);
                int cq = lsJSON.indexOf("]}", 0);
                if (cq > 0) {
                    req = lsJSON.substring(1, cq + 1);
                    req = req.substring(1, req.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast toashow = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toashow.show();
        }
        return req;
    }

    //引荐保存
    private String WebSetIntro(String pkhbh, String nkhbh) {
        String req = "";
        String lsDCODE = tmpApp.PGetDCODE();
        String urcode = tmpApp.PGetPcode();
        String lsUrl = tmpApp.PGetUrl();
        String lsSecond = tmpApp.PGetSecond();
        String lsDTOK = tmpApp.PGetDTOK();

        if (urcode.length() > 9) {
            urcode = urcode.substring(8);
        }
        int lnRndID = new Random().nextInt(10000);
        String lnNEWD = Integer.toString(lnRndID);
        // The current customer goes in PKHBH and the selected one in KHBH, matching the relation
        // request below.
        String SQL = "http://" + lsUrl + "/mp/T2baseintro.aspx?DCODE=" + lsDCODE + "&UID=" + urcode + "&UCHK=" + lsSecond + "&UTOK="
                + lsDTOK + "&PKHBH=" + pkhbh + "&KHBH=" + nkhbh + "&RndID=" + lnNEWD;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(SQL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");

            conn.connect();


            final int retcode = conn.getResponseCode();
            if (retcode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuffer sb = new StringBuffer();

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String lsJSON = sb.toString();
                int cq = lsJSON.indexOf("]}", 0);
                if (cq > 0) {
                    req = lsJSON.substring(1, cq + 1);
                    req = req.substring(1, req.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast toashow = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toashow.show();
        }
        return req;
    }

    //关系保存
    private String WebSetRela( String nkhbh,String sname,String srela) {
        String req = "";
        String lsDCODE = tmpApp.PGetDCODE();
        String urcode = tmpApp.PGetPcode();
        String lsUrl = tmpApp.PGetUrl();
        String lsSecond = tmpApp.PGetSecond();
        String lsDTOK = tmpApp.PGetDTOK();

        if (urcode.length() > 9) {
            urcode = urcode.substring(8);
        }
        int lnRndID = new Random().nextInt(10000);
        String lnNEWD = Integer.toString(lnRndID);
        // The relation code is sent as RRELA alongside the same PKHBH and KHBH pair that the
        // referral save uses.
        String SQL = "http://" + lsUrl + "/mp/T2baserela.aspx?DCODE=" + lsDCODE + "&UID=" + urcode + "&UCHK=" + lsSecond + "&UTOK="
                + lsDTOK + "&PKHBH=" + nkhbh + "&KHBH=" + sname+ "&RRELA=" + srela + "&RndID=" + lnNEWD;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(SQL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");

            conn.connect();


            final int retcode = conn.getResponseCode();
            if (retcode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuffer sb = new StringBuffer();

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String lsJSON = sb.toString();
                int cq = lsJSON.indexOf("]}", 0);
                if (cq > 0) {
                    req = lsJSON.substring(1, cq + 1);
                    req = req.substring(1, req.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast toashow = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toashow.show();
        }
        return req;
    }

}
