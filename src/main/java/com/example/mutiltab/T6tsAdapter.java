/*
 * Shows an array of '$'-separated records as list rows with four text fields each. Row views are
 * reused through a ViewHolder kept in each row's tag.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T6tsAdapter extends BaseAdapter {
    private Context context;
    private String[] list;

    public T6tsAdapter(Context ct, String[] ss) {
        context = ct;
        list = ss;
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String mystr = list[position];
        // Field 0 is skipped and fields 1 to 4 fill the four columns, so "x$A$B$C$D" shows A, B, C
        // and D. A record needs at least five fields.
        String[] bdis = mystr.split("\\$");
        final String lplay = bdis[1];
        final String lplan = bdis[2];
        final String llink = bdis[3];
        final String lsign = bdis[4];
        //显示
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewHolder viewHolder = null;
        // A new row is inflated once and its four TextViews are cached in the tag; a recycled row
        // reuses them without another findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.ls_t6totalsign, null);
            viewHolder = new ViewHolder();
            viewHolder.lplay = (TextView) convertView.findViewById(R.id.t1_lts_lplay);
            viewHolder.lplan = (TextView) convertView.findViewById(R.id.t1_lts_lplan);
            viewHolder.llink = (TextView) convertView.findViewById(R.id.t1_lts_llink);
            viewHolder.lsign = (TextView) convertView.findViewById(R.id.t1_lts_lsign);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lplay.setText(lplay);
        // setTextSize(float) reads 13 as scaled pixels.
        viewHolder.lplay.setTextSize(13);

        viewHolder.lplan.setText(lplan);
        viewHolder.lplan.setTextSize(13);

        viewHolder.llink.setText(llink);
        viewHolder.llink.setTextSize(13);

        viewHolder.lsign.setText(lsign);
        viewHolder.lsign.setTextSize(13);


        return convertView;
    }

    class ViewHolder {

        TextView lplay;
        TextView lplan;
        TextView llink;
        TextView lsign;

    }


}
