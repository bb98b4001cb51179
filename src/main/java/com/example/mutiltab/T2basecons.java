/*
 * Builds a purchase slip of product lines for one customer, then submits the lines and a payment
 * to a web endpoint. onCreate fills the header, loads the model and type lists with WebGetBaseCon
 * and binds every handler. Choosing a type reloads models through WebGetTypeCon. Choosing a model
 * prices it through WebGetBaseConP and recomputes through CuaJe. Lines from the add button, from
 * onActivityResult and from deletions in onContextItemSelected all go into the static plist string
 * and the running total shown in t2_zje, and the save button converts plist for WebSetCons. The
 * web helpers are called directly from UI callbacks, so each call waits for the response, a
 * timeout or an exception.
 */
package com.example.mutiltab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Holds view references that several handlers look up again with findViewById, plus the shared
 * slip state (plist, cdis, CuaCon, the date fields) that every handler reads and rewrites.
 */
public class T2basecons extends AppCompatActivity {
    private ImageButton t2_back;          //返回键
    private TextView    t2_khbh,          //客户信息
                        t2_zje,           //总金额
                        t2_sy;            //余额
    private EditText    t2_date,          //收款日期
                        t2_num,           //购买数量
                        t2_pri,           //实际单价
                        t2_znum,          //赠送数量
                        t2_ssje,          //实收金额
                        t2_lq,            //领取数量
                        t2_mon,           //收款金额
                        t2_ms;            //备注说明

    private CheckBox    t2_chk;           //是否赠送

    private Spinner     t2_stype,         //收款方式
                        t2_ptype,         //产品分类
                        t2_pro;           //产品型号

    private ListView    conlv;            //选定产品列表

    private Button      btn_add,         //加入产品选单
                        btn_ctadd,       //新增产品分类
                        btn_save;        //确定提交产品选定单

    private MyApp       tmpApp;           //全局类

    /**
     * s_pro entries are split on "_": the part before is kept as the display name and the part
     * after is sent as the product code. blist holds the ";"-separated segments of the base table.
     * cdis holds the rows handed to T2bcAdapter.
     */
    private String      s_pro[],          //基础对应型号对象
             s_ptype[],                   //产品类型
             s_type[],                    //收款类型
             blist[],
             cdis[];

    private T2bcAdapter cAdapter;          //购买明细

    /**
     * Raw screen height in pixels; onCreate subtracts lsttop from it to size the ListView.
     */
    private int         lstheight;         //listview的高度

    private float       lsttop;            //基本控件所在高度


    static final int     DATE_DIALOG_ID = 0;           //选择期间

    private int          mYear, mMonth, mDay;          //年月日变量

    /**
     * Set to 1 when the quantity, price or gift field gains focus and reset to 0 by CuaJe. A 1
     * tells the add button that the field being edited has not yet lost focus, so the amounts may
     * still be stale.
     */
    private int          CuaCon = 0;                   //自动计算条件

    protected static final String TAG = null;

    /**
     * One record per product: eight comma-separated fields, with records joined by ";". The field
     * is static, so its value is shared by every instance of this activity until onCreate resets
     * it.
     */
    private static String plist;

    /**
     * Sets up the whole screen in one pass: header values, permission flags, the spinner contents
     * taken from the server, and then every listener. Setup failures end the activity before any
     * listener is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //去掉系统自带标题栏
        getSupportActionBar().hide();

        //指定布局
        setContentView(R.layout.activity_t2basecons);

        //状态栏颜色
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        // 屏幕尺寸信息
        final DisplayMetrics metrics = new DisplayMetrics();

        // 窗口管理者
        final WindowManager windowManager = getWindowManager();

        // 获取当前窗口
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // 获取当前窗口的高
        lstheight = metrics.heightPixels;

        // dp转px
        lsttop = getResources().getDisplayMetrics().density * 402 + 0.5f;

        //全局变量类
        tmpApp = (MyApp) this.getApplication();

        // khbh is shown in the header as cName(khbh) and is sent as the customer key in every
        // price and save request.
        String khbh  = tmpApp.PGetKHBH();

        String cName = tmpApp.PGetNAME();

        //初始化基础设置结构
        try{
            String jvalue = cName+"("+khbh+")";
            //客户信息
            t2_khbh = (TextView)findViewById(R.id.t2_bco_khbh);

            t2_khbh.setText(jvalue);

            //初始化当前日期
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so mMonth stays zero-based for DatePickerDialog and
            // gets +1 only when it is shown. Month index 2 and day 5 display as "-3-5", with no
            // zero padding.
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH);
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            //当前日期
            jvalue = Integer.toString(mYear)+"-"+Integer.toString(mMonth+1)+"-"+Integer.toString(mDay);

            //初始化期间控件信息
            t2_date = (EditText)findViewById(R.id.t2_bco_date);
            t2_date.setText(jvalue);

            //日期权限
            boolean isDat  = tmpApp.PGetCON().substring(27,28).equals("1");
            // The character at index 27 of PGetCON() must be "1" for the date to be editable. If
            // the string has fewer than 28 characters, substring throws, and the catch below
            // closes the screen.
            t2_date.setEnabled(isDat);

            //收款类型
            jvalue    = "现金,储值卡,银联卡,现金券,网上支付";
            // Only the spinner position of these labels is submitted, as STYPE. Positions 1 and 3
            // also trigger the balance check at save.
            s_type    = jvalue.split(",");
            t2_stype  = (Spinner)findViewById(R.id.t2_bco_stype);
            ArrayAdapter<String> ssList =
                    new ArrayAdapter<String>(T2basecons.this,R.layout.font_spinner,s_type);
            t2_stype.setAdapter(ssList);

            //产品购买数量
            t2_num  = (EditText)findViewById(R.id.t2_bco_num);
            // The quantity defaults to 1 and every other figure to zero. The later handlers map
            // blank fields back to similar defaults before parsing them.
            t2_num.setText("1");

            //赠送数量
            t2_znum  = (EditText)findViewById(R.id.t2_bco_znum);
            t2_znum.setText("0");

            //实收单价
            t2_pri  = (EditText)findViewById(R.id.t2_bco_pri);
            t2_pri.setText("0");

            //实收金额
            t2_ssje  = (EditText)findViewById(R.id.t2_bco_ssje);
            t2_ssje.setText("0.00");

            //领取数量
            t2_lq    = (EditText)findViewById(R.id.t2_bco_lq);
            t2_lq.setText("0");

            //收款金额
            t2_mon   = (EditText)findViewById(R.id.t2_bco_mon);
            t2_mon.setText("0");

            //总金额
            t2_zje = (TextView)findViewById(R.id.t2_bco_zje);
            t2_zje.setText("0.00");

            //储值余额
            t2_sy = (TextView)findViewById(R.id.t2_bco_sy);
            t2_sy.setText("0.00");

            //赠送框
            t2_chk = (CheckBox)findViewById(R.id.t2_bco_chk);
            t2_chk.setChecked(false);

            //收款权限
            isDat  = tmpApp.PGetCON().substring(26,27).equals("1");
            // Characters 26 and 25 of the same permission string control whether the payment field
            // and the price and actual-amount fields can be edited.
            t2_mon.setEnabled(isDat);

            //实收权限
            isDat  = tmpApp.PGetCON().substring(25,26).equals("1");
            t2_pri.setEnabled(isDat);
            t2_ssje.setEnabled(isDat);

            //获取基础对应表
            String v_str = WebGetBaseCon(khbh);

            // Each segment starts with a two-character tag: "[1" marks the model list and "[2" the
            // type list. If a tag repeats, the later segment wins. An empty response splits into
            // one empty segment, whose substring(0,2) throws and sends control to the catch.
            blist= v_str.split(";");

            String vBb="",vBt="";

            for(int i=0;i<blist.length;i++)
            {
                String lBM = blist[i].substring(0,2);

                if(lBM.equals("[1"))
                {
                    vBb = blist[i];
                }

                if(lBM.equals("[2"))
                {
                    vBt = blist[i];
                }
            }

            // Drops the first three characters and the last one. A segment "[1xa_1,b_2]" becomes
            // "a_1,b_2". A missing tag leaves an empty string, which makes substring(3,-1) throw.
            vBb = vBb.substring(3,vBb.length()-1);
            vBt = vBt.substring(3,vBt.length()-1);

            //产品型号
            s_pro    = vBb.split(",");
            t2_pro   = (Spinner)findViewById(R.id.t2_bco_pro);
            ArrayAdapter<String> tlList =
                    new ArrayAdapter<String>(T2basecons.this,R.layout.font_spinner,s_pro);
            t2_pro.setAdapter(tlList);

            //产品类型
            s_ptype    = vBt.split(",");
            t2_ptype   = (Spinner)findViewById(R.id.t2_bco_ptype);
            ArrayAdapter<String> twList =
                    new ArrayAdapter<String>(T2basecons.this,R.layout.font_spinner,s_ptype);
            t2_ptype.setAdapter(twList);

        }
        catch (Exception e)
        {
            // Any exception during setup, such as a short permission string or an unreadable base
            // table, ends up here. The return keeps the listeners below from being bound.
            Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        //日期控件单击事件
        t2_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDialog routes through onCreateDialog, which seeds the picker from mYear,
                // mMonth and mDay.
                showDialog(DATE_DIALOG_ID);
            }
        });

        //产品类型选择事件
        t2_ptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The selected type label is URL-encoded by WebGetTypeCon and sent as STYPE.
                String sptype = t2_ptype.getSelectedItem().toString();
                //获取产品明细
                String vBb = WebGetTypeCon(sptype);

                // If the request fails, WebGetTypeCon returns "", and splitting that yields one
                // blank entry. The model listener skips a blank entry because it has no "_".
                s_pro    = vBb.split(",");
                t2_pro   = (Spinner)findViewById(R.id.t2_bco_pro);
                ArrayAdapter<String> tlList =
                        new ArrayAdapter<String>(T2basecons.this,R.layout.font_spinner,s_pro);
                t2_pro.setAdapter(tlList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //产品型号选择事件
        t2_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String ss;

                //产品列表为空（获取失败）时不取价格
                if(t2_pro.getSelectedItem().toString().indexOf("_")<0){return;}

                // Only the text between the first and second "_" is used as the product code.
                String sptype = t2_pro.getSelectedItem().toString().split("_")[1];

                String khbh   = tmpApp.PGetKHBH();

                //获取产品价格
                String ssm = t2_num.getText().toString();

                // A blank or zero quantity is replaced by 1 and written back, so the price request
                // and the CuaJe call below use the same quantity.
                if(ssm.equals("") || ssm.equals("0")){ssm = "1";}

                t2_num.setText(ssm);

                t2_date = (EditText)findViewById(R.id.t2_bco_date);
                String date = t2_date.getText().toString();
                ss = WebGetBaseConP(khbh,sptype,ssm,date);

                // With an empty response, spri stays "", which clears the price field. CuaJe then
                // treats the blank price as 0.
                String spri = ss;

                if(!ss.equals(""))
                {
                    String[] jvalue = ss.split(",");

                    // Only the first comma field, the price, is used here. The add button also
                    // reads the second and third fields.
                    spri = jvalue[0];
                }

                //显示产品原价
                t2_pri.setText(spri);

                //换算应收金额
                CuaJe();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //定义ListView选定产品单事件
        plist = "";

        // plist is cleared here, after setup has succeeded, so a new screen does not inherit lines
        // left in the static field.
        conlv = (ListView) findViewById(R.id.t2_bco_listview);

        ViewGroup.LayoutParams lp = conlv.getLayoutParams();

        // For example, a 1920 px screen at density 3 gives lsttop 1206.5 and a list height of 713
        // px.
        lp.height  = (int)(lstheight - lsttop);

        conlv.setLayoutParams(lp);
        // A long press stores the row position in tmpApp and installs the context menu listener.
        // Returning false leaves the long press unconsumed, so the list goes on to open that
        // context menu.
        conlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String selp = Integer.toString(position);
                //传送列表的位值
                tmpApp.PSetSEL(selp);
                conlv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        // Item id 0 is the id that onContextItemSelected treats as delete.
                        menu.add(0,0,0,"删除产品");
                    }

                });
                return false;
            }
        });


        //--------------- 绑定控件单击事件 ---------------------//

        //购买数量
        t2_num = (EditText)findViewById(R.id.t2_bco_num);
        t2_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus only raises CuaCon. Losing focus recomputes the actual amount and
                // the claim quantity.
                if (b){CuaCon = 1;}
                else
                { //计算应收
                    CuaJe();
                }
            }
        });

        //实收单价
        t2_pri = (EditText)findViewById(R.id.t2_bco_pri);
        t2_pri.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){CuaCon = 1;}
                else
                { //计算应收
                    CuaJe();
                }
            }
        });

        //赠送数量
        t2_znum = (EditText)findViewById(R.id.t2_bco_znum);
        t2_znum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){CuaCon = 1;}
                else
                { //计算应收
                    CuaJe();
                }
            }
        });

        //按钮:加入产品选单

        btn_add = (Button)findViewById( R.id.t2_bco_add);
        // Validates the entry fields, prices the selected model again on the server, appends one
        // record to plist, adds its actual amount to t2_zje and rebuilds the list.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                float sje;

                DecimalFormat df  = new DecimalFormat("0.00");

                //获取产品代码
                String spro  = t2_pro.getSelectedItem().toString();
                // Models without "_" are rejected. spro, the part before, becomes the name field,
                // and spm, the part after, becomes the code field.
                String spt[] = spro.split("_");
                if(spt.length<2){
                    Toast.makeText(T2basecons.this,"输入错误",Toast.LENGTH_LONG).show();
                    return;
                }
                    spro   = spt[0];
                String spm = spt[1];

                //获取客户编号
                String khbh  = tmpApp.PGetKHBH();

                //获取购买数量
                String ssm = t2_num.getText().toString();
                // Here a blank quantity counts as 1, while CuaJe counts a blank quantity as 0.
                if(ssm.equals("")){ssm = "1";}

                //获取购买日期
                t2_date = (EditText)findViewById(R.id.t2_bco_date);
                String date = t2_date.getText().toString();

                //获取赠送数量
                String znum = t2_znum.getText().toString();
                if(znum.equals("")){znum = "0";}

                //获取领取数量
                String slq = t2_lq.getText().toString();
                if(slq.equals("")){slq = "0";}

                //计算购买、赠送、领取的数量
                float sm = Float.parseFloat(ssm);
                float mz = Float.parseFloat(znum);
                float lm = Float.parseFloat(slq);

                // sm now holds bought plus gifted. For example, 2 bought and 1 gifted with 4
                // claimed fails the claim check because 4 > 3.
                sm = (mz+sm);

                //判断购买、赠送数量是否大于领取数量
                if(sm<=0){
                    Toast.makeText(T2basecons.this,"数量错误",Toast.LENGTH_LONG).show();
                    return;
                }

                if(lm>sm)
                {
                    Toast.makeText(T2basecons.this,"领取数量错误",Toast.LENGTH_LONG).show();
                    return;
                }

                //获取实收单价
                String ss = t2_pri.getText().toString();
                if(ss.equals("")){ss = "0";}

                float spri = Float.parseFloat(ss);

                //获取赠送情况
                String sgft  = "0";
                if(t2_chk.isChecked()){sgft="1";}

                String sy;          //储值余额
                String sdj;         //实收单价
                String sssje;       //实收金额
                String sysje;       //应收金额

                // A gift line records zeros for price, actual amount and receivable, adds 0 to the
                // total, and keeps the balance currently shown.
                if(sgft.equals("1"))             //表示当前产品为赠送
                {
                    sje = 0;

                    sy = t2_sy.getText().toString();

                    sdj = "0";

                    sssje = "0";

                    sysje = "0";
                }
                else
                {
                    sy = "0";

                    String sbase = "0";

                    //获取产品具体明细
                    ss = WebGetBaseConP(khbh,spm,ssm,date);

                    // The response is read as price, base value and an optional balance. An empty
                    // response aborts the add without changing plist.
                    if(!ss.equals(""))
                    {
                        String[] jvalue = ss.split(",");
                        ss = jvalue[0];
                        sbase = jvalue[1];

                        if(jvalue.length>2)
                        {sy = jvalue[2];}
                    }
                    else                        //未取得价格
                    {
                        Toast.makeText(T2basecons.this,"执行出错",Toast.LENGTH_LONG).show();
                        return;
                    }

                    float fpri = Float.parseFloat(ss);

                    // The entered price is capped at the server price. With a server price of 80,
                    // an entry of 100 becomes 80, while an entry of 60 stays 60.
                    if(fpri<spri){spri = fpri;}

                    sdj = Float.toString(spri);

                    // The capped price is written back. If CuaCon is still 1, CuaJe recomputes
                    // t2_ssje from it before t2_ssje is read below.
                    t2_pri.setText(sdj);

                    //重新计算实收金额
                    if(CuaCon==1){CuaJe();}

                    //计算应收金额
                    float fys = Float.parseFloat(ssm) * Float.parseFloat(sbase);

                    //获取实收金额
                    t2_ssje = (EditText)findViewById(R.id.t2_bco_ssje);
                    // The actual amount comes from the t2_ssje field, while the receivable is
                    // quantity × base value. For example, quantity 2 with base 100 gives sysje
                    // "200.00".
                    String ff = t2_ssje.getText().toString();

                    sje = Float.parseFloat(ff);

                    sssje = df.format(sje);

                    sysje = df.format(fys);
                }

                //按照 型号编码,型号,购买数量,实收单价,实收金额,赠送数量,应收金额,领取数量 的方式存入
                if(plist.equals(""))
                {
                    // The record order is code, name, quantity, price, actual amount, gift
                    // quantity, receivable, claim quantity. The save and delete handlers read it
                    // by these indexes.
                    plist=spm+","+spro+","+ssm+","+sdj+","+sssje+","+znum+","+sysje+","+slq;
                }
                else
                {
                    plist=plist+";"+spm+","+spro+","+ssm+","+sdj+","+sssje+","+znum+","+sysje+","+slq;
                }

                // cdis is rebuilt from the whole plist, and a new adapter replaces the old one
                // instead of being updated.
                cdis = plist.split(";");

                //计算总金额
                float fs = Float.parseFloat(t2_zje.getText().toString()) + sje;

                // Running total: a displayed "150.00" plus an sje of 80 becomes "230.00". t2_sy is
                // then overwritten with this line's balance value.
                ss = df.format(fs);

                t2_zje.setText(ss);

                t2_sy.setText(sy);

                conlv = (ListView) findViewById(R.id.t2_bco_listview);

                cAdapter = new T2bcAdapter(T2basecons.this, cdis);

                conlv.setAdapter(cAdapter);
            }
        });


        //产品类型维护
        btn_ctadd = (Button)findViewById(R.id.t2_bco_ctadd);
        btn_ctadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //跳转 增加产品
                Intent intent = new Intent();
                intent.setClass(T2basecons.this, T2baseconsctype.class);
                // Request code 1 is used, but onActivityResult does not check it and only tests
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        //保存提交确定选单
        btn_save  = (Button)findViewById(R.id.t2_bco_ok);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取日期
                t2_date    = (EditText)findViewById(R.id.t2_bco_date);
                // The date text is reread at submit time, so edits made after lines were added are
                // what get sent as GMDAT.
                String date  = t2_date.getText().toString();

                //检查是否为空
                if(plist.equals("") || date.equals(""))
                {
                    Toast.makeText(T2basecons.this,"输入错误",Toast.LENGTH_LONG).show();
                    return;
                }

                //获取系统当前日期
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                //日期转换为数值
                Date time1 = null;
                try {

                    time1 = formatter.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The parsed date is midnight of the chosen day, so today passes this check and
                // any later day shows the error and stops the submit.
                Date CurrentDate = new Date();

                //判断输入日期是否在当前日期后面
                if (CurrentDate.before(time1)){
                    Toast.makeText(T2basecons.this,"购买日期错误",Toast.LENGTH_LONG).show();
                } else{
                    //获取收款类型
                    t2_stype =  (Spinner)findViewById(R.id.t2_bco_stype);

                    // The payment type is sent as its spinner position, not its label.
                    String stype = Integer.toString(t2_stype.getSelectedItemPosition());

                    //获取收款金额
                    t2_mon   = (EditText)findViewById(R.id.t2_bco_mon);

                    String pmon  = t2_mon.getText().toString();
                    // The payment text passes through tmpApp.CheckCom. An empty result is treated
                    // as 0.
                    pmon  = tmpApp.CheckCom(pmon);      //验证组成是否正确
                    if(pmon.equals("")){pmon = "0";}

                    //获取总金额
                    t2_zje  = (TextView)findViewById(R.id.t2_bco_zje);
                    String zj = t2_zje.getText().toString();

                    float fjsy,fzj,fmon;

                    fzj  = Float.parseFloat(zj);
                    fmon = Float.parseFloat(pmon);

                    //判断是否超过总金额
                    if(fmon>fzj){
                        // The payment may not exceed the slip total. For positions 1 and 3 it also
                        // may not exceed the balance shown in t2_sy.
                        Toast.makeText(T2basecons.this,"收款金额错误",Toast.LENGTH_LONG).show();
                        return;}

                    //判断是否超过储值余额
                    if (stype.equals("1") || stype.equals("3")){
                        String sj = t2_sy.getText().toString();

                        fjsy = Float.parseFloat(sj);

                        if(fmon>fjsy)
                        {
                            Toast.makeText(T2basecons.this,"储值不足",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    //获取备注说明
                    t2_ms = (EditText)findViewById(R.id.t2_bco_ms);
                    String ms = t2_ms.getText().toString();
                    ms = tmpApp.CheckCom(ms);

                    //获取客户编号
                    String khbh  = tmpApp.PGetKHBH();

                    //按条件循环单据
                    String glst  = "";

                    //组成要提交的内容：型号编码$数量$单价$赠送$应收$领取$实收
                    String glist[] = plist.split(";");

                    // Each record "P1,Name,2,80.0,160.00,1,200.00,3" becomes
                    // "P1$2$80.0$1$200.00$3$160.00". The name is dropped, the actual amount moves
                    // last, and records are joined with "$$".
                    for(int i=0;i<glist.length;i++)
                    {
                        String str[] = glist[i].split(",");

                        if(glst.equals("")){
                            glst  = str[0]+"$"+str[2]+"$"+str[3]+"$"+str[5]+"$"+str[6]+"$"+str[7]+"$"+str[4];}
                        else
                        {
                            glst = glst +"$$"+str[0]+"$"+str[2]+"$"+str[3]+"$"+str[5]+"$"+str[6]+"$"+str[7]+"$"+str[4];
                        }
                    }

                    //防止重复提交
                    btn_save.setEnabled(false);

                    // The button is disabled before this call and enabled again only when the
                    // reply is anything other than "2". A "2" reply closes the screen instead.
                    String ss = WebSetCons(khbh,date,glst,pmon,ms,stype,zj);

                    if(ss.equals("2"))
                    {
                        Toast.makeText(T2basecons.this,"保存成功",Toast.LENGTH_LONG).show();

                        finish();
                    }
                    else
                    {
                        Toast.makeText(T2basecons.this,"执行出错",Toast.LENGTH_LONG).show();

                        btn_save.setEnabled(true);
                    }
                }
            }
        });


        //-----------------------------------------
        //              操作按钮
        //-----------------------------------------

        //返回键
        t2_back = (ImageButton)findViewById(R.id.t2_bco_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    //返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // MEVAL holds items separated by "_", each with six "$"-separated fields: name, quantity,
        // rate, code, price and points. split uses "\\$" because "$" is a regex anchor.
        if (resultCode == RESULT_OK) {

            String ss = intent.getExtras().getString("MEVAL");

            String cps[] = ss.split("_");

            if(cps.length<=0){return;}

            // zje starts from the displayed total, so returned items add to any lines already on
            // the slip.
            float sje,jg,zje = Float.parseFloat(t2_zje.getText().toString());

            DecimalFormat df  = new DecimalFormat("0.00");

            for(int i=0;i<cps.length;i++)
            {
                String ls[] = cps[i].split("\\$");
                //获取产品名称
                String spname = ls[0];

                //获取购买数量
                String ssm = ls[1];

                //获取提成比率
                String sbase = ls[2];

                //获取产品编号
                String spm   = ls[3];

                //获取单价
                String npri = ls[4];

                //获取积分
                String ncon = ls[5];

                //计算单价
                float f_npri = Float.parseFloat(npri);
                float f_ncon = Float.parseFloat(ncon);
                float f_sbas = Float.parseFloat(sbase);
                float f_ssm  = Float.parseFloat(ssm);

                // The unit price is list price × rate / 100. For example, price 200, rate 80 and
                // quantity 3 give a unit price of 160.00, an amount of 480.00 and a receivable of
                // 600.00.
                jg   = f_npri * f_sbas / 100;
                ss   = df.format(jg);

                sje   = jg * f_ssm;

                ncon = Float.toString(f_ncon * f_ssm);

                //计算总金额
                zje = zje + sje;

                //按照 产品编号,产品名称,购买数量,单价,金额,赠送数量,应收金额,领取数量 的方式存入
                if(plist.equals(""))
                {
                    // Returned items are stored with gift quantity "0" and a claim quantity equal
                    // to the quantity bought, in the same eight-field layout as the add button
                    // uses.
                    plist=spm+","+spname+","+ssm+","+ss+","+df.format(sje)+","+"0"+","+df.format(f_npri * f_ssm)+","+ssm;
                }
                else
                {
                    plist=plist+";"+spm+","+spname+","+ssm+","+ss+","+df.format(sje)+","+"0"+","+df.format(f_npri * f_ssm)+","+ssm;
                }

                cdis = plist.split(";");
            }

            //重新获取总单据信息
            ss = df.format(zje);

            // Only the total is updated. t2_sy keeps whatever value it showed before.
            t2_zje.setText(ss);

            //初始化购买产品信息
            conlv = (ListView) findViewById(R.id.t2_bco_listview);
            cAdapter = new T2bcAdapter(T2basecons.this, cdis);
            conlv.setAdapter(cAdapter);
        }
    }

    /**
     * Recomputes the actual amount as price × bought quantity, leaving out gifted units, and the
     * claim quantity as bought + gifted. It then clears CuaCon.
     */
    private void CuaJe()
    {
        String nnum = t2_num.getText().toString();
        if(nnum.equals("")){nnum = "0";}

        String nzum = t2_znum.getText().toString();
        if(nzum.equals("")){nzum = "0";}

        String sje = t2_pri.getText().toString();

        if(sje.equals("")){sje = "0";}

        float fje,fnum,fzum;

        fje  = Float.parseFloat(sje);
        fnum = Float.parseFloat(nnum);
        fzum = Float.parseFloat(nzum);

        DecimalFormat df  = new DecimalFormat("0.00");

        //计算实收金额
        sje = df.format(fje*fnum);

        //计算领取数量
        String slt = df.format(fnum + fzum).replace(".00","");

        //更新实收金额
        t2_ssje  = (EditText)findViewById(R.id.t2_bco_ssje);
        t2_ssje.setText(sje);

        //更新领取数量
        t2_lq    = (EditText)findViewById(R.id.t2_bco_lq);
        t2_lq.setText(slt);

        CuaCon = 0;
    }


    //------------------------------------------------------------
    //删除产品选择
    //------------------------------------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Removes the record at the position stored by the long-press handler and rebuilds the
        // total from the records that remain.
        if(item.getItemId()==0)
        {
            String selp = tmpApp.PGetSEL();

            if(selp.equals("")){selp = "0";}

            // A blank stored position counts as 0, so the first record is removed.
            int nselp = Integer.parseInt(selp);

            String clist[] = plist.split(";");

            plist = "";

            if(clist.length>0)
            {
                for(int i=0;i<clist.length;i++){
                    // The survivors are joined back with ";" in their original order, leaving out
                    // only index nselp.
                    if(i != nselp)
                    {
                        if(plist.equals(""))
                        {
                            plist=clist[i];
                        }
                        else
                        {
                            plist=plist+";"+clist[i];
                        }
                    }
                }
            }

            //重新定义支付明细清单
            String selData = plist;

            //重新计算总金额
            String sje = "0.00";

            DecimalFormat df  = new DecimalFormat("0.00");

            float f = 0;
            String ff;

            if(plist.equals(""))
            {
                // With no records left, the adapter gets one row of eight blank fields, and the
                // total shows "0.00".
                selData = " , , , , , , , ";
            }
            else
            {
                clist = plist.split(";");

                for (int i = 0; i < clist.length; i++) {
                    // The total is the sum of field 4, the actual amount, of each remaining
                    // record. Blank entries are skipped. Gift lines hold "0", so they add nothing.
                    ff = clist[i].split(",")[4];
                    if (!ff.equals(" ")) {
                        f += Float.parseFloat(ff);
                    }
                }

                sje = df.format(f);
            }

            t2_zje = (TextView)findViewById(R.id.t2_bco_zje);
            t2_zje.setText(sje);

            cdis = selData.split(";");

            conlv = (ListView) findViewById(R.id.t2_bco_listview);
            cAdapter = new T2bcAdapter(T2basecons.this, cdis);
            conlv.setAdapter(cAdapter);
        }

        // Every context item is reported as handled, including ids other than 0.
        return true;
    }


    //------------------------------------------------------------
    //返回基础对应表
    //------------------------------------------------------------
    private String WebGetBaseCon(String pcode){
        //获取服务器的地址、端口号
        String d_str = "";
        // Each web helper builds a GET URL from the same tmpApp values: DCODE, UID, UCHK and UTOK.
        String DCODE = tmpApp.PGetDCODE();
        String UID   = tmpApp.PGetPcode();

        // A UID longer than 9 characters keeps only the characters from index 8 on. A 12-character
        // UID sends its last 4.
        if(UID.length()>9){UID=UID.substring(8);}

        String URL     = tmpApp.PGetUrl();
        String UCHK    = tmpApp.PGetSecond();
        String UTOK    = tmpApp.PGetDTOK();

        //发送地址
        String str     = "http://"+URL+"/mp/T2BaseconsGet.aspx?DCODE="+DCODE+"&UID="+UID+"&UCHK="+UCHK+"&UTOK="+UTOK+"&KHBH="+pcode;

        //获取随机数
        Random rm = new Random();
        // A random RndID from 0 to 9999 is appended so that repeated requests differ. The KHBH
        // value goes into the URL without encoding.
        int x_luck = rm.nextInt(10000);
        String gtStr = "&RndID="+Integer.toString(x_luck);

        //传送
        str = str+gtStr;

        try {
            URL url = new URL(str);

            //打开网络连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            //设置连接超时
            conn.setConnectTimeout(50000);

            //设置读取超时
            conn.setReadTimeout(50000);

            //设置请求方式
            conn.setRequestMethod("GET");

            //发送
            conn.connect();

            //获取状态码
            int code = conn.getResponseCode();

            // Any status other than 200 returns "" with no toast. Exceptions show the network
            // toast and also return "".
            if (code == 200) {
                //获取返回的数据流
                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));

                StringBuilder builder = new StringBuilder();

                // Lines are joined without their line breaks, so a break in the body leaves no
                // separator in the result.
                for (String temp = null; (temp = reader.readLine()) != null;)
                    builder.append(temp);

                String dd = builder.toString();

                // x_luck is reused to hold the position of the first "]}". A body like
                // "{[1xa_1,b_2];[2xt1]}" yields "[1xa_1,b_2];[2xt1]", with the first character and
                // the final "}" removed.
                x_luck = dd.indexOf("]}",0);

                if(x_luck>0){d_str = dd.substring(1,x_luck+1);}
            }
        }catch (Exception ex)
        {
            Toast.makeText(T2basecons.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return d_str;
    }


    //------------------------------------------------------------
    //返回产品类别对应表
    //------------------------------------------------------------
    private String WebGetTypeCon(String pcode){
        //获取服务器的地址、端口号
        String d_str = "";
        String DCODE = tmpApp.PGetDCODE();
        String UID   = tmpApp.PGetPcode();

        if(UID.length()>9){UID=UID.substring(8);}

        String URL     = tmpApp.PGetUrl();
        String UCHK    = tmpApp.PGetSecond();
        String UTOK    = tmpApp.PGetDTOK();

        //发送地址
        String str     = "http://"+URL+"/mp/T2BaseconstypeGet.aspx?DCODE="+DCODE+"&UID="+UID+"&UCHK="+UCHK+"&UTOK="+UTOK+"&STYPE="+GetURLCode(pcode);

        //获取随机数
        Random rm = new Random();
        int x_luck = rm.nextInt(10000);
        String gtStr = "&RndID="+Integer.toString(x_luck);

        //传送
        str = str+gtStr;

        try {
            URL url = new URL(str);

            //打开网络连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            //设置连接超时
            conn.setConnectTimeout(50000);

            //设置读取超时
            conn.setReadTimeout(50000);

            //设置请求方式
            conn.setRequestMethod("GET");

            //发送
            conn.connect();

            //获取状态码
            int code = conn.getResponseCode();

            if (code == 200) {
                //获取返回的数据流
                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));

                StringBuilder builder = new StringBuilder();

                for (String temp = null; (temp = reader.readLine()) != null;)
                    builder.append(temp);

                String dd = builder.toString();

                x_luck = dd.indexOf("]}",0);

                if(x_luck>0){
                    d_str = dd.substring(1,x_luck+1);

                    // This trims one more layer than WebGetBaseCon: "{[a_1,b_2]}" gives
                    // "[a_1,b_2]" and then "a_1,b_2".
                    d_str = d_str.substring(1,d_str.length()-1);
                }
            }
        }catch (Exception ex)
        {
            Toast.makeText(T2basecons.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return d_str;
    }

    //------------------------------------------------------------
    //返回型号实收价格
    //------------------------------------------------------------
    private String WebGetBaseConP(String khbh,String pcode,String num,String pdat){
        //获取服务器的地址、端口号
        String d_str = "";
        String DCODE = tmpApp.PGetDCODE();
        String UID   = tmpApp.PGetPcode();

        if(UID.length()>9){UID=UID.substring(8);}

        String URL     = tmpApp.PGetUrl();
        String UCHK    = tmpApp.PGetSecond();
        String UTOK    = tmpApp.PGetDTOK();

        //发送地址
        String str     = "http://"+URL+"/mp/T2BaseconspriGet.aspx?DCODE="+DCODE+"&UID="+
                UID+"&UCHK="+UCHK+"&UTOK="+UTOK+"&KHBH="+khbh+"&PCODE="+pcode+"&PNUM="+num+"&PDAT="+pdat;

        //获取随机数
        Random rm = new Random();
        int x_luck = rm.nextInt(10000);
        String gtStr = "&RndID="+Integer.toString(x_luck);

        //传送
        str = str+gtStr;

        try {
            URL url = new URL(str);

            //打开网络连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            //设置连接超时
            conn.setConnectTimeout(50000);

            //设置读取超时
            conn.setReadTimeout(50000);

            //设置请求方式
            conn.setRequestMethod("GET");

            //发送
            conn.connect();

            //获取状态码
            int code = conn.getResponseCode();

            if (code == 200) {
                //获取返回的数据流
                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));

                StringBuilder builder = new StringBuilder();

                for (String temp = null; (temp = reader.readLine()) != null;)
                    builder.append(temp);

                String dd = builder.toString();

                x_luck = dd.indexOf("]}",0);

                // A body "{[80,100,50]}" returns "80,100,50", which callers read as price, base
                // value and balance.
                if(x_luck>0){
                    d_str = dd.substring(1,x_luck+1);

                    d_str = d_str.substring(1,d_str.length()-1);
                }
            }
        }catch (Exception ex)
        {
            Toast.makeText(T2basecons.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return d_str;
    }

    //-----------------------------
    //URL编码
    //-----------------------------
    private String GetURLCode(String str)
    {
        // If the encoding is reported as unsupported, the result stays "" and the parameter is
        // sent empty.
        String ss = "";

        try
        {
            // Spaces become "+" and non-ASCII characters become percent-encoded UTF-8 bytes.
            ss = URLEncoder.encode(str,"UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ss;
    }


    //------------------------------------------------------------
    //保存收款单据
    //------------------------------------------------------------
    private String WebSetCons(String pkid,String pdat,String plst,String pmon,String pmz,String ptype,String pje){
        //获取服务器的地址、端口号
        String d_str = "";
        String DCODE = tmpApp.PGetDCODE();
        String UID   = tmpApp.PGetPcode();

        if(UID.length()>9){UID=UID.substring(8);}

        String URL     = tmpApp.PGetUrl();

        String UCHK    = tmpApp.PGetSecond();

        String UTOK    = tmpApp.PGetDTOK();

        //获取随机数
        int RndID = new Random().nextInt(10000);

        //对备注进行URL编码
        pmz = GetURLCode(pmz);

        //发送地址
        String str = "http://"+URL+"/mp/T2BaseCons.aspx?RndID="+Integer.toString(RndID)+"&DCODE="+DCODE+
                "&UID="+UID+"&UCHK="+UCHK+"&UTOK="+UTOK+"&KID="+pkid+"&GMDAT="+pdat+"&GLST="+plst+"&PMON="+pmon+
                "&PMS="+pmz+"&STYPE="+ptype+"&PJE="+pje;

        try {
            URL url = new URL(str);

            //打开网络连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            //设置连接超时
            conn.setConnectTimeout(50000);

            //设置读取超时
            conn.setReadTimeout(50000);

            //设置请求方式
            conn.setRequestMethod("GET");

            //发送
            conn.connect();

            //获取状态码
            int code = conn.getResponseCode();

            if (code == 200) {
                //获取返回的数据流
                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));

                StringBuilder builder = new StringBuilder();

                for (String temp = null; (temp = reader.readLine()) != null;)
                    builder.append(temp);

                String dd = builder.toString();

                int pos = dd.indexOf("]}",0);

                // The reply is trimmed the same way as in WebGetBaseConP. The caller treats "2" as
                // success.
                if(pos>0){
                    d_str = dd.substring(1,pos+1);

                    d_str = d_str.substring(1,d_str.length()-1);
                }
            }
        }catch (Exception ex)
        {
            Toast.makeText(T2basecons.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return d_str;
    }


    //-----------------------------
    //选择日期
    //-----------------------------
    private void updateDisplay() {
        // This uses the same unpadded year-month-day text as onCreate, with the zero-based month
        // shifted by one.
        t2_date.setText(
                new StringBuilder()
                        .append(mYear)
                        .append("-")
                        .append((mMonth + 1))
                        .append("-")
                        .append(mDay));
    }

    // 获得日期传过来的值
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The picker's values are copied into the shared fields so that the displayed
                    // text, and the picker if it is created again, start from the chosen date.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }

            };

    /**
     * This uses the Activity's managed-dialog mechanism. showDialog creates the picker once
     * through this method and then reuses it. Any id other than DATE_DIALOG_ID returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

}
