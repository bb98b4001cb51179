/*
 * Binds an array of strings to checkbox rows and keeps each row's tick in a map from position to
 * Boolean, which survives view recycling. The map is static, so each new adapter replaces it, and
 * getIsSelected returns the ticks of the most recently built adapter.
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

public class ItemselAdapter extends BaseAdapter {
	private static HashMap<Integer, Boolean> isSelected;
	private Context context;
	private String[] list;

	public ItemselAdapter(Context context, String[] list){
		this.context = context;
		this.list = list;
		// Reset here, so building another ItemselAdapter discards the ticks of the previous one.
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}
	private void initData(){
		for(int i=0; i<list.length;i++) {
			getIsSelected().put(i,false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.ls_itemsel,null);
			holder = new ViewHolder();
			holder.lname = (TextView)convertView.findViewById(R.id.t2_lis_lname);
			holder.lsel = (CheckBox)convertView.findViewById(R.id.t2_lis_lsel);

			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}

		holder.lname.setText(list[position]);
		holder.lname.setTextSize(13);
		// A new listener on every bind captures this row's position and replaces the one left from
		// whatever row the view showed before.
		holder.lsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the map entry for this row. The CheckBox toggles itself on click, so the
				// map and the box stay in step.
				if(isSelected.get(position)){
					isSelected.put(position,false);
					setIsSelected(isSelected);
				}else{
					isSelected.put(position,true);
					setIsSelected(isSelected);
				}
			}
		});
		// Restores the stored tick on recycled views. setChecked does not fire the click listener,
		// so binding never toggles the map.
		holder.lsel.setChecked(getIsSelected().get(position));

		return convertView;
	}
	public static HashMap<Integer,Boolean> getIsSelected() {
		return isSelected;
	}
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ItemselAdapter.isSelected = isSelected;
	}

	class ViewHolder
	{
		TextView lname;
		CheckBox lsel;
	}
}
