/*
 * Binds an array of $-separated strings to two-text rows, showing their second and third fields
 * and reusing row views through a ViewHolder.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T1abdAdapter extends BaseAdapter{

	private Context context;
	private String[] list;
	
	public T1abdAdapter(Context context, String list[]) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//每项以$分隔，第2、3段依次为内容、日期
		String Tmsg = list[position];
		// split drops trailing empty fields, so every row needs non-empty text up to field 2.
		// "a$b$c" shows "b" and "c", while "a$b$" yields only two fields, so TSK[2] is out of
		// range.
		String[] TSK = Tmsg.split("\\$");
		String lname = TSK[1];
		String ldate = TSK[2];
		LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        // Inflation and findViewById run only for a new row view; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.ls_t1alt_bdc, null);
            viewHolder = new ViewHolder();
            viewHolder.lname = (TextView) convertView.findViewById(R.id.t1_labd_lname);
            viewHolder.ldate = (TextView) convertView.findViewById(R.id.t1_labd_ldate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lname.setText(lname);
        viewHolder.lname.setTextSize(13);
        viewHolder.ldate.setText(ldate);
        viewHolder.ldate.setTextSize(13);
		return convertView;
	}

	class ViewHolder{
        TextView lname;
        TextView ldate;
     }

}
