/*
 * Turns each "$"-separated record of a String array into one row of the ls_t3ac layout. Fields 1
 * to 5 go, in order, to lname, ldate, lscore, lsmod and lhsta at text size 13, and field 0 is not
 * shown. A recycled row reuses the ViewHolder kept in its tag instead of inflating the layout and
 * looking up its views again.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T3taAdapter extends BaseAdapter {


	private Context context;
	private String[] list;
	        
	public T3taAdapter(Context context, String[] list) {
		this.context = context;
		this.list = list;
	}


	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw record; getItemId uses the position itself as the id.
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//赋值
		String tmpstr = list[position];
		// Each record needs at least six fields; because split drops trailing empty fields, a
		// record whose last field is blank has too few elements.
		String[] strs = tmpstr.split("\\$");
		String ldname = strs[1];
		String ldstart = strs[2];
		String ldend = strs[3];
		String ldtp = strs[4];
		String ldstat = strs[5];

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder viewHolder=null;

		// Only a new row inflates the layout and caches its five views in the tag.
		if (convertView==null) {
			viewHolder = new ViewHolder();
			//从自定义布局文件中获取的布局
			convertView = inflater.inflate(R.layout.ls_t3ac, null);
			viewHolder.lname = (TextView) convertView.findViewById(R.id.t3_lp_lname);
			viewHolder.ldate = (TextView) convertView.findViewById(R.id.t3_lp_ldate);
			viewHolder.lscore = (TextView) convertView.findViewById(R.id.t3_lp_lscore);
			viewHolder.lsmod = (TextView) convertView.findViewById(R.id.t3_lp_lsmod);
			viewHolder.lhsta = (TextView) convertView.findViewById(R.id.t3_lp_lhsta);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//赋值
		viewHolder.lname.setText(ldname);
		viewHolder.lname.setTextSize(13);
		// ldate receives field 2 and lscore receives field 3, as assigned above.
		viewHolder.ldate.setText(ldstart);
		viewHolder.ldate.setTextSize(13);
		viewHolder.lscore.setText(ldend);
		viewHolder.lscore.setTextSize(13);
		viewHolder.lsmod.setText(ldtp);
		viewHolder.lsmod.setTextSize(13);
		viewHolder.lhsta.setText(ldstat);
		viewHolder.lhsta.setTextSize(13);
		return convertView;
	}


	class ViewHolder {
		TextView lname;
		TextView ldate;
		TextView lscore;
		TextView lsmod;
		TextView	lhsta;
	}

}
