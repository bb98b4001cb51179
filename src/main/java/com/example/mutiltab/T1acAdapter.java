/*
 * Binds $-separated strings to rows with four text fields and a checkbox, and tracks the ticks by
 * position in a static map. The constructor's isAllSelect sets every entry, so a caller selects
 * all or none by building a new adapter. getIsSelected then exposes the ticks of the newest
 * adapter. Row views are reused through a ViewHolder kept in the view's tag.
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

public class T1acAdapter extends BaseAdapter {
    private Context context;
    private String[] list;
    /**
     * Static and replaced by each constructor, so only the latest adapter's ticks are kept.
     */
    private static HashMap<Integer,Boolean> isSelected;

    public T1acAdapter(Context context, String[] list,boolean isAllSelect) {
        this.context=context;
        this.list=list;
        isSelected = new HashMap<Integer,Boolean>();
        initData(isAllSelect);
    }
    // 初始化isSelected的数据
    private void initData(boolean isAllSelect){
        for (int i=0; i<list.length;i++) {
            // Every position gets the same starting value: for three rows and isAllSelect true,
            // the map is {0=true, 1=true, 2=true}.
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
        TextView ldate;
        TextView lphone;
        TextView lms;
        CheckBox cb;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        //每项以$分隔，第3至7段依次为姓名、日期、电话、内容、状态
        String tmpstr = list[position];
        // Limit 0 drops trailing empty fields, so each row needs non-empty text up to field 6.
        // "a$b$n$d$p$m$s" shows n, d and p, with "m s" in the last text.
        String[] tmpstr_split = tmpstr.split("\\$",0);
        String lname = tmpstr_split[2];
        String ldate = tmpstr_split[3];
        String lphone = tmpstr_split[4];
        String lms = tmpstr_split[5]+" "+tmpstr_split[6];
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if(view==null) {
            view = inflater.inflate(R.layout.ls_t1alt_cus, null);
            holder = new ViewHolder();
            holder.lname = (TextView) view.findViewById(R.id.t1_lac_lname);
            holder.ldate = (TextView) view.findViewById(R.id.t1_lac_ldate);
            holder.lphone = (TextView) view.findViewById(R.id.t1_lac_lphone);
            holder.lms = (TextView) view.findViewById(R.id.t1_lac_lms);
            holder.cb = (CheckBox) view.findViewById(R.id.t1_lac_lsel);
            view.setTag(holder);
        }else{
            //复用已缓存的ViewHolder
            holder =(ViewHolder)view.getTag();
        }
        holder.lname.setText(lname);
        holder.lname.setTextSize(13);
        holder.ldate.setText(ldate);
        holder.ldate.setTextSize(13);
        holder.lphone.setText(lphone);
        holder.lphone.setTextSize(13);
        holder.lms.setText(lms);
        holder.lms.setTextSize(13);
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips this row's entry to match the CheckBox, which toggles itself on click. The
                // listener is rebound on every bind, so it holds the current position.
                if(isSelected.get(position)) {
                    isSelected.put(position,false);
                    setIsSelected(isSelected);
                }else {
                    isSelected.put(position,true);
                    setIsSelected(isSelected);
                }
            }
        });
        // Restores the stored tick on a recycled view. setChecked does not call the click
        // listener, so binding leaves the map unchanged.
        holder.cb.setChecked(getIsSelected().get(position));
        return view;
    }
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        T1acAdapter.isSelected = isSelected;
    }
}
