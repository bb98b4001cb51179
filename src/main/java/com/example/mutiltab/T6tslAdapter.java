/*
 * Binds an array of '$'-separated record strings to list rows, showing parts 2 through 8 of each
 * record in seven text views plus a checkbox. Selection is kept in a static map from position to
 * Boolean. The constructor replaces and fills that map, each row's checkbox flips its entry in
 * place, and outside code reads it through getIsSelected. Because the map is static, the adapter
 * constructed last decides what every caller sees.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

public class T6tslAdapter extends BaseAdapter {
	private String[] list;
	private Context context;
	/**
	 * After construction the keys run 0 to list.length-1, so the unboxing get calls in getView and
	 * in the click listener find a value for every row.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	public T6tslAdapter(Context context, String[] list,boolean isAllSelect) {
		this.context = context;
		this.list = list;
		// A new map replaces the shared one, so readers of getIsSelected no longer see any earlier
		// adapter's selections.
		isSelected = new HashMap<Integer, Boolean>();
		this.initData(isAllSelect);
	}

	/**
	 * Every position starts with the same value, e.g. passing true shows all rows checked on first
	 * display.
	 */
	private void initData(boolean isAllSelect) {
		for (int i = 0; i < list.length; i++) {
			getIsSelected().put(i, isAllSelect);
		}
	}
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return this.list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView lresult;
		TextView ldid;
		TextView lname;
		TextView ltype;
		TextView ltime;
		TextView lhdbh;
		TextView lzpro;
		CheckBox lsel;

	}

	/**
	 * Each record needs at least nine parts, and parts 0 and 1 are not shown. Example:
	 * "a$b$OK$D1$Ann$09:30$H7$X$Z" shows OK, D1, Ann, 09:30, H7, X and Z. String.split drops
	 * trailing empty parts, so a record ending in an empty field yields fewer than nine parts and
	 * the indexing throws.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 获得显示字符串，按照后台的输出格式进行分割
		final String str = list[position];
		String[] strs = str.split("\\$");
		String result = strs[2];
		String did = strs[3];
		String name = strs[4];
		String time = strs[5];
		String hdbh = strs[6];
		String type = strs[7];
		String zpro = strs[8];
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.ls_t6totalscanlist,
					null);
			viewHolder = new ViewHolder();
			viewHolder.lresult = (TextView) convertView.findViewById(R.id.t3_lsl_lresult);
			viewHolder.ldid = (TextView) convertView.findViewById(R.id.t3_lsl_ldid);
			viewHolder.lname = (TextView) convertView.findViewById(R.id.t3_lsl_lname);
			viewHolder.ltype = (TextView) convertView.findViewById(R.id.t3_lsl_ltype);
			viewHolder.ltime = (TextView) convertView.findViewById(R.id.t3_lsl_ltime);
			viewHolder.lhdbh = (TextView) convertView.findViewById(R.id.t3_lsl_lhdbh);
			viewHolder.lzpro = (TextView) convertView.findViewById(R.id.t3_lsl_lzpro);
			viewHolder.lsel  = (CheckBox) convertView.findViewById(R.id.t3_lsl_lsel);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.lresult.setText(result);
		viewHolder.lresult.setTextSize(13);
		viewHolder.ldid.setText(did);
		viewHolder.ldid.setTextSize(13);
		viewHolder.lname.setText(name);
		viewHolder.lname.setTextSize(13);
		viewHolder.ltype.setText(type);
		viewHolder.ltype.setTextSize(13);
		viewHolder.ltime.setText(time);
		viewHolder.ltime.setTextSize(13);
		viewHolder.lhdbh.setText(hdbh);
		viewHolder.lhdbh.setTextSize(13);
		viewHolder.lzpro.setText(zpro);
		viewHolder.lzpro.setTextSize(13);
		// The listener is set again on every bind, so a recycled row's checkbox toggles the
		// position it now shows rather than the one it was built for.
		viewHolder.lsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelected.get(position)) {
					isSelected.put(position, false);
					setIsSelected(isSelected);
				} else {
					isSelected.put(position, true);
					setIsSelected(isSelected);
				}
			}
		});
		// Checked state is restored from the map after reuse, because a recycled checkbox still
		// carries the previous row's state.
		viewHolder.lsel.setChecked(getIsSelected().get(position));
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		T6tslAdapter.isSelected = isSelected;
	}



}
