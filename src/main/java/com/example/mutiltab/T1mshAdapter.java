/*
 * Shows an array of "$"-separated strings as list rows. getView splits each entry, writes its
 * second to fifth fields into four TextViews of an inflated row, and reuses recycled rows through
 * a ViewHolder stored in the view's tag.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T1mshAdapter extends BaseAdapter {
    private Context context;
    private String[] list;

    /**
     * The array is stored as given, not copied, and getCount reads its length, so it must not be
     * null.
     */
    public T1mshAdapter(Context context, String[] list) {
        this.context = context;
        this.list = list;
    }

    //BaseAdapter 需要改写的四个函数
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        String str=list[position];
        // split takes a regex, so "$" is escaped to match literally. Field 0 is ignored, and each
        // entry needs at least five fields: "k$Name$Type$Ann$3" fills name "Name", type "Type",
        // player "Ann" and shared "3", while fewer fields throw ArrayIndexOutOfBoundsException.
        String[] aa = str.split("\\$");
        final String sname = aa[1];
        final String stype = aa[2];
        final String splayer = aa[3];
        final String sshared = aa[4];

        LayoutInflater inflater = LayoutInflater.from(context);
        //判断是否可以复用
        if (convertView == null) {
            view = inflater.inflate(R.layout.ls_monthshare, null);
            viewHolder = new ViewHolder();
            //初始化控件
            viewHolder.lname = (TextView) view.findViewById(R.id.t1_lmsh_lname);
            viewHolder.ltype = (TextView) view.findViewById(R.id.t1_lmsh_ltype);
            viewHolder.lplayer = (TextView) view.findViewById(R.id.t1_lmsh_lplayer);
            viewHolder.lshared = (TextView) view.findViewById(R.id.t1_lmsh_lshared);
            // A recycled convertView then gets its holder back from the tag and skips the four
            // findViewById lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        //对控件进行赋值
        viewHolder.lname.setText(sname);
        viewHolder.lname.setTextSize(13);
        viewHolder.ltype.setText(stype+" ");
        viewHolder.ltype.setTextSize(13);
        viewHolder.lplayer.setText(splayer);
        viewHolder.lplayer.setTextSize(13);
        viewHolder.lshared.setText(sshared+" ");
        viewHolder.lshared.setTextSize(13);
        return view;
    }

    class ViewHolder {
        TextView lname;
        TextView ltype;
        TextView lplayer;
        TextView lshared;
    }
}
