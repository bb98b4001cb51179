/*
 * Turns each "$"-separated record of a String array into one row of the ls_t3scanset layout,
 * showing fields 0, 1 and 2 in three text views at size 13. Each row keeps its views in a
 * ViewHolder stored in the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

//界面显示的调用类
public class T3ssAdapter extends BaseAdapter {


    private Context context;
    private String[] list;

    public T3ssAdapter(Context context, String[] list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw record string; getItemId uses the position itself as the id.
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
        // Each record needs at least three fields; split drops trailing empty fields, so "a$b$"
        // yields only two, while the list screen's " $ $ " yields three.
        String[] strs = tmpstr.split("\\$");
        String did = strs[0];
        String hdbh = strs[1];
        String rms = strs[2];

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder=null;

        // A recycled row already carries its holder, so only a new row inflates the layout and
        // looks up its views.
        if (convertView==null) {
            viewHolder = new ViewHolder();
            //从自定义布局文件中获取的布局
            convertView = inflater.inflate(R.layout.ls_t3scanset, null);
            viewHolder.ldid = (TextView) convertView.findViewById(R.id.t3_lss_ldid);
            viewHolder.lhdbh = (TextView) convertView.findViewById(R.id.t3_lss_lhdbh);
            viewHolder.lms = (TextView) convertView.findViewById(R.id.t3_lss_lms);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //赋值
        viewHolder.ldid.setText(did);
        viewHolder.ldid.setTextSize(13);
        viewHolder.lhdbh.setText(hdbh);
        viewHolder.lhdbh.setTextSize(13);
        viewHolder.lms.setText(rms);
        viewHolder.lms.setTextSize(13);
        return convertView;
    }


    class ViewHolder {
        TextView ldid;
        TextView lhdbh;
        TextView lms;
    }

}
