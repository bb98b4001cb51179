/*
 * Shows a string array as list rows, where each element is one '$'-separated record whose fields
 * at indexes 1 to 6 fill six text views in a recycled row layout. getView splits the element for
 * the requested position and binds the parts. The first time a row is built, its text views are
 * looked up once and cached in a ViewHolder kept in the row's tag, so reused rows skip the
 * lookups.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T6tkAdapter extends BaseAdapter {

    private Context context; //运行上下文
    /**
     * Each element must split into at least seven parts on '$'. The part at index 0 is never
     * displayed.
     */
    private String[] list; //数据集合

    //构造函数

    public T6tkAdapter(Context context, String[] list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The row count is the array length, so the array must not be null.
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the stable id, so ids only hold while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //%<li>$ACT_DBH$ACT_NAME$PLAYER$ACT_DATE$ACT_TYPENO$ACT_VIPNO$ACT_PHOTO$ACT_REMK</li>%

        String[] vale = list[position].split("\\$");
        // For "x$A$B$C$D$E$F" the split gives [x,A,B,C,D,E,F], so lname is "A" and lphoto is "F".
        // The '$' is escaped because split takes a regex. split drops trailing empty parts, so
        // "x$A$B$C$D$E$" yields only six parts and vale[6] throws ArrayIndexOutOfBoundsException.
        String lname = vale[1];
        String lplayer = vale[2];
        String ldate = vale[3];
        String ltype = vale[4];
        String lvip = vale[5];
        String lphoto = vale[6];

        //构建form对象
        LayoutInflater listContainer = LayoutInflater.from(context);

        //初始化listItem布局
        ViewHolder listHolder = null;

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.ls_t6totalchk, null);
            listHolder = new ViewHolder();

            listHolder.lname = (TextView) convertView.findViewById(R.id.t1_ltk_lname);
            listHolder.lplayer = (TextView) convertView.findViewById(R.id.t1_ltk_lplayer);
            listHolder.ldate = (TextView) convertView.findViewById(R.id.t1_ltk_ldate);
            listHolder.ltype = (TextView) convertView.findViewById(R.id.t1_ltk_ltype);
            listHolder.lvip = (TextView) convertView.findViewById(R.id.t1_ltk_lvip);
            listHolder.lphoto = (TextView) convertView.findViewById(R.id.t1_ltk_lphoto);


            // Keeping the holder in the tag lets the else branch recover the same text views from
            // a reused row.
            convertView.setTag(listHolder);
        } else {
            listHolder = (ViewHolder) convertView.getTag();
        }

        // Text and size are reset on every bind, because a reused row still shows its previous
        // record.
        listHolder.lname.setText(lname);
        listHolder.lname.setTextSize(13);

        listHolder.lplayer.setText(lplayer);
        listHolder.lplayer.setTextSize(13);

        listHolder.ldate.setText(ldate);
        listHolder.ldate.setTextSize(13);

        listHolder.ltype.setText(ltype);
        listHolder.ltype.setTextSize(13);

        listHolder.lvip.setText(lvip);
        listHolder.lvip.setTextSize(13);

        listHolder.lphoto.setText(lphoto);
        listHolder.lphoto.setTextSize(13);

        return convertView;
    }

    /**
     * Caches the six text views of one inflated row so they are looked up once per row.
     */
    class ViewHolder {
        TextView lname;
        TextView lplayer;
        TextView ldate;
        TextView ltype;
        TextView lvip;
        TextView lphoto;

    }


}
