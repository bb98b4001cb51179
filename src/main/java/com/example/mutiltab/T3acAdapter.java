/*
 * Feeds a ListView with "$"-separated strings, one row per string. Each row shows two text fields
 * and a checkbox whose checked state lives in a map from position to Boolean. The constructor
 * fills that map for every position with one initial value. getView splits the row's string, binds
 * the texts through a cached ViewHolder, and reads and toggles the map entry for its position. The
 * map is static and exposed through getIsSelected and setIsSelected, so selections are read
 * through the class, and each new adapter replaces the map for all users.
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

public class T3acAdapter extends BaseAdapter {
    private Context context;
    private String[] list;
    /**
     * Static, so it is shared by every instance; holds one entry per list index from 0 to
     * list.length - 1.
     */
    private static HashMap<Integer,Boolean> isSelected;

    public T3acAdapter(Context context, String[] list,boolean isAllSelect) {
        this.context=context;
        this.list=list;
        isSelected = new HashMap<Integer,Boolean>();
        initData(isAllSelect);
    }
    // 初始化isSelected的数据
    private void initData(boolean isAllSelect){
        for (int i=0; i<list.length;i++) {
            getIsSelected().put(i,isAllSelect);
        }
    }
    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int i) {
        return list[i];
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    class ViewHolder{
        TextView lname;
        TextView topr;
        CheckBox cb;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        String tmpstr = list[position];
        // Each entry needs at least four fields: "x$A$B$C" gives lname "A" and topr "B…C". A name
        // of a single space blanks the second text as well.
        String[] tmpstr_split = tmpstr.split("\\$",0);//$为关键字，需要转译
        String lname = tmpstr_split[1];
        String topr = tmpstr_split[2]+"…"+tmpstr_split[3];
        if(lname.equals(" ")){
            topr = " ";
        }
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A recycled row already carries its ViewHolder as a tag, so only a new row is inflated
        // and looked up.
        if(view==null) {
            view = inflater.inflate(R.layout.ls_t3actcus, null);
            holder = new ViewHolder();
            holder.lname = (TextView) view.findViewById(R.id.t3_lcus_lname);
            holder.topr = (TextView) view.findViewById(R.id.t3_lcus_lopr);
            holder.cb = (CheckBox) view.findViewById(R.id.t3_lcus_cb);
            view.setTag(holder);// 给convertView添加一个Object的数据，它可以是任何类型的数据
        }else{
            //复用已缓存的ViewHolder
            holder =(ViewHolder)view.getTag();
        }
        holder.lname.setText(lname);
        holder.lname.setTextSize(13);
        holder.topr.setText(topr);
        holder.topr.setTextSize(13);
        // The listener is set again on every bind because a recycled checkbox may now stand for
        // another position; flipping the map entry keeps the stored state in step with the click.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelected.get(position)) {
                    isSelected.put(position,false);
                    setIsSelected(isSelected);
                }else {
                    isSelected.put(position,true);
                    setIsSelected(isSelected);
                }
            }
        });
        // The checked state is read from the map, not kept from the recycled view, so a row
        // scrolled back into view shows its stored selection.
        holder.cb.setChecked(getIsSelected().get(position));
        return view;
    }
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        T3acAdapter.isSelected = isSelected;
    }
}
