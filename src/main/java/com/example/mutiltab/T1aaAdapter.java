/*
 * List adapter over a String array in which each entry is a "$"-separated record. For each row it
 * shows fields 2 to 5 in four text views. It reuses row views through a ViewHolder stored in the
 * view's tag.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T1aaAdapter extends BaseAdapter{

	private Context context;
	private String[] list;
	
	public T1aaAdapter(Context context, String list[]) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// The item ID is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//每项以$分隔，第3至6段依次为名称、地址、日期、类别
		String Tmsg = list[position];
		// "$" is escaped because split takes a regex, where a bare "$" means end of input. Each
		// entry needs at least 6 fields, or TSK[5] throws. For example, "a$b$Name$Addr$Date$Cat"
		// fills the name, address, date and category views.
		String[] TSK = Tmsg.split("\\$");
		String lname = TSK[2];
		String ladd  = TSK[3];
		String ldate = TSK[4];
		String lcl = TSK[5];
		LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        // A recycled row already holds its ViewHolder in the tag, so the findViewById lookups
        // happen only when a row is first inflated.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.ls_t1alt_add, null);
            viewHolder = new ViewHolder();
            viewHolder.lname = (TextView) convertView.findViewById(R.id.t1_laa_lname);
            viewHolder.ldate = (TextView) convertView.findViewById(R.id.t1_laa_ldate);
            viewHolder.ladd = (TextView) convertView.findViewById(R.id.t1_laa_ladd);
            viewHolder.lcl = (TextView) convertView.findViewById(R.id.t1_laa_lcl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lname.setText(lname);
        viewHolder.lname.setTextSize(13);
        viewHolder.ldate.setText(ldate);
        viewHolder.ldate.setTextSize(13);
        viewHolder.ladd.setText(ladd);
        viewHolder.ladd.setTextSize(13);
        viewHolder.lcl.setText(lcl);
        viewHolder.lcl.setTextSize(13);
		return convertView;
	}

	class ViewHolder{
        TextView lname;
        TextView ldate;
        TextView ladd;
        TextView lcl;
     }

}
