/*
 * Shows a dialog-sized window that fetches filter options from the server and lets the user pick
 * some of them, then returns the picks to the calling activity. WebBaseGet runs from onCreate on
 * the calling thread, and its ';'-separated reply is grouped by each entry's two-character prefix.
 * Each group is relabelled with a fixed caption or with a custom name from bdis, and the groups
 * become the rows in s_type. The OK handler maps the checked rows back to their groups using the
 * same captions and bdis indexes. It joins them into one '$'-separated string and returns it under
 * "MEVAL" with result code 200.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T2basequery extends AppCompatActivity {
    /**
     * Raw server entries, produced by splitting the WebBaseGet reply on ';'.
     */
    private String[] plist;
    /**
     * Custom group names taken from the "[0" entry, indexed as follows: "[4"–"[8" use 0–4, "[E"
     * uses 5, "[9"–"[C" use 6–9, "[F" uses 10 and "[G" uses 11.
     */
    private String[] bdis;
    /**
     * List rows in "label:value" form, in the same order as the adapter, so row i is always
     * s_type[i].
     */
    private String[] s_type;
    private ListView lv_type;
    private ItemselAdapter Ada_type;
    private Button sel_OK;
    private ImageButton t2_back;
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_t2basequery);
        // 页面尺寸调整
        // 屏幕管理器生成对象
        Display d=this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp =this.getWindow().getAttributes();
        // 设置页面窗口长度及宽度
        lp.width=(int)(d.getWidth()*0.8);
        lp.height=(int)(d.getHeight()*0.6);
        // 设置窗口透明度及背景变暗程度
        lp.alpha = 0.8f;
        lp.dimAmount = 0.8f;
        this.getWindow().setAttributes(lp);
        // 阻止非活动区域触摸关闭窗口
        this.setFinishOnTouchOutside(false);

        tmpApp = (MyApp) getApplication();

        // Any exception while fetching or parsing shows a toast and finishes the activity before
        // the buttons get listeners.
        try {
            String sp="";
            // 获取查询可选择全部性别、客户类型、发展阶段、自定义2~12参数
            sp=WebBaseGet();
            plist=sp.split(";");
            String s_pname="";
            String s_sex="";
            String s_ctype="";
            String s_stage="";
            String s_p2="";
            String s_p3="";
            String s_p4="";
            String s_p5="";
            String s_p6="";
            String s_p8="";
            String s_p9="";
            String s_pa="";
            String s_pb="";
            String s_reason="";
            String s_date="";
            String s_total="";
            String s_year="";

            for (int i=0;i<plist.length;i++) {
                // The group key is the first two characters, for example "[1"; an entry shorter
                // than two characters throws and lands in the catch.
                String s_head=plist[i].substring(0, 2);
                // 获取API返回的自定义参数名称
                if (s_head.equals("[0"))
                    s_pname=plist[i];
                // Entries of one group are joined with ';' in arrival order; for example, "[1:A]"
                // and "[1:B]" give "[1:A];[1:B]".
                if (s_head.equals("[1")) {
                    if (s_sex.equals(""))
                        s_sex = plist[i];
                    else
                        s_sex = s_sex + ";" + plist[i];
                }
                if (s_head.equals("[2")) {
                    if (s_ctype.equals(""))
                        s_ctype = plist[i];
                    else
                        s_ctype = s_ctype + ";" + plist[i];
                }
                if (s_head.equals("[3")) {
                    if (s_stage.equals(""))
                        s_stage = plist[i];
                    else
                        s_stage = s_stage + ";" + plist[i];
                }
                if (s_head.equals("[4"))
                    if (s_p2.equals("")) s_p2=plist[i]; else s_p2=s_p2+";"+plist[i];
                if (s_head.equals("[5"))
                    if (s_p3.equals("")) s_p3=plist[i]; else s_p3=s_p3+";"+plist[i];
                if (s_head.equals("[6"))
                    if (s_p4.equals("")) s_p4=plist[i]; else s_p4=s_p4+";"+plist[i];
                if (s_head.equals("[7"))
                    if (s_p5.equals("")) s_p5=plist[i]; else s_p5=s_p5+";"+plist[i];
                if (s_head.equals("[8"))
                    if (s_p6.equals("")) s_p6=plist[i]; else s_p6=s_p6+";"+plist[i];

                if (s_head.equals("[9"))
                    if (s_p8.equals("")) s_p8=plist[i]; else s_p8=s_p8+";"+plist[i];
                if (s_head.equals("[A")) {
                    if (s_p9.equals(""))
                        s_p9 = plist[i];
                    else
                        s_p9 = s_p9 + ";" + plist[i];
                }
                if (s_head.equals("[B")) {
                    if (s_pa.equals(""))
                        s_pa = plist[i];
                    else
                        s_pa = s_pa + ";" + plist[i];
                }
                if (s_head.equals("[C")) {
                    if (s_pb.equals(""))
                        s_pb = plist[i];
                    else
                        s_pb = s_pb + ";" + plist[i];
                }
                if (s_head.equals("[D")) {
                    if (s_reason.equals(""))
                        s_reason = plist[i];
                    else
                        s_reason = s_reason + ";" + plist[i];
                }
                if (s_head.equals("[E")) {
                    if (s_date.equals(""))
                        s_date = plist[i];
                    else
                        s_date = s_date + ";" + plist[i];
                }
                if (s_head.equals("[F")) {
                    if (s_total.equals(""))
                        s_total = plist[i];
                    else
                        s_total = s_total + ";" + plist[i];
                }
                if (s_head.equals("[G")) {
                    if (s_year.equals(""))
                        s_year = plist[i];
                    else
                        s_year = s_year + ";" + plist[i];
                }
            }
            // Drops the first three characters and the final one, then splits on ','; for example,
            // "[0:N1,N2]" yields ["N1", "N2"].
            if (s_pname.length()>2)
                bdis=s_pname.substring(3,s_pname.length()-1).split(",");
            // 处理各组标签数据
            if (s_sex.length()>0)
                s_sex=s_sex.replace("[1","性别").replace("]","");
            if (s_ctype.length()>0)
                s_ctype=s_ctype.replace("[2","客户类型").replace("]","");
            if (s_stage.length()>0)
                s_stage=s_stage.replace("[3","发展阶段").replace("]","");
            // The custom groups read bdis, so they depend on a "[0" entry having been parsed; a
            // null or too-short bdis throws into the catch.
            if (s_p2.length()>0)
                s_p2=s_p2.replace("[4",bdis[0]).replace("]","");
            if (s_p3.length()>0)
                s_p3=s_p3.replace("[5",bdis[1]).replace("]","");
            if (s_p4.length()>0)
                s_p4=s_p4.replace("[6",bdis[2]).replace("]","");
            if (s_p5.length()>0)
                s_p5=s_p5.replace("[7",bdis[3]).replace("]","");
            if (s_p6.length()>0)
                s_p6=s_p6.replace("[8",bdis[4]).replace("]","");
            // "[9" uses bdis[6], not bdis[5]; index 5 belongs to the "[E" date group further down.
            if (s_p8.length()>0)
                s_p8=s_p8.replace("[9",bdis[6]).replace("]","");
            if (s_p9.length()>0)
                s_p9=s_p9.replace("[A",bdis[7]).replace("]","");
            if (s_pa.length()>0)
                s_pa=s_pa.replace("[B",bdis[8]).replace("]","");
            if (s_pb.length()>0)
                s_pb=s_pb.replace("[C",bdis[9]).replace("]","");
            if (s_reason.length()>0)
                s_reason=s_reason.replace("[D","停用原因").replace("]","");
            if (s_date.length()>0)
                s_date=s_date.replace("[E",bdis[5]).replace("]","");
            if (s_total.length()>0)
                s_total=s_total.replace("[F",bdis[10]).replace("]","");
            if (s_year.length()>0)
                s_year=s_year.replace("[G",bdis[11]).replace("]","");
            // Groups are concatenated in this fixed order, so an empty group leaves two adjacent
            // ';' characters.
            String sx=s_sex+";"+s_ctype+";"+s_stage+";"+s_p2+";"+s_p3+";"+s_p4+";"+s_p5
                    +";"+s_p6+";"+s_p8+";"+s_p9+";"+s_pa+";"+s_pb+";"+s_reason+";"+s_date+";"+s_total
                    +";"+s_year;
            // Stripping leading ';' and splitting on runs of ';' drops empty groups; for example,
            // ";;性别:A;;客户类型:B" gives two rows.
            s_type = sx.replaceFirst("^;+", "").split(";+");
            lv_type = (ListView) findViewById(R.id.t2_bq_ltype);
            // The adapter is built on s_type, and its getIsSelected() is later read by the same
            // row index.
            Ada_type = new ItemselAdapter(this, s_type);
            lv_type.setAdapter(Ada_type);
            lv_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        sel_OK = (Button) this.findViewById(R.id.t2_bq_ok);
        sel_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One accumulator for each group, mirroring the parsing variables, plus s_ret for
                // the stop-reason group.
                String s_sex="", s_ctype="", s_stage="", s_ret="", s_p2="", s_p3="", s_p4="",
                        s_p5="", s_p6="", s_p8="", s_p9="", s_pa="", s_pb="", s_date="", s_total="",
                        s_year="";
                String s_tag="", s_dis="";
                for (int i = 0; i < lv_type.getCount(); i++) {
                    // The checked state comes from the adapter's map, not from the ListView's own
                    // choice state.
                    if (Ada_type.getIsSelected().get(i)) {
                        String s_t=s_type[i];
                        // A row's text before ':' selects its group, and the text after ':' is the
                        // value to return.
                        String[] ds=s_t.split(":");
                        s_tag=ds[0];
                        s_dis=ds[1];
                        if (s_tag.equals("性别")) {
                            // Several values picked in one group are joined with '_'; for example,
                            // picking 性别:A and 性别:B gives "A_B".
                            if (s_sex.equals("")) s_sex = s_dis; else s_sex=s_sex+"_"+s_dis;
                        }
                        if (s_tag.equals("客户类型")) {
                            if (s_ctype.equals("")) s_ctype = s_dis; else s_ctype=s_ctype+"_"+s_dis;
                        }
                        if (s_tag.equals("发展阶段")) {
                            if (s_stage.equals("")) s_stage = s_dis; else s_stage=s_stage+"_"+s_dis;
                        }
                        if (s_tag.equals("停用原因")) {
                            if (s_ret.equals("")) s_ret = s_dis; else s_ret=s_ret+"_"+s_dis;
                        }
                        // Custom labels are matched against the same bdis indexes used when the
                        // rows were built, so the two index maps must stay in step.
                        if (s_tag.equals(bdis[0])) {
                            if (s_p2.equals("")) s_p2 = s_dis; else s_p2=s_p2+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[1])) {
                            if (s_p3.equals("")) s_p3 = s_dis; else s_p3=s_p3+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[2])) {
                            if (s_p4.equals("")) s_p4 = s_dis; else s_p4=s_p4+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[3])) {
                            if (s_p5.equals("")) s_p5 = s_dis; else s_p5=s_p5+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[4])) {
                            if (s_p6.equals("")) s_p6 = s_dis; else s_p6=s_p6+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[6])) {
                            if (s_p8.equals("")) s_p8 = s_dis; else s_p8=s_p8+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[7])) {
                            if (s_p9.equals("")) s_p9 = s_dis; else s_p9=s_p9+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[8])) {
                            if (s_pa.equals("")) s_pa = s_dis; else s_pa=s_pa+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[9])) {
                            if (s_pb.equals("")) s_pb = s_dis; else s_pb=s_pb+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[5])) {
                            if (s_date.equals("")) s_date = s_dis; else s_date=s_date+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[10])) {
                            if (s_total.equals("")) s_total = s_dis; else s_total=s_total+"_"+s_dis;
                        }
                        if (s_tag.equals(bdis[11])) {
                            if (s_year.equals("")) s_year = s_dis; else s_year=s_year+"_"+s_dis;
                        }
                    }
                }
                // The result always holds 16 fields in this order, with the stop reason fourth,
                // unlike its place in the list. If only 客户类型:B is picked, the result is "$B"
                // followed by 14 more '$'.
                String s_return=s_sex+"$"+s_ctype+"$"+s_stage+"$"+s_ret+"$"+s_p2+"$"+s_p3+"$"+s_p4+"$"
                        +s_p5+"$"+s_p6+"$"+s_p8+"$"+s_p9+"$"+s_pa+"$"+s_pb+"$"+s_date+"$"+s_total
                        +"$"+s_year;
                Intent mIntent = new Intent();
                mIntent.putExtra("MEVAL", s_return);
                // The code is the literal 200 rather than RESULT_OK, so the caller has to test for
                // 200.
                setResult(200, mIntent);
                finish();

            }
        });
        t2_back = (ImageButton) this.findViewById(R.id.t2_bq_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                // "MEVAL" data.
                finish();
            }
        });
    }

    /**
     * Builds a GET request from the session values held in MyApp and reads the whole body. It
     * returns the text from the second character up to and including the ']' of the first "]}". On
     * a non-200 reply, a missing "]}" or an exception, it returns "".
     */
    private String WebBaseGet() {
        String return_sp="";
        // URL地址
        final String DCODE = tmpApp.PGetDCODE();
        final String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        final String UCHK = tmpApp.PGetSecond();
        final String UTOK = tmpApp.PGetDTOK();
        String d_pcode = "";
        // A code longer than 9 characters is cut to start at index 8; for example, a 12-character
        // code keeps its last 4 characters, while a 9-character code is kept whole.
        if (pcode.length() > 9)
            d_pcode = pcode.substring(8);
        else
            d_pcode = pcode;
        // 定义随机数
        final Random random = new Random();
        // 随机取0~9999整数
        int haoma = random.nextInt(10000);

        url = "http://" + url + "/mp/T2BasequeryGet.aspx?DCODE=" + DCODE + "&UID=" + d_pcode + "&UCHK="
                + UCHK + "&UTOK=" + UTOK + "&RndID=" + Integer.toString(haoma);
        try {
            // 连接输入流
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait up to 50 seconds, blocking the calling thread for that
            // long.
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                // 将得到的字节流转换为字符流   接着转换为字符缓冲流
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String readLine = null;
                StringBuilder sb = new StringBuilder();
                // 一行一行读取数据
                while ((readLine = br.readLine()) != null) {
                    // Lines are appended without their line breaks, so the body becomes one
                    // string.
                    sb.append(readLine);
                }
                // 拼接后返回数据
                String sx = sb.toString();
                int i=sx.indexOf("]}",0);
                if (i>0) {
                    // For example, a body of "{AB]}" gives i=3 and returns "AB]".
                    return_sp = sx.substring(1, i+1);

                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return return_sp;
    }
}
