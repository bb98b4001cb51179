/*
 * Binds "$"-separated records to list rows and keeps a checked flag per position in a static map.
 * Each constructor call replaces that map and sets every position to the given flag, so the map
 * belongs to the most recently built adapter, and T3actzprolist reads it through getIsSelected.
 * Rows show fields 1 to 5.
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

public class T3azlAdapter extends BaseAdapter {
    private String[] list;
    private Context context;
    /**
     * Static, so it is shared by every instance and readable without an adapter reference; keys
     * are positions 0 to list.length - 1.
     */
    private static HashMap<Integer,Boolean> isSelected;

    public T3azlAdapter(Context context,String[] list,boolean bsel){
        this.context=context;
        this.list=list;
        isSelected=new HashMap<Integer,Boolean>();
        initData(bsel);
    }

    private void initData(boolean bsel){
        for(int i=0;i<list.length;i++){
            this.getIsSelected().put(i,bsel);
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

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        String strt=list[position];
        // Each record needs at least six "$"-separated fields or strs[5] throws; "k$n$d$s$2$x"
        // shows "s×2" as its product text.
        String[] strs=strt.split("\\$");
        String lname=strs[1];
        String ldate=strs[2];
        String sname=strs[3];
        String qty=strs[4];
        String lzpro=sname+"×"+qty;
        String ldjbh=strs[5];

        // A single-space name marks the placeholder row, whose product cell is left blank.
        if (lname.equals(" ")) lzpro=" ";
        LayoutInflater inflater=LayoutInflater.from(context);

        ViewHolder holder;
        if(view==null){
            view=inflater.inflate(R.layout.ls_t3actzprolist,null);
            holder=new ViewHolder();
            holder.lname=(TextView) view.findViewById(R.id.t3_lazl_lname);
            holder.ldate=(TextView) view.findViewById(R.id.t3_lazl_ldate);
            holder.lzpro=(TextView) view.findViewById(R.id.t3_lazl_lzpro);
            holder.ldjbh=(TextView) view.findViewById(R.id.t3_lazl_ldjbh);
            holder.cb=(CheckBox)view.findViewById(R.id.t3_lazl_cb);
            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }

        holder.lname.setText(lname);
        holder.lname.setTextSize(13);
        holder.ldate.setText(ldate);
        holder.ldate.setTextSize(13);
        holder.lzpro.setText(lzpro);
        holder.lzpro.setTextSize(13);
        holder.ldjbh.setText(ldjbh);
        holder.ldjbh.setTextSize(13);

        // The listener is set on every bind so that a recycled view toggles the position it now
        // shows.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSelected.get(position)) {
                    isSelected.put(position,false);
                    setIsSelected(isSelected);
                }else{
                    isSelected.put(position,true);
                    setIsSelected(isSelected);
                }
            }
        });

        // setChecked does not fire an OnClickListener, so restoring the state on a recycled view
        // does not toggle the map.
        holder.cb.setChecked(getIsSelected().get(position));

        return view;
    }
    public static HashMap<Integer,Boolean> getIsSelected(){
        return isSelected;
    }
    public static void setIsSelected(HashMap<Integer,Boolean> is){
        isSelected=is;
    }
    class ViewHolder{
        TextView lname;
        TextView ldate;
        TextView lzpro;
        TextView ldjbh;
        CheckBox cb;
    }

}
