/*
 * Shows a grid of twelve image buttons, each of which opens a statistics screen. Most buttons
 * check a '1' at a fixed position of the permission string from MyApp before starting their screen
 * and show a toast if it is not set. Index 20 gates seven screens, index 18 and index 19 gate one
 * each, and three screens open without a check. initDis looks up the buttons, and
 * onActivityCreated looks them up again and attaches the listeners.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragTab5 extends Fragment {
    private MyApp tmpApp;
    private ImageButton btn_mon,btn_total,btn_con,btn_shop,btn_pro,btn_work;
    private ImageButton btn_cus,btn_get,btn_link,btn_act,btn_add,btn_stype;
    protected static final String TAG = null;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View view = inflater.inflate(R.layout.fragment_fragtab5, container, false); 
        initDis(view); 
        return view; 
    } 
    private void initDis(View view){
        // Only the application object is needed later. The permission string is read on each
        // click, so a change to it applies without rebuilding the fragment.
        tmpApp=((MyApp)getActivity().getApplication());
       
    	// These lookups are repeated in onActivityCreated, which assigns the same views to the
    	// fields again.
    	btn_mon=(ImageButton) view.findViewById(R.id.t6_btn_mon);
    	btn_total=(ImageButton) view.findViewById(R.id.t6_btn_total);
    	btn_con=(ImageButton) view.findViewById(R.id.t6_btn_con);
    	btn_shop=(ImageButton) view.findViewById(R.id.t6_btn_shop);
    	btn_pro=(ImageButton) view.findViewById(R.id.t6_btn_pro);
    	btn_work=(ImageButton) view.findViewById(R.id.t6_btn_work);

    	btn_cus=(ImageButton) view.findViewById(R.id.t6_btn_cus);
    	btn_get=(ImageButton) view.findViewById(R.id.t6_btn_get);
    	btn_link=(ImageButton) view.findViewById(R.id.t6_btn_link);
    	btn_act=(ImageButton) view.findViewById(R.id.t6_btn_act);
    	btn_add=(ImageButton) view.findViewById(R.id.t6_btn_add);
    	btn_stype=(ImageButton) view.findViewById(R.id.t6_btn_stype);
    } 

    public void onActivityCreated(Bundle savedInstanceState) { 

        super.onActivityCreated(savedInstanceState);
        
        // getView() is available here because onCreateView has already returned the inflated
        // layout.
        btn_mon=(ImageButton) getView().findViewById(R.id.t6_btn_mon); 
        btn_mon.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                // The string must be at least 21 characters long for substring(20, 21); a shorter
                // string throws inside the click handler.
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6mon.class);
                    startActivity(intent);
                }
                else {
                    // Without permission, this toast is the only result, and no screen is started.
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                } 
                
            }  
          });

        btn_total=(ImageButton) getView().findViewById(R.id.t6_btn_total); 
        btn_total.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //工作汇总统计
                if  (strCON.substring(18, 19).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalwork.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有工作汇总统计权限", Toast.LENGTH_LONG).show();
                } 
            }  
          });

        btn_con=(ImageButton) getView().findViewById(R.id.t6_btn_con); 
        btn_con.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalcons.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                } 
            }  
          });

        btn_shop=(ImageButton) getView().findViewById(R.id.t6_btn_shop); 
        btn_shop.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalrule.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                } 
            }  
          });

        btn_pro=(ImageButton) getView().findViewById(R.id.t6_btn_pro); 
        btn_pro.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalpro.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                }  
            }  
          });

        btn_work=(ImageButton) getView().findViewById(R.id.t6_btn_work); 
        btn_work.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //工作检查统计
                if  (strCON.substring(19, 20).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalchk.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有工作检查统计权限", Toast.LENGTH_LONG).show();
                }   
            }  
          });

        btn_cus=(ImageButton) getView().findViewById(R.id.t6_btn_cus); 
        btn_cus.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalcus.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                }
            }  
          });

        btn_get=(ImageButton) getView().findViewById(R.id.t6_btn_get); 
        btn_get.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalget.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                }
      
            }  
          });

        btn_link=(ImageButton) getView().findViewById(R.id.t6_btn_link); 
        btn_link.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //客户统计
                if  (strCON.substring(20, 21).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalconlnk.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有客户统计权限", Toast.LENGTH_LONG).show();
                }
            }  
          });

        btn_act=(ImageButton) getView().findViewById(R.id.t6_btn_act); 
        btn_act.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                //无条件进入活动统计
                Intent intent = new Intent(getActivity(), T6totalact.class);
                startActivity(intent);
            }  
          });
        
        btn_add=(ImageButton) getView().findViewById(R.id.t6_btn_add); 
        btn_add.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                // Also opened without reading the permission string.
                Intent intent = new Intent(getActivity(), T6totalactadd.class);
                startActivity(intent);
            }  
          });

        btn_stype=(ImageButton) getView().findViewById(R.id.t6_btn_stype); 
        btn_stype.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                // Opened without any check, like the two buttons before it.
                Intent intent = new Intent(getActivity(), T6totalstype.class);
                startActivity(intent);
            }  
          });
                
    }
}
