/*
 * Adapter for the message list in Tmmesg. Each item is a '$'-separated string whose parts 1, 2 and
 * 3 fill three text views in a recycled row. Part 0 is not shown here; Tmmesg reads it as the
 * message id when a row is clicked.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TmAdapter extends BaseAdapter {
    private String[] list;
    private Context context;

    public TmAdapter(Context context, String[] strings) {
        this.context = context;
        list = strings;
    }

    public int getCount() {
        return list.length;
    }

    public Object getItem(int position) {
        return list[position];
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView ltype;
        TextView lname;
        TextView ldate;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // 获得显示字符串，按照后台的输出格式进行分割
        final String str = list[position];
        // At least four parts are needed. The empty-list placeholder " $ $ $ " splits into four
        // single spaces, so it renders as one blank row instead of failing.
        String[] strs = str.split("\\$");
        String ltypen=strs[1];
        String lnamen = strs[2];
        String ldaten = strs[3];
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.ls_tm, null);
            viewHolder = new ViewHolder();
            viewHolder.ltype = (TextView) convertView.findViewById(R.id.tm_lp_ltype);
            viewHolder.lname = (TextView) convertView.findViewById(R.id.tm_lp_lname);
            viewHolder.ldate = (TextView) convertView.findViewById(R.id.tm_lp_ldate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three views are rewritten on every bind, so a reused row drops the previous text.
        viewHolder.ltype.setText(ltypen);
        viewHolder.ltype.setTextSize(13);
        viewHolder.lname.setText(lnamen);
        viewHolder.lname.setTextSize(13);
        viewHolder.ldate.setText(ldaten);
        viewHolder.ldate.setTextSize(13);

        return convertView;
    }


}
