/*
 * Shows a dashboard tab whose labels are filled from a semicolon-separated list fetched over HTTP,
 * and whose labels and buttons open other screens. onCreateView inflates the layout and calls
 * initDis. initDis caches the application object in tmpApp, requests the list through WebGetList,
 * and fills the header, six monthly and eight alarm labels from the segments tagged [0, [1, [2 and
 * [4. onActivityCreated then binds click listeners through getView(). The refresh button repeats
 * only the [1 and [2 parsing, and the exit button calls WebSetExit. tmpApp must be set by initDis
 * before any listener or either web method runs, because all of them read its getters.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Holds every label and button as a field so that initDis, the refresh handler and the click
 * listeners can rebind and update the same views.
 */
public class FragTab1 extends Fragment {
    protected static final String TAG = "FragTab1";
    private TextView t1_bdc,t1_mms;
    private ImageButton btn_pub,btn_use,btn_pwd,btn_exit;
    private Button btn_set,btn_fresh;
    private TextView t1_msgm1text,t1_msgm1val,t1_msgm2text,t1_msgm2val,t1_msgm3text,t1_msgm3val;
    private TextView t1_msgm4text,t1_msgm4val,t1_msgm5text,t1_msgm5val,t1_msgm6text,t1_msgm6val;
    private TextView al_m1,al_m2,al_m3,al_m4,al_m5,al_m6,al_m7,al_m8;
    private TextView tam1,tam2,tam3,tam4,tam5,tam6,tam7,tam8;
    /**
     * Alarm values for the eight alarm labels. Both initDis and the refresh handler reset them to
     * "0" before each parse, so any value the response omits is shown as 0.
     */
    private String sm1,sm2,sm3,sm4,sm5,sm6,sm7,sm8;
    /**
     * Application object cast to MyApp and assigned only in initDis. Every web call and permission
     * check reads it, so it stays null until the view has been created once.
     */
    private MyApp tmpApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView has returned, so getView() here returns the inflated
        // layout. The lookups below find the same views that initDis already filled and only
        // attach click handlers to them.
        super.onActivityCreated(savedInstanceState);

        // The two header labels open their own screens. Their text comes from the [0 and [4
        // segments, which only initDis sets.
        t1_bdc = (TextView) getView().findViewById(R.id.t1_al_bdc);
        t1_bdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1altbdc.class);
                startActivity(intent);
            }
        });

        t1_mms = (TextView) getView().findViewById(R.id.t1_al_mms);
        t1_mms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1altmsg.class);
                startActivity(intent);
            }
        });

        // Alarm labels m1, m2, m3, m7 and m8 open T1altcus with MALT "0", "1", "2", "3" and "4" in
        // that order, all with request code 5. Labels m4, m5 and m6 open their own screens without
        // an extra.
        al_m1= (TextView) getView().findViewById(R.id.t1_al_m1);
        al_m1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","0");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        al_m2= (TextView) getView().findViewById(R.id.t1_al_m2);
        al_m2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","1");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        al_m3= (TextView) getView().findViewById(R.id.t1_al_m3);
        al_m3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","2");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        al_m7= (TextView) getView().findViewById(R.id.t1_al_m7);
        al_m7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","3");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        al_m8= (TextView) getView().findViewById(R.id.t1_al_m8);
        al_m8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","4");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        al_m4= (TextView) getView().findViewById(R.id.t1_al_m4);
        al_m4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1altadd.class);
                startActivity(intent);
            }
        });

        al_m5= (TextView) getView().findViewById(R.id.t1_al_m5);
        al_m5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1altwork.class);
                startActivity(intent);
            }
        });

        al_m6= (TextView) getView().findViewById(R.id.t1_al_m6);
        al_m6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1altplan.class);
                startActivity(intent);
            }
        });

        // The tm labels repeat the targets and MALT values of the matching m labels, so tapping
        // either label of a pair leads to the same screen with the same extra.
        tam1= (TextView) getView().findViewById(R.id.t1_al_tm1);
        tam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","0");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        tam2= (TextView) getView().findViewById(R.id.t1_al_tm2);
        tam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","1");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        tam3= (TextView) getView().findViewById(R.id.t1_al_tm3);
        tam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","2");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        tam7= (TextView) getView().findViewById(R.id.t1_al_tm7);
        tam7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","3");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        tam8= (TextView) getView().findViewById(R.id.t1_al_tm8);
        tam8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","4");
                intent.setClass(getActivity(), T1altcus.class);
                startActivityForResult(intent,5);
            }
        });

        tam4= (TextView) getView().findViewById(R.id.t1_al_tm4);
        tam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1altadd.class);
                startActivity(intent);
            }
        });

        tam5= (TextView) getView().findViewById(R.id.t1_al_tm5);
        tam5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1altwork.class);
                startActivity(intent);
            }
        });

        tam6= (TextView) getView().findViewById(R.id.t1_al_tm6);
        tam6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1altplan.class);
                startActivity(intent);
            }
        });

        // Monthly rows 1, 2 and 4 open T1monthcus with MALT "0", "1" and "2". Rows 3, 5 and 6 open
        // their own screens. The val labels further down copy the targets of the text labels row
        // by row.
        t1_msgm1text= (TextView) getView().findViewById(R.id.t1_msg_m1text);
        t1_msgm1text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","0");
                intent.setClass(getActivity(), T1monthcus.class);
                startActivityForResult(intent,5);
            }
        });


        t1_msgm2text= (TextView) getView().findViewById(R.id.t1_msg_m2text);
        t1_msgm2text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","1");
                intent.setClass(getActivity(), T1monthcus.class);
                startActivityForResult(intent,5);
            }
        });

        t1_msgm3text= (TextView) getView().findViewById(R.id.t1_msg_m3text);
        t1_msgm3text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1monthcons.class);
                startActivity(intent);
            }
        });

        t1_msgm4text= (TextView) getView().findViewById(R.id.t1_msg_m4text);
        t1_msgm4text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","2");
                intent.setClass(getActivity(), T1monthcus.class);
                startActivityForResult(intent,5);
            }
        });

        t1_msgm5text= (TextView) getView().findViewById(R.id.t1_msg_m5text);
        t1_msgm5text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1monthlink.class);
                startActivity(intent);
            }
        });

        t1_msgm6text= (TextView) getView().findViewById(R.id.t1_msg_m6text);
        t1_msgm6text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1monthshare.class);
                startActivity(intent);
            }
        });

        t1_msgm1val= (TextView) getView().findViewById(R.id.t1_msg_m1val);
        t1_msgm1val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","0");
                intent.setClass(getActivity(), T1monthcus.class);
                startActivityForResult(intent,5);
            }
        });


        t1_msgm2val= (TextView) getView().findViewById(R.id.t1_msg_m2val);
        t1_msgm2val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","1");
                intent.setClass(getActivity(), T1monthcus.class);
                startActivityForResult(intent,5);
            }
        });

        t1_msgm3val= (TextView) getView().findViewById(R.id.t1_msg_m3val);
        t1_msgm3val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1monthcons.class);
                startActivity(intent);
            }
        });

        t1_msgm4val= (TextView) getView().findViewById(R.id.t1_msg_m4val);
        t1_msgm4val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MALT","2");
                intent.setClass(getActivity(), T1monthcus.class);
                startActivityForResult(intent,5);
            }
        });

        t1_msgm5val= (TextView) getView().findViewById(R.id.t1_msg_m5val);
        t1_msgm5val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1monthlink.class);
                startActivity(intent);
            }
        });

        t1_msgm6val= (TextView) getView().findViewById(R.id.t1_msg_m6val);
        t1_msgm6val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1monthshare.class);
                startActivity(intent);
            }
        });

        // The public button is gated by a character of PGetCON(); the other three image buttons
        // open their screens directly or run the exit request.
        btn_pub=(ImageButton) getView().findViewById(R.id.t1_btn_pub);
        btn_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens T2basepub only when character 11 of PGetCON() is "1"; otherwise it shows a
                // toast. PGetCON() must hold at least 12 characters for this substring to succeed.
                if(tmpApp.PGetCON().substring(11,12).equals("1")) {
                    Intent intent = new Intent(getActivity(), T2basepub.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getActivity(), "没有公共档案权限", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_use=(ImageButton) getView().findViewById(R.id.t1_btn_use);
        btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T5use.class);
                startActivity(intent);
            }
        });

        btn_pwd =(ImageButton) getView().findViewById(R.id.t1_btn_pwd);
        btn_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),T1updpwd.class);
                startActivity(intent);
            }
        });

        btn_exit=(ImageButton) getView().findViewById(R.id.t1_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebSetExit returns "2" only when the server reply matches. An empty result from
                // a non-200 status or a network exception also lands in the else branch, so the
                // activity stays open and the error toast is shown.
                if(WebSetExit().equals("2"))
                {
                    getActivity().finish();
                }
                else
                {
                    Toast.makeText(getActivity(), "执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });


        btn_set=(Button) getView().findViewById(R.id.t1_btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T1setup.class);
                startActivity(intent);
            }
        });

        btn_fresh=(Button) getView().findViewById(R.id.t1_al_fresh);
        btn_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the [1 and [2 parsing of initDis against the attached view. The [0 and
                // [4 header labels are not touched here, so they keep the text set when the view
                // was created.
                try {
                    //获取数据
                    String tmpstr = WebGetList();

                    //解析数据
                    String[] divide = tmpstr.split(";");
                    String TmpItem="";
                    //可以继续分割
                    String alarm="",value="";
                    // If the response repeats a tag, the last segment with that tag wins. A
                    // segment shorter than two characters makes substring throw and jumps to the
                    // catch, and so does an empty response, because "".split(";") still yields one
                    // empty segment.
                    for (int i = 0; i < divide.length; i++) {
                        //第一个表达数据类型
                        TmpItem = divide[i].substring(0,2);
                        //如果是预警数据
                        if (TmpItem.equals("[1")) {
                            alarm = divide[i];
                        }
                        if(TmpItem.equals("[2")) {
                            value=divide[i];
                        }

                    }

                    //处理业务数据
                    if(value.length()>0){
                        // Drops the three-character prefix and the closing bracket, so
                        // "[2,10,4,7,0,3,5]" becomes "10,4,7,0,3,5". That splits into six values,
                        // each shown after a full-width colon. Fewer than six values throw into
                        // the catch after the earlier labels have already been set.
                        String alm2=value.substring(3,value.length()-1);
                        String[] almdata2 = alm2.split(",");
                        alm2="："+almdata2[0];
                        t1_msgm1val=(TextView) getView().findViewById(R.id.t1_msg_m1val);
                        t1_msgm1val.setText(alm2);

                        alm2="："+almdata2[1];
                        t1_msgm2val=(TextView) getView().findViewById(R.id.t1_msg_m2val);
                        t1_msgm2val.setText(alm2);

                        alm2="："+almdata2[2];
                        t1_msgm3val=(TextView) getView().findViewById(R.id.t1_msg_m3val);
                        t1_msgm3val.setText(alm2);

                        alm2="："+almdata2[3];
                        t1_msgm4val=(TextView) getView().findViewById(R.id.t1_msg_m4val);
                        t1_msgm4val.setText(alm2);

                        alm2="："+almdata2[4];
                        t1_msgm5val=(TextView) getView().findViewById(R.id.t1_msg_m5val);
                        t1_msgm5val.setText(alm2);

                        alm2="："+almdata2[5];
                        t1_msgm6val=(TextView) getView().findViewById(R.id.t1_msg_m6val);
                        t1_msgm6val.setText(alm2);

                        // When character 34 of PGetCON() is "0", rows 3 and 4 are hidden, both
                        // text and value. INVISIBLE keeps their layout space, so the remaining
                        // rows do not shift.
                        if(tmpApp.PGetCON().substring(34,35).equals("0"))
                        {
                            t1_msgm3val.setVisibility(View.INVISIBLE);
                            t1_msgm4val.setVisibility(View.INVISIBLE);
                            t1_msgm3text.setVisibility(View.INVISIBLE);
                            t1_msgm4text.setVisibility(View.INVISIBLE);
                        }
                    }


                    //预警数据解码
                    sm1="0";
                    sm2="0";
                    sm3="0";
                    sm4="0";
                    sm5="0";
                    sm6="0";
                    sm7="0";
                    sm8="0";
                    // Needs at least eight comma-separated values after the prefix. For example,
                    // "[1,3,0,2,0,1,0,4,0]" yields sm1 = "3" through sm8 = "0". Fewer values throw
                    // before any alarm label is updated, so the labels keep their earlier text.
                    if(alarm.length()>0){
                    String alm1=alarm.substring(3,alarm.length()-1);
                    String[] almdata = alm1.split(",");
                    sm1=almdata[0];
                    sm2=almdata[1];
                    sm3=almdata[2];
                    sm4=almdata[3];
                    sm5=almdata[4];
                    sm6=almdata[5];
                    sm7=almdata[6];
                    sm8=almdata[7];
                    }

                    // Every alarm label is rewritten, including those left at the "0" default, and
                    // drawn with fake bold on its paint.
                    al_m1=(TextView) getView().findViewById(R.id.t1_al_m1);
                    al_m1.setText(sm1);
                    al_m1.getPaint().setFakeBoldText(true);

                    al_m2=(TextView) getView().findViewById(R.id.t1_al_m2);
                    al_m2.setText(sm2);
                    al_m2.getPaint().setFakeBoldText(true);

                    al_m3=(TextView) getView().findViewById(R.id.t1_al_m3);
                    al_m3.setText(sm3);
                    al_m3.getPaint().setFakeBoldText(true);

                    al_m4=(TextView) getView().findViewById(R.id.t1_al_m4);
                    al_m4.setText(sm4);
                    al_m4.getPaint().setFakeBoldText(true);

                    al_m5=(TextView) getView().findViewById(R.id.t1_al_m5);
                    al_m5.setText(sm5);
                    al_m5.getPaint().setFakeBoldText(true);

                    al_m6=(TextView) getView().findViewById(R.id.t1_al_m6);
                    al_m6.setText(sm6);
                    al_m6.getPaint().setFakeBoldText(true);

                    al_m7=(TextView) getView().findViewById(R.id.t1_al_m7);
                    al_m7.setText(sm7);
                    al_m7.getPaint().setFakeBoldText(true);

                    al_m8=(TextView) getView().findViewById(R.id.t1_al_m8);
                    al_m8.setText(sm8);
                    al_m8.getPaint().setFakeBoldText(true);

                }
                catch(Exception e){
                    // Any parse or index exception from the block above lands here. Labels updated
                    // before the throw keep their new text.
                    Toast.makeText(getActivity(), "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Fills the freshly inflated view v before it is attached, which is why it searches v rather
     * than getView(). It also assigns tmpApp, so it must run before anything else reads that
     * field.
     */
    private void initDis(View v) {
        //内涵控件就采用v.findviewById(),activity 才是直接findviewbyid
        String TmpItem="";
        String mes="";
        String tmp="",alarm="",value="";

        //获取公共常量
        tmpApp=(MyApp)getActivity().getApplication();

        // Every step up to the last alarm label sits inside this try, so one failure stops all the
        // filling that follows it.
        try {
            //清空数据
            tmpApp.PSetALTM("");

            // Blocks until WebGetList returns, which can take up to the 50-second connect and read
            // timeouts. On failure WebGetList returns an empty string, which then fails at the
            // first two-character substring and falls through to the catch.
            String tmpstr = WebGetList();

            // Logs the raw payload, which lets the segment format be checked against the parsing
            // below.
            Log.i("FragTab1", "initDis: "+tmpstr);

            //解析数据
            String[] divide = tmpstr.split(";");

            //可以继续分割
            for (int i = 0; i < divide.length; i++) {
                //第一个表达数据类型
                TmpItem = divide[i].substring(0,2);
                //如果是基本数据
                if (TmpItem.equals("[0")) {
                    tmp = divide[i];
                }
                //如果是预警数据
                if (TmpItem.equals("[1")) {
                    alarm = divide[i];
                }
                //如果是监控数据
                if(TmpItem.equals("[2")) {
                    value=divide[i];
                }
                //如果是消息
                if(TmpItem.equals("[4"))
                {
                    mes=divide[i];
                }
            }

            //处理业务数据
            tmp=tmp.substring(3,tmp.length()-1);
            // Both header segments are required. If [0 or [4 is absent, the string stays empty and
            // substring(3, -1) throws, so the catch runs and none of the monthly or alarm labels
            // below are filled. For "[4,hello]" the label shows "hello".
            mes=mes.substring(3,mes.length()-1);
            t1_bdc=(TextView) v.findViewById(R.id.t1_al_bdc);
            t1_bdc.setText(tmp);

            t1_mms=(TextView) v.findViewById(R.id.t1_al_mms);
            t1_mms.setText(mes);

            // The monthly segment is optional; without it the six monthly labels keep the text
            // from the layout.
            if(value.length()>0){
                String alm2=value.substring(3,value.length()-1);
                String[] almdata2 = alm2.split(",");
                alm2="："+almdata2[0];
                t1_msgm1val=(TextView) v.findViewById(R.id.t1_msg_m1val);
                t1_msgm1val.setText(alm2);

                alm2="："+almdata2[1];
                t1_msgm2val=(TextView) v.findViewById(R.id.t1_msg_m2val);
                t1_msgm2val.setText(alm2);

                alm2="："+almdata2[2];
                t1_msgm3val=(TextView) v.findViewById(R.id.t1_msg_m3val);
                t1_msgm3val.setText(alm2);

                alm2="："+almdata2[3];
                t1_msgm4val=(TextView) v.findViewById(R.id.t1_msg_m4val);
                t1_msgm4val.setText(alm2);

                alm2="："+almdata2[4];
                t1_msgm5val=(TextView) v.findViewById(R.id.t1_msg_m5val);
                t1_msgm5val.setText(alm2);

                alm2="："+almdata2[5];
                t1_msgm6val=(TextView) v.findViewById(R.id.t1_msg_m6val);
                t1_msgm6val.setText(alm2);

                // Same hiding rule as in the refresh handler. The text labels are looked up by id
                // inline, because their fields are only bound later in onActivityCreated.
                if(tmpApp.PGetCON().substring(34,35).equals("0"))
                {
                    t1_msgm3val.setVisibility(View.INVISIBLE);
                    t1_msgm4val.setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.t1_msg_m3text).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.t1_msg_m4text).setVisibility(View.INVISIBLE);
                }
            }

            //预警数据解码
            sm1="0";
            sm2="0";
            sm3="0";
            sm4="0";
            sm5="0";
            sm6="0";
            sm7="0";
            sm8="0";
            // Same eight-value decoding as in the refresh handler; a missing [1 segment leaves
            // every alarm label at "0".
            if(alarm.length()>0){
               String alm1=alarm.substring(3,alarm.length()-1);
               String[] almdata = alm1.split(",");
               sm1=almdata[0];
               sm2=almdata[1];
               sm3=almdata[2];
               sm4=almdata[3];
               sm5=almdata[4];
               sm6=almdata[5];
               sm7=almdata[6];
               sm8=almdata[7];
            }

            // Each alarm label receives its value and fake bold, whether the value was decoded or
            // is the "0" default.
            al_m1=(TextView) v.findViewById(R.id.t1_al_m1);
            al_m1.setText(sm1);
            al_m1.getPaint().setFakeBoldText(true);

            al_m2=(TextView) v.findViewById(R.id.t1_al_m2);
            al_m2.setText(sm2);
            al_m2.getPaint().setFakeBoldText(true);

            al_m3=(TextView) v.findViewById(R.id.t1_al_m3);
            al_m3.setText(sm3);
            al_m3.getPaint().setFakeBoldText(true);

            al_m4=(TextView) v.findViewById(R.id.t1_al_m4);
            al_m4.setText(sm4);
            al_m4.getPaint().setFakeBoldText(true);

            al_m5=(TextView) v.findViewById(R.id.t1_al_m5);
            al_m5.setText(sm5);
            al_m5.getPaint().setFakeBoldText(true);

            al_m6=(TextView) v.findViewById(R.id.t1_al_m6);
            al_m6.setText(sm6);
            al_m6.getPaint().setFakeBoldText(true);

            al_m7=(TextView) v.findViewById(R.id.t1_al_m7);
            al_m7.setText(sm7);
            al_m7.getPaint().setFakeBoldText(true);

            al_m8=(TextView) v.findViewById(R.id.t1_al_m8);
            al_m8.setText(sm8);
            al_m8.getPaint().setFakeBoldText(true);
        }
        catch(Exception e){
            // Shown for any failure in the fetch or the parse. WebGetList may already have shown
            // its own network toast just before this one.
            Toast.makeText(getActivity(), "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates a new layout and runs initDis on it on every call. Each time the tab's view is
     * rebuilt, the list is therefore fetched again, synchronously, before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 每次切换fragment时，会重新进入该方法，会导致重新绘制页面
        // 第一个参数是要显示的布局，第二个参数是父容器，第三个参数是否挂载到父容器中，一般写false
        View view = inflater.inflate(R.layout.fragment_fragtab1,container,false);
        initDis(view);
        return view;
    }

    //获取测点数据
    private String WebGetList()
    {
        //建立临时变量
        String awebdata="";

        //获取间接变量
        String DCODE=tmpApp.PGetDCODE();
        // All request parameters come from tmpApp, so the fragment must have been through initDis
        // before this method is called.
        String Pcode=tmpApp.PGetPcode();
        String UID;
        String Url=tmpApp.PGetUrl();
        String UCHK=tmpApp.PGetSecond();
        String UTok=tmpApp.PGetDTOK();

        String awebsite;
        int lon;

        // UID is Pcode from index 8 onward when Pcode has more than nine characters, so
        // "ABCDEFGH1234" gives "1234". A Pcode of nine or fewer characters is sent whole.
        if(Pcode.length()>9) {
            UID=Pcode.substring(8);
        }
        else{
            UID=Pcode;
        }

        //组合URL
        Random ranstr=new Random();
        // RndID adds a random number from 0 to 9999, so successive requests carry different URLs.
        // The other values are concatenated into the query string as they are.
        awebsite="http://"+Url+"/mp/T1List.aspx"+"?DCODE="+DCODE+"&UID="+UID+"&UCHK="+UCHK+"&UTOK="+UTok+"&RndID="+Integer.toString(ranstr.nextInt(10000));
        try {
            URL url = new URL(awebsite);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50,000 ms, so a stalled server can hold the caller for up to about
            // 50 seconds per phase.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            // Any status other than 200 returns an empty string without a toast.
            if(conn.getResponseCode()==200){
                InputStream is=conn.getInputStream();
                BufferedReader br=new BufferedReader(new InputStreamReader(is));
                StringBuilder sb=new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before parsing.
                while((line=br.readLine()) !=null){
                    sb.append(line);
                }
                awebsite=sb.toString();
                //{ 使用“]”来判断
                lon = awebsite.indexOf("]}", 0);
                // The payload runs from the second character up to and including the "]" of the
                // first "]}". For "{[0,A];[1,5]}", lon is 11 and the result is "[0,A];[1,5]". A
                // lon of 0 or -1 leaves the result empty.
                if (lon>0) {
                awebdata=awebsite.substring(1,lon+1);
                }
            }
        }
        catch(Exception e){
            // Malformed URL, connection and read failures all end here with a toast and an empty
            // return value.
            Toast.makeText(getActivity(),"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return awebdata;
    }

    //程序退出
    private String WebSetExit()
    {
        //建立临时变量
        String awebdata="";

        //获取间接变量
        String DCODE=tmpApp.PGetDCODE();
        String Pcode=tmpApp.PGetPcode();
        String UID;
        String Url=tmpApp.PGetUrl();
        String UCHK=tmpApp.PGetSecond();
        String UTok=tmpApp.PGetDTOK();
        String awebsite;
        int lon;

        // Same UID rule as in WebGetList: more than nine characters keeps everything from index 8
        // onward.
        if(Pcode.length()>9) {
            UID=Pcode.substring(8);
        }
        else{
            UID=Pcode;
        }

        //组合URL
        Random ranstr=new Random();
        // Same parameters and random suffix as the list request, sent to T1Exit.aspx instead.
        awebsite="http://"+Url+"/mp/T1Exit.aspx"+"?DCODE="+DCODE+"&UID="+UID+"&UCHK="+UCHK+"&UTOK="+UTok+"&RndID="+Integer.toString(ranstr.nextInt(10000));
        try {
            URL url = new URL(awebsite);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            if(conn.getResponseCode()==200){
                InputStream is=conn.getInputStream();
                BufferedReader br=new BufferedReader(new InputStreamReader(is));
                StringBuilder sb=new StringBuilder();
                String line;
                while((line=br.readLine()) !=null){
                    sb.append(line);
                }
                awebsite=sb.toString();
                //进行验证是否正确返回
                lon = awebsite.indexOf("]}", 0);
                // Strips the brackets twice. "{[2]}" gives lon 3, then "[2]", then "2", which is
                // the value the exit button checks for.
                if (lon>0) {
                    awebdata=awebsite.substring(1,lon+1);
                    awebdata=awebdata.substring(1,awebdata.length()-1);
                }

            }
        }
        catch(Exception e){
            // A failure returns an empty string, so the exit button also shows its error toast
            // after this network toast.
            Toast.makeText(getActivity(),"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return awebdata;
    }
}
