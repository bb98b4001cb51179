/*
 * ListView adapter over an array of $-separated strings, showing fields 1 to 3 of each entry as
 * name, type and phone. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T2bsAdapter extends BaseAdapter {

    private Context context;
    private String[] list;

    public T2bsAdapter(Context context, String[] list){
        this.context=context;
        this.list=list;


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
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // split takes a regex, so $ is escaped. Entries need at least four fields or the indexing
        // throws, and field 0 is not read. E.g. "0$A$m$123" shows "A", "m" and "123 ".
        String[] sp = list[i].split("\\$");
        String rs_lname=sp[1];
        String rs_ltype=sp[2];
        String rs_lphone=sp[3];
        LayoutInflater inflater = LayoutInflater.from(context);

        // A new row is inflated only when no recycled view is passed in; otherwise the stored
        // holder is reused.
        if (view== null) {            //getview加载布局文件
            view = inflater.inflate(R.layout.ls_t2bs, null);

            holder = new ViewHolder();
            holder.lname = view.findViewById(R.id.t2_lc_lname);
            holder.ltype = view.findViewById(R.id.t2_lc_ltype);
            holder.lphone = view.findViewById(R.id.t2_lc_lphone);

            view.setTag(holder);              //view与holder绑定至tag
        } else {
            holder=(ViewHolder)view.getTag();     //view.getTag()转型holder并返回
        }

        // Text and size are set on every bind, so recycled rows never keep values from an earlier
        // entry.
        holder.lname.setText(rs_lname);  //名称
        holder.lname.setTextSize(13);

        holder.ltype.setText(rs_ltype);  //电话类型
        holder.ltype.setTextSize(13);

        // A trailing space is appended to the phone text before display.
        rs_lphone = rs_lphone + " ";
        holder.lphone.setText(rs_lphone);  //电话号码
        holder.lphone.setTextSize(13);

        return view;
    }

    class ViewHolder {
        TextView lname;
        TextView ltype;
        TextView lphone;
    }


}
