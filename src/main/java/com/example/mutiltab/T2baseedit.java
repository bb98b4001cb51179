/*
 * Loads one record for the KHBH held in MyApp into an edit form, lets the user change it and sends
 * the whole form back to the server. onCreate makes two requests through WebGet: one returns the
 * choice lists for three spinners, the other the record fields (bdis) and a set of captions
 * (pcap), and SpinSet fills each spinner so the stored value stays selectable. Three buttons open
 * T2baseeditis with a MEIS extra, and onActivityResult writes the returned multi-choice text into
 * the matching field. The OK button URL-encodes every field into one T2BaseEdit request and closes
 * the page when the reply reads 2.
 */
package com.example.mutiltab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.Arrays;
import java.util.Random;

public class T2baseedit extends AppCompatActivity {
    private MyApp tmpApp;
    private TextView t2_khbh,t2_aihao,t2_jibing,t2_usems,tc_aihao,tc_jibing,tc_usems,tc_unit;
    private EditText t2_name,t2_phone,t2_mobile,t2_address,t2_unit,t2_workstate;
    private Spinner t2_sex,t2_type,t2_stage;
    private Button t2_baihao,t2_bjibing,t2_busems,t2_ok;
    private ImageButton t2_back;
    /**
     * Filled from the record reply: bdis holds the values shown in the form and pcap the captions.
     * Both stay null if the reply lacks a "[0" or "[4" item, and the index reads below then throw
     * into the catch.
     */
    private String[] bdis,pcap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2baseedit);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        tmpApp = (MyApp) getApplication();
        String khbh = tmpApp.PGetKHBH();
        t2_khbh = findViewById(R.id.t2_be_khbh);
        t2_name = findViewById(R.id.t2_be_name);
        t2_phone = findViewById(R.id.t2_be_phone);
        t2_mobile = findViewById(R.id.t2_be_mobile);
        t2_address = findViewById(R.id.t2_be_address);
        t2_unit = findViewById(R.id.t2_be_unit);
        t2_workstate = findViewById(R.id.t2_be_workstate);
        t2_aihao = findViewById(R.id.t2_be_aihao);
        t2_jibing = findViewById(R.id.t2_be_jibing);
        t2_usems = findViewById(R.id.t2_be_usems);
        t2_sex = findViewById(R.id.t2_be_sex);
        t2_type = findViewById(R.id.t2_be_type);
        t2_stage = findViewById(R.id.t2_be_stage);
        try {
            //性别、客户类型、发展阶段的可选项（同客户筛选）
            String[] tmpsA = WebGet("T2BasequeryGet","").split(";");
            String s_sex = "", s_type = "", s_stage = "";
            for (int i = 0; i < tmpsA.length; i++) {
                String tmpStr = tmpsA[i].substring(0,2);
                String tmpVal = tmpsA[i].substring(3,tmpsA[i].length()-1);
                // Values gather with a leading comma, e.g. ",A,B", which SpinSet expects and
                // strips.
                if (tmpStr.equals("[1")) s_sex = s_sex+","+tmpVal;
                if (tmpStr.equals("[2")) s_type = s_type+","+tmpVal;
                if (tmpStr.equals("[3")) s_stage = s_stage+","+tmpVal;
            }
            //客户资料，各项序号同T2basedis
            tmpsA = WebGet("T2BaseDis","&KHBH="+khbh).split(";");
            for (int i = 0; i < tmpsA.length; i++) {
                String tmpStr = tmpsA[i].substring(0,2);
                // Same tag layout as above; only the "[0" and "[4" items are kept, split on commas
                // into the field arrays, and if a tag repeats the last one wins.
                if (tmpStr.equals("[0")) bdis = tmpsA[i].substring(3,tmpsA[i].length()-1).split(",");
                if (tmpStr.equals("[4")) pcap = tmpsA[i].substring(3,tmpsA[i].length()-1).split(",");
            }
            // Fields 4 and 7 of bdis are not shown. Any missing index throws, the catch shows one
            // toast, and every view after that point keeps its layout text.
            t2_khbh.setText(bdis[1]+"("+khbh+")");
            t2_name.setText(bdis[1]);
            t2_phone.setText(bdis[2]);
            t2_mobile.setText(bdis[3]);
            SpinSet(t2_sex,s_sex,bdis[5]);
            SpinSet(t2_type,s_type,bdis[6]);
            SpinSet(t2_stage,s_stage,bdis[8]);
            t2_address.setText(bdis[9]);
            t2_unit.setText(bdis[10]);
            t2_workstate.setText(bdis[11]);
            t2_aihao.setText(bdis[12]);
            t2_jibing.setText(bdis[13]);
            t2_usems.setText(bdis[14]);
            tc_aihao = findViewById(R.id.t2_bec_aihao);
            tc_aihao.setText(pcap[5]);
            tc_jibing = findViewById(R.id.t2_bec_jibing);
            tc_jibing.setText(pcap[10]);
            tc_usems = findViewById(R.id.t2_bec_usems);
            tc_usems.setText(pcap[11]);
            tc_unit = findViewById(R.id.t2_bec_unit);
            tc_unit.setText(pcap[2]);
        } catch (Exception e) {
            Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }
        //爱好、疾病、第三项列表多选
        t2_baihao = findViewById(R.id.t2_be_baihao);
        t2_baihao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request codes 1 to 3 are not read back; onActivityResult picks the field by
                // the prefix of the returned MEVAL text instead.
                startActivityForResult(new Intent(T2baseedit.this,T2baseeditis.class).putExtra("MEIS","aihao"),1);
            }
        });
        t2_bjibing = findViewById(R.id.t2_be_bjibing);
        t2_bjibing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(T2baseedit.this,T2baseeditis.class).putExtra("MEIS","jibing"),2);
            }
        });
        t2_busems = findViewById(R.id.t2_be_busems);
        t2_busems.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(T2baseedit.this,T2baseeditis.class).putExtra("MEIS","usems"),3);
            }
        });
        //保存
        t2_ok = findViewById(R.id.t2_be_ok);
        t2_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the name and the sex choice are required; the other fields may be empty and
                // are sent as empty parameters.
                String pnam = tmpApp.CheckCom(t2_name.getText().toString());
                if (pnam.equals("") || t2_sex.getSelectedItem() == null) {
                    Toast.makeText(T2baseedit.this,"输入错误",Toast.LENGTH_LONG).show();
                    return;
                }
                // KID carries the KHBH read fresh from MyApp, and every value goes through
                // GetURLCode so characters such as & and spaces survive in the query.
                String para = "&KID="+tmpApp.PGetKHBH()+"&PNAM="+GetURLCode(pnam)
                        +"&PSEX="+GetURLCode(t2_sex.getSelectedItem().toString())
                        +"&PPHO="+GetURLCode(tmpApp.CheckCom(t2_phone.getText().toString()))
                        +"&PMOB="+GetURLCode(tmpApp.CheckCom(t2_mobile.getText().toString()))
                        +"&PTYP="+GetURLCode(t2_type.getSelectedItem().toString())
                        +"&PSTA="+GetURLCode(t2_stage.getSelectedItem().toString())
                        +"&PADDR="+GetURLCode(tmpApp.CheckCom(t2_address.getText().toString()))
                        +"&PUNIT="+GetURLCode(tmpApp.CheckCom(t2_unit.getText().toString()))
                        +"&PWORK="+GetURLCode(tmpApp.CheckCom(t2_workstate.getText().toString()))
                        +"&PAIHAO="+GetURLCode(tmpApp.CheckCom(t2_aihao.getText().toString()))
                        +"&PJIBING="+GetURLCode(tmpApp.CheckCom(t2_jibing.getText().toString()))
                        +"&PUSEMS="+GetURLCode(tmpApp.CheckCom(t2_usems.getText().toString()));
                String tmpStr = WebGet("T2BaseEdit",para);
                // WebGet leaves the reply wrapped in one character on each side; dropping them
                // turns, for example, "[2]" into "2". A reply of one character or none is compared
                // as is and counts as an error.
                if (tmpStr.length()>1) tmpStr = tmpStr.substring(1,tmpStr.length()-1);
                if (tmpStr.equals("2")) {
                    Toast.makeText(T2baseedit.this,"保存成功",Toast.LENGTH_LONG).show();
                    finish();
                } else Toast.makeText(T2baseedit.this,"执行出错",Toast.LENGTH_LONG).show();
            }
        });
        t2_back = findViewById(R.id.t2_be_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    //多选返回：1:爱好 2:疾病 3:第三项，逗号分隔改为顿号显示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no Intent leaves the fields untouched.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        String tmpStr = data.getStringExtra("MEVAL");
        // Example: "2:a,b" sets the second field to "a、b"; a prefix other than 1:, 2: or 3:
        // changes nothing.
        String tmpVal = tmpStr.substring(2).replace(",","、");
        if (tmpStr.startsWith("1:")) t2_aihao.setText(tmpVal);
        if (tmpStr.startsWith("2:")) t2_jibing.setText(tmpVal);
        if (tmpStr.startsWith("3:")) t2_usems.setText(tmpVal);
    }
    //下拉选项，当前值不在选项中时加在最前
    private void SpinSet(Spinner sp, String opts, String cur) {
        if (!(opts+",").contains(","+cur+",") && !cur.equals("")) opts = ","+cur+opts;
        // Drops the leading comma; an empty opts yields one empty item, so the spinner always has
        // at least one entry.
        String[] s_opt = opts.substring(opts.length()>0 ? 1 : 0).split(",");
        sp.setAdapter(new ArrayAdapter<String>(this, R.layout.font_spinner, s_opt));
        // indexOf gives -1 when cur is empty and absent, so the first item is selected instead.
        sp.setSelection(Math.max(0, Arrays.asList(s_opt).indexOf(cur)));
    }
    /**
     * Returns the UTF-8 form-encoding of str, e.g. "a b&c" becomes "a+b%26c"; the result stays
     * empty only if the encoding call throws.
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
    /**
     * Sends a GET to /mp/<aspx>.aspx with the session values from MyApp plus para, which must be
     * empty or start with &. Returns the body from its second character through the "]" of the
     * first "]}", or "" on a non-200 status or when no "]}" follows the first character.
     */
    private String WebGet(String aspx, String para) {
        String tmStr="";
        String scode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        // A Pcode longer than nine characters is sent from its ninth character on, e.g.
        // "ABCDEFGHIJ" becomes "IJ"; nine or fewer are sent whole.
        if (uid.length()>9) uid = uid.substring(8);
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTHR = tmpApp.PGetDTOK();
        Random rndID = new Random();
        // A number from 0 to 9999 makes consecutive request URLs differ.
        int rndint = rndID.nextInt(10000);
        String rndstr = Integer.toString(rndint);
        String strUrl = "http://"+ip+"/mp/"+aspx+".aspx?DCODE="+scode+"&UID="
                +uid+"&UCHK="+uchk+"&UTOK="+UTHR+para+"&RndID="+rndstr;
        try{
            URL url = new URL(strUrl);
            HttpURLConnection mHandler = (HttpURLConnection)url.openConnection();
            mHandler.setConnectTimeout(50000);
            mHandler.setReadTimeout(50000);
            mHandler.setRequestMethod("GET");
            mHandler.connect();
            if (mHandler.getResponseCode() == 200) {
                InputStream inStream = mHandler.getInputStream();
                // Lines are joined with no separator, so line breaks in the body are lost before
                // the search for "]}".
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                while((line = reader.readLine())!=null) {
                    stringBuilder.append(line);
                }
                tmStr = stringBuilder.toString();
                //判断网页字符串数据是否正确
                int rndf = tmStr.indexOf("]}",0);
                // Example: a body "{[x]}" has "]}" at index 3 and yields "[x]". A match at index 0
                // is treated as no match.
                if (rndf>0) tmStr = tmStr.substring(1,rndf+1); else tmStr="";
            } else {
                tmStr="";
            }
        } catch (Exception e){
            // On a network error a toast is shown and an empty string is returned, which the
            // callers treat as a failed reply.
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return tmStr;
    }
}
