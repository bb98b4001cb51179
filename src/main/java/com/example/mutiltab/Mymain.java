/*
 * Shows four fragment pages in a ViewPager2 that stay in step with four bottom tab buttons, and
 * polls a web service on a timer. Swipes and taps both go through ChangeTab, which moves the pager
 * and moves the icon highlight held in ivCurrent. A Timer thread posts a message each second to
 * mHandler, and about once a minute the handler calls WebGetList. A non-empty reply opens Tmmesg.
 * Context-menu choices open a different screen depending on which tab ivCurrent marks and on the
 * app's SEL value.
 */
package com.example.mutiltab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Mymain extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Application object, set in onCreate before any other method runs. It supplies the session
	 * values sent with each request, the MMeg message flag, the SEL selection value and the HDBH
	 * value.
	 */
	private MyApp 				tmpApp;
	protected static final String TAG="Mymain";
	private ViewPager2 			myViewPager;             			//ViewPager的对象
	private MyFragmentPagerAdapter 	pagerAdapter;
	/**
	 * List order fixes the page indices: tab1 is 0, tab2 is 1, tab4 is 2 and tab5 is 3. ChangeTab
	 * maps these indices to the icons.
	 */
	private ArrayList<Fragment> 	fragments = new ArrayList<>();
	private FragTab1 			tab1 ;
	private FragTab2 			tab2 ;
	private FragTab4 			tab4 ;
	private FragTab5 			tab5 ; 
	
	private LinearLayout 		llTab1;        						//底部TAB1切换键
	private LinearLayout 		llTab2;        						//底部TAB2切换键
	private LinearLayout 		llTab4;        						//底部TAB3切换键
	private LinearLayout 		llTab5;       						//底部TAB4切换键
	private ImageView 			ivTab1;
	private ImageView 			ivTab2;
	private ImageView 			ivTab4;
	private ImageView 			ivTab5;
	/**
	 * The highlighted icon. ChangeTab clears it before anything else. onContextItemSelected
	 * compares it by identity with ivTab2 and ivTab4 to pick which screen to open.
	 */
	private ImageView 			ivCurrent;                          //当前的Tab
	
	public Timer 				mTimer = new Timer();         		//定时刷新数据
	/**
	 * Tick counter shared by the timer thread, which increments it, and the handler, which resets
	 * it to 1 after a poll message.
	 */
	private int 				count = 1;
	public  Handler 			mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// The handler acts only on message 2. Message 1, sent on the other ticks, just passes
        	// to super.
        	if(msg.what == 2) {
	            count = 1;
        	    // The flag must be 0 for a poll to happen. After Tmmesg opens it is set to 1, so
        	    // later ticks make no request until PGetMMeg returns 0 again.
        	    if(tmpApp.PGetMMeg()==0) {	
        	    	// WebGetList returns "" on a non-200 status, a reply without "]}", or any
        	    	// exception. Only a reply that parses to a non-empty string opens the message
        	    	// screen.
        	    	if (! WebGetList().equals("")) {   
		        		Intent intent = new Intent(Mymain.this, Tmmesg.class);
		        		startActivity(intent);
		        		tmpApp.PSetMMeg(1);
   	   				} 
        	    }	
        	}	
           
           super.handleMessage(msg);
       }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getSupportActionBar().hide();
		setContentView(R.layout.activity_mymain);
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));//设置状态栏颜色
		tmpApp = (MyApp) getApplication();
		// The three steps run in order, and any exception only shows a toast. If initPager fails,
		// the tab wiring and the timer are both skipped.
		try {
		   initPager();
		   initTabView();
		   timerTask();
		} catch (Exception e) {
		    Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		}   

	}
	private void initPager() {
		myViewPager = (ViewPager2) findViewById(R.id.id_viewpager);
		
		tab1 = new FragTab1();
		tab2 = new FragTab2();
		tab4 = new FragTab4();
		tab5 = new FragTab5();
		fragments.add(tab1);
		fragments.add(tab2);
		fragments.add(tab4);
		fragments.add(tab5);

		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragments);

		myViewPager.setAdapter(pagerAdapter);
		// A limit equal to the page count keeps all four fragments alive off screen instead of
		// recreating them on each swipe.
		myViewPager.setOffscreenPageLimit(fragments.size());

		myViewPager.setCurrentItem(0);
		myViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// A swipe reports a page index from 0 to 3, which ChangeTab handles with its
				// numeric cases.
				ChangeTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});
	}

	private void initTabView() {
	    try  {
		llTab1				= findViewById(R.id.mymain_tab1);
		llTab1.setOnClickListener(this);
		llTab2	        	= findViewById(R.id.mymain_tab2);
		llTab2.setOnClickListener(this);
		llTab4 				= findViewById(R.id.mymain_tab4);
		llTab4.setOnClickListener(this);
		llTab5 				= findViewById(R.id.mymain_tab5);
		llTab5.setOnClickListener(this);
		
		ivTab1 				= findViewById(R.id.mymain_tab1_image);
		ivTab2 				= findViewById(R.id.mymain_tab2_image);
		ivTab4 				= findViewById(R.id.mymain_tab3_image);
		ivTab5 				= findViewById(R.id.mymain_tab5_image);

		// Tab 1 starts highlighted to match setCurrentItem(0). ivCurrent must be non-null before
		// ChangeTab runs, because ChangeTab deselects it first.
		ivTab1.setSelected(true);
		ivCurrent = ivTab1;
		
	    } catch(Exception e) {
		    Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		}   
	}
    //为了适应viewpager2，按Tab键时改变切换项
	//id 为页序号（滑动切换）或底部Tab的视图ID（点击切换）
	private void ChangeTab(int id) {
	     // If the id matches no case, the old highlight is still cleared and no icon ends up
	     // selected.
	     ivCurrent.setSelected(false);
	     try {
		     switch (id) {
			 // A tap passes a view ID. The pager moves, then control falls through, with no break,
			 // into the matching index case to set the highlight. For example, tapping tab 2 runs
			 // setCurrentItem(1), falls into case 1 and selects ivTab2. If the page really
			 // changes, onPageSelected calls ChangeTab(1) again, which repeats the same highlight.
			 case R.id.mymain_tab1:
			    myViewPager.setCurrentItem(0);
			    //继续执行选中处理
			 case 0:
				ivTab1.setSelected(true);
				ivCurrent = ivTab1;
				break;
			 case R.id.mymain_tab2:
			    myViewPager.setCurrentItem(1);
			    //继续执行选中处理
			 case 1:
				ivTab2.setSelected(true);
				ivCurrent = ivTab2;
				break;
			 // The third bottom button uses layout ID mymain_tab4, maps to page 2 and highlights
			 // the icon loaded from mymain_tab3_image.
			 case R.id.mymain_tab4:
			    myViewPager.setCurrentItem(2);
			    //继续执行选中处理
			 case 2:
				ivTab4.setSelected(true);
				ivCurrent = ivTab4;
				break;
			 case R.id.mymain_tab5:
			    myViewPager.setCurrentItem(3);
			    //继续执行选中处理
			 case 3:
				ivTab5.setSelected(true);
				ivCurrent = ivTab5;
				break;
			 }	
	     } catch(Exception e) {
				Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		 }
	}
	
	@Override
	public void onClick(View v) {

		// The clicked view is one of the four bottom layouts, so its ID lands in one of
		// ChangeTab's view-ID cases.
		ChangeTab(v.getId());
	}
	
	public void timerTask(){
		//第一个参数为定时执行的代码
	    //第二个参数为第一次延时多少毫秒后执行
	    //第三个参数为周期执行时间，毫秒
	    //第二个和第三个参数决定了codes的执行和停顿时间

	    mTimer.schedule(new TimerTask() {
	         public void run() {
	        	 // With count starting at 1, ticks with count 1 to 50 send message 1. The 51st
	        	 // tick sends message 2, and the handler's reset to 1 starts the cycle again, so a
	        	 // poll happens roughly every 51 seconds.
	        	 if(count<= 50) {
	        		mHandler.sendEmptyMessage(1);  //1秒执行一次
	        	 } else {
	        		mHandler.sendEmptyMessage(2);  //50秒执行一次
	        	 }
	        	 count++;
	          }
	    },6000,1000);
    }
	
	  @Override
	  protected void onStop() {
		super.onStop();
	  }	

	  @Override
	  protected void onDestroy() {
		// Cancelling ends the timer thread so no more ticks post messages after the activity is
		// gone.
		mTimer.cancel();
		super.onDestroy();
	  }
	  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Only the first Back press opens the exit dialog; auto-repeat events go to the default
		  // handling. Returning true consumes the press, so the activity closes only through the
		  // dialog's confirm button. The dialog is not cancelable, so the user must choose a
		  // button.
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		      new AlertDialog.Builder(this)
		      .setTitle("退出")
		      .setMessage("确认退出Sample App?") 

		      .setCancelable(false)

		      .setPositiveButton("确定", new DialogInterface.OnClickListener() {

		           public void onClick(DialogInterface dialog, int which) {
		      
		        	  finish();       	  
		           }

	  	     }) 

	  	     .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
	  	            
	  	            public void onClick(DialogInterface dialog, int which) { 
	  	              dialog.cancel();
	  	            }

	  	     }) 

	  	     .show();
		      return true;
	   }
	  	   return super.onKeyDown(keyCode, event);
	}	 
	  
	private String WebSetScanHd(String HDBH) { 
	    String DCODE = tmpApp.PGetDCODE();
		String PCODE = tmpApp.PGetPcode();
        String URL   = tmpApp.PGetUrl();
        String SCODE = tmpApp.PGetSecond();
        String DTOK  = tmpApp.PGetDTOK();
        String UID;        
        // For a Pcode longer than 9 characters, the UID is everything from index 8 on. For
        // example, "ABCDEFGH1234" gives "1234". A Pcode of 9 characters or fewer is sent whole.
        if (PCODE.length()>9) {
    	   UID = PCODE.substring(8);
        } else {
    	   UID = PCODE;
        }
        // RndID adds a random number from 0 to 9999, so each request has a different query string.
        String HttpURL     ="http://"+ URL+"/mp/T3scansetall.aspx?RndID="+Integer.toString(new Random().nextInt(10000))
    		+ "&DCODE="+ DCODE
    		+ "&UID=" +UID
    		+ "&UCHK="+ SCODE
    		+ "&UTOK="+ DTOK
    		+ "&HDBH="+ HDBH;
        
        String retstr = "";
    	 
	 	try {
			URL url = new URL(HttpURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			//设置连接超时限制和读取超时限制
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);
			conn.setRequestMethod("GET"); //设置请求方法
			conn.connect();
			int reCode = conn.getResponseCode();
			if(reCode==200){ //判断状态码是否是200，200表示连接成功
				InputStream is = conn.getInputStream(); //获取返回的输入流
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String str;
				// readLine drops line breaks, so a multi-line body is joined into one line before
				// parsing.
				while((str=br.readLine())!=null){
				    sb.append(str);
				}
				retstr=sb.toString(); 
				// The method keeps what lies between the second character and the first "]}",
				// minus its first and last characters. For "{[xyz]}", hh is 5, Msg2 is "[xyz]" and
				// the result is "xyz". A missing "]}", or one at index 0, returns "".
				int hh = retstr.indexOf("]}", 0) ;  //未查找到字符-1，否则返回位置
				if (hh>0) {
			    	 String Msg2 = retstr.substring(1,hh+1);
			    	 retstr = Msg2.substring(1, Msg2.length()-1);
	 		    } else {
					return "";
				}
	 		}
		} catch (Exception e) {
		    Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		    return "";
		}   
	    // A non-200 status skips parsing and returns the initial "".
	    return retstr;
    }	
    
   @Override
   public boolean onContextItemSelected(MenuItem item) {
       // Item IDs 0 to 14 each open a screen. The tab2 branches open T2 screens, and the other
       // tabs open T3 screens.
       switch (item.getItemId()) {
       case 0://工作
    	  if (ivCurrent==ivTab2) {
    	       // When SEL is "*", the edit, card, order, collect, introduce and collect-payment
    	       // actions are refused with a toast, and nothing opens.
    	       if(tmpApp.PGetSEL().equals("*")) {
	    	        Toast.makeText(this,"不能修改他人顾客资料",Toast.LENGTH_LONG).show();
	    	        break;
    		   } else {
    		        startActivity(new Intent(Mymain.this, T2baseedit.class));
	    	   }
    	  } else {
    		startActivity(new Intent(Mymain.this, T3actedit.class));
    	  }
           break;
       case 1://发卡
    	  if (ivCurrent==ivTab2) {
    		  if(tmpApp.PGetSEL().equals("*")) {
	    	        Toast.makeText(this,"不能给他人顾客发卡",Toast.LENGTH_LONG).show();
	    	        break;
	    	   } else {
    	           startActivity(new Intent(Mymain.this, T2basecard.class));
	    	   }
    	  } else {
    		  startActivity(new Intent(Mymain.this, T3actcard.class));
    	  }
    	   break;
       case 2://项目
    	   if (ivCurrent==ivTab2) {
    		   if(tmpApp.PGetSEL().equals("*")) {
	    	        Toast.makeText(this,"不能给他人顾客下单",Toast.LENGTH_LONG).show();
	    	        break;
	    	    } else {
    	           startActivity(new Intent(Mymain.this, T2basecons.class));
	    	    }
    	   } else {
    		   startActivity(new Intent(Mymain.this, T3actcus.class));
    	   } 
    	   break;
    	   
       case 3://二维码
    	   if (ivCurrent==ivTab2) {
    		   startActivity(new Intent(Mymain.this, T2baselink.class));
    	   } else {
    		   startActivity(new Intent(Mymain.this, T3qrcode.class));
    	   } 
    	   break;   
    	   
       case 4://方案
    	   if (ivCurrent==ivTab2) {
	    	       startActivity(new Intent(Mymain.this, T2baseplan.class));
    	   } else if(ivCurrent==ivTab4) {
    		       startActivity(new Intent(Mymain.this, T3actzpro.class));
    	   } 
    	   break;
    	   
       case 5://点余
    	   if (ivCurrent==ivTab2) {
    		   startActivity(new Intent(Mymain.this, T2basedian.class));
    	   } else {
    		   startActivity(new Intent(Mymain.this, T3actzprolist.class));
    	   }  
    	   break;
    	   
       case 6://对应    
    	   if (ivCurrent==ivTab2) {
    		   startActivity(new Intent(Mymain.this, T2baseadd.class));
    	   } else {
    		    // Outside tab2, this sends HDBH to the scan endpoint. It reports success only when
    		    // the parsed reply is exactly "2"; any other reply, including "" from a failed
    		    // request, shows the error toast.
    		    if(WebSetScanHd(tmpApp.PGetHDBH()).equals("2")) {
        	        Toast.makeText(this,"对应成功",Toast.LENGTH_LONG).show();
        	   } else {
        	        Toast.makeText(this,"执行出错",Toast.LENGTH_LONG).show();
        	   } 
    	   }    
    	   break;
    	   
       case 7://领取
    	   if (ivCurrent==ivTab2) {
    		   if(tmpApp.PGetSEL().equals("*")) {
	    	        Toast.makeText(this,"不能给他人顾客领取",Toast.LENGTH_LONG).show();
	    	        break;
	    	    } else {
    	           startActivity(new Intent(Mymain.this, T2baseget.class));
	    	    }   
    	   } else {
    		   startActivity(new Intent(Mymain.this, T3acttime.class));
    	   }
    	   break;
    	   
       case 8://预约 
    	   startActivity(new Intent(Mymain.this, T2basework.class));
    	   break;
    	   
       case 9://到访    
    	   startActivity(new Intent(Mymain.this, T2basehome.class));
    	   break;
    	   
       case 10://引荐    
    	   if(tmpApp.PGetSEL().equals("*")) {
	    	        Toast.makeText(this,"不能给他人顾客引荐",Toast.LENGTH_LONG).show();
	    	        break;
	    	} else {
	    	   startActivity(new Intent(Mymain.this, T2baseintro.class));
	    	}
    	   break;
    	   
       case 11://短信    
    	   startActivity(new Intent(Mymain.this, T2basesms.class));
    	   break;
    	   
       case 12://检测
    	   startActivity(new Intent(Mymain.this, T2getchk.class));
    	   break;
    	   
       case 13://收款    
    	   if(tmpApp.PGetSEL().equals("*")) {
	    	        Toast.makeText(this,"不能给他人顾客收款",Toast.LENGTH_LONG).show();
	    	        break;
	    	} else {
	    	   startActivity(new Intent(Mymain.this, T2basemoney.class));
	    	}
    	   break;
    	   
       case 14://扫码    
    	   startActivity(new Intent(Mymain.this, T2iccode.class));
    	   break;
       }
       // The method returns true for every ID, including ones no case handles, so no selection is
       // passed on.
       return true;
   }
    
    
    private String WebGetList() { 
        String DCODE = tmpApp.PGetDCODE();
        String PCODE = tmpApp.PGetPcode();
        String URL   = tmpApp.PGetUrl();
        String SCODE = tmpApp.PGetSecond();
        String DTOK = tmpApp.PGetDTOK();

        String UID;
        if (PCODE.length()>9) {
        	UID = PCODE.substring(8);
         } else {
        	UID = PCODE;
         }
        // Same request and reply parsing as WebSetScanHd, except this call uses the TMMesg
        // endpoint and sends no HDBH.
        String HttpURL     ="http://"+ URL+"/mp/TMMesg.aspx?DCODE="+ DCODE
        		+ "&UID=" +UID
        		+ "&UCHK="+ SCODE
        		+ "&UTOK="+ DTOK
        		+ "&RndID="+Integer.toString(new Random().nextInt(10000));
         String retstr = "";
  	 
	 	try {
			URL url = new URL(HttpURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			//设置连接超时限制和读取超时限制
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);
			conn.setRequestMethod("GET"); //设置请求方法
			conn.connect();
			int reCode = conn.getResponseCode();
			if(reCode==200){ //判断状态码是否是200，200表示连接成功
				InputStream is = conn.getInputStream(); //获取返回的输入流
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String str;
				while((str=br.readLine())!=null){
				    sb.append(str);
				}
				retstr=sb.toString(); 
				int hh = retstr.indexOf("]}", 0) ;  //未查找到字符-1，否则返回位置
				if (hh>0) {
			    	 String Msg2 = retstr.substring(1,hh+1);
			    	 retstr = Msg2.substring(1, Msg2.length()-1);
	 		    } else {
					return "";
				}
	 		}
		} catch (Exception e) {
		    Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		    return "";
		}   
	    return retstr;

    }	
}
