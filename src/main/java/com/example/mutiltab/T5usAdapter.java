/*
 * Binds an array of $-separated record strings to list rows of ls_t5us, showing name, date, and
 * product with quantity. getView splits the record each time it binds a row and reuses inflated
 * rows through a ViewHolder stored as the row tag.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T5usAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public T5usAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //读取每个记录数据
        String lstring = items[position];
        // split takes a regex, so $ is escaped. A record needs at least six columns (index 2 name,
        // 3 product, 4 date, 5 quantity) or indexing throws.
        String[] columns =  lstring.split("\\$");
        String name = columns[2];
        String date = columns[4];
        String product = columns[3];
        String qty = columns[5];

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        // Inflates only when no recycled row is given; the holder avoids repeating findViewById on
        // reused rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ls_t5us, null);
            viewHolder = new ViewHolder();
            viewHolder.lname = (TextView) convertView.findViewById(R.id.t5_lp_lname);
            viewHolder.ldate = (TextView) convertView.findViewById(R.id.t5_lp_ldate);
            viewHolder.lproduct = (TextView) convertView.findViewById(R.id.t5_lp_lproduct);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lname.setText(name);
        viewHolder.lname.setTextSize(13);
        viewHolder.ldate.setText(date+" ");
        viewHolder.ldate.setTextSize(13);
        // A product of a single space is shown as is; otherwise the quantity is appended, so A
        // with 3 becomes A×3.
        if (! product.equals(" ")) product = product+"×"+qty;
        viewHolder.lproduct.setText(product);
        viewHolder.lproduct.setTextSize(13);

        return convertView;
    }

    class ViewHolder {
        TextView lname;
        TextView ldate;
        TextView lproduct;
    }
}
