/*
 * Shows '$'-separated record strings as list rows, putting parts 1 through 5 of each record into
 * five text views held in a recycled ViewHolder. Part 0 is not displayed, and the adapter keeps no
 * state beyond the array it was given.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T6tsmAdapter extends BaseAdapter {
	private String[] list;
	private Context context;

	public T6tsmAdapter(Context context, String[] list) {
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

	/**
	 * One holder is created per inflated row and stored as the view's tag, so recycled rows skip
	 * the findViewById lookups.
	 */
	class ViewHolder {
		TextView lplay;
		TextView ldate;
		TextView lsadr;
		TextView lkadr;
		TextView lzadr;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 获得显示字符串，按照后台的输出格式进行分割
		final String str = list[position];
		// Each record needs at least six parts. For example, "k$P$D$S$K$Z" shows P, D, S, K and Z.
		// A trailing empty field is dropped by split, which makes strs[5] throw.
		String[] strs = str.split("\\$");
		String play=strs[1];
		String date = strs[2];
		String sadr = strs[3];
		String kadr = strs[4];
		String zadr = strs[5];
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.ls_t6totalsignmem,
					null);
			viewHolder = new ViewHolder();
			viewHolder.lplay = (TextView) convertView.findViewById(R.id.t1_ltsm_lplay);
			viewHolder.ldate = (TextView) convertView.findViewById(R.id.t1_ltsm_ldate);
			viewHolder.lsadr = (TextView) convertView.findViewById(R.id.t1_ltsm_lsadr);
			viewHolder.lkadr = (TextView) convertView.findViewById(R.id.t1_ltsm_lkadr);
			viewHolder.lzadr = (TextView) convertView.findViewById(R.id.t1_ltsm_lqian);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Text is set on every call, recycled or not, so a reused row never shows the old record;
		// size 13 is in scaled pixels.
		viewHolder.lplay.setText(play);
		viewHolder.lplay.setTextSize(13);
		viewHolder.ldate.setText(date);
		viewHolder.ldate.setTextSize(13);
		viewHolder.lsadr.setText(sadr);
		viewHolder.lsadr.setTextSize(13);
		viewHolder.lkadr.setText(kadr);
		viewHolder.lkadr.setTextSize(13);
		viewHolder.lzadr.setText(zadr);
		viewHolder.lzadr.setTextSize(13);

		return convertView;
	}

}
