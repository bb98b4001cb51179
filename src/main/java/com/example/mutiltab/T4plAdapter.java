/*
 * Turns each "$"-separated record of a String array into one row of the ls_t4pl layout. Fields 2
 * to 6 are shown at text size 13: field 2 in lname, 3 in ltype, 4 in ldate, 5 in lms and 6 in lcl,
 * while fields 0 and 1 are not shown. A recycled row reuses the ViewHolder kept in its tag instead
 * of inflating the layout and looking up its views again.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T4plAdapter extends BaseAdapter {


	private Context context;
	private String[] list;
	        
	public T4plAdapter(Context context, String[] list) {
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
		// Each record needs at least seven fields; split drops trailing empty fields, so a record
		// ending in a blank field comes up short.
		String[] strs = tmpstr.split("\\$");
		String dname = strs[2];
		String dtp = strs[3];
		String dstart = strs[4];
		String dms = strs[5];
		String dlc = strs[6];
		
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder viewHolder=null;

		// Only a new row inflates the layout and caches its five views in the tag.
		if (convertView==null) {
			viewHolder = new ViewHolder();
            //从自定义布局文件中获取的布局
            convertView = inflater.inflate(R.layout.ls_t4pl, null);
			viewHolder.lname = (TextView) convertView.findViewById(R.id.t4_lp_lname);
			viewHolder.ltype = (TextView) convertView.findViewById(R.id.t4_lp_ltype);
			viewHolder.ldate = (TextView) convertView.findViewById(R.id.t4_lp_ldate);
			viewHolder.lcl = (TextView) convertView.findViewById(R.id.t4_lp_lcl);
			viewHolder.lms = (TextView) convertView.findViewById(R.id.t4_lp_lms);
			convertView.setTag(viewHolder);
		}else{
            viewHolder = (ViewHolder) convertView.getTag();
		}
        //赋值
		viewHolder.lname.setText(dname);
		viewHolder.lname.setTextSize(13);
		// Fields 4 and 6 get a trailing space before display, while the other fields are shown as
		// received.
		dstart = dstart + " ";
		viewHolder.ldate.setText(dstart);
		viewHolder.ldate.setTextSize(13);
		viewHolder.ltype.setText(dtp);
		viewHolder.ltype.setTextSize(13);
		dlc = dlc+" ";
		viewHolder.lcl.setText(dlc);
		viewHolder.lcl.setTextSize(13);
		viewHolder.lms.setText(dms);
		viewHolder.lms.setTextSize(13);
		
		return convertView;
	}
	        
	class ViewHolder {
		TextView lname;
		TextView ltype;
		TextView ldate;
		TextView lcl;
		TextView lms;
	}



	
}
