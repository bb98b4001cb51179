/*
 * ListView adapter over an array of comma-separated strings, drawing each entry as two text lines
 * from its fields 1 to 5. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.example.mutiltab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class T2bcAdapter extends BaseAdapter {

    private Context context;
    private String[] list;

    public T2bcAdapter(Context context, String[] list){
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

        // Each entry needs at least six comma-separated fields or the indexing throws; field 0 is
        // not read. E.g. "k,P,3,10,30,1" shows "P×3…1" and "10…30".
        String[] stp=list[i].split(",");
        String tmpcp=stp[1];
        String tmpsl=stp[2];
        String tmppj=stp[3];
        String tmpje=stp[4];
        String tmpzs=stp[5];

        LayoutInflater inflater = LayoutInflater.from(context);

        // A new row is inflated only when no recycled view is passed in; otherwise its stored
        // holder is reused.
        if (view== null) {            //getview加载布局文件
            view = inflater.inflate(R.layout.ls_t2con_lpro, null);

            holder = new ViewHolder();
            holder.lcp = view.findViewById(R.id.t2_bco_lcp);
            holder.lje = view.findViewById(R.id.t2_bco_lje);

            view.setTag(holder);              //view与holder绑定至tag
        } else {
            holder=(ViewHolder)view.getTag();     //view.getTag()转型holder并返回
        }

        //名称为空格时只显示空格
        if(!tmpcp.equals(" ")){
            // This runs only when field 1 is not a single space; a single space is shown alone.
            tmpcp=tmpcp+"×"+tmpsl+"…"+tmpzs;
        }
        holder.lcp.setText(tmpcp);  //产品×数量…赠送数量
        holder.lcp.setTextSize(13);


        // The second line is field 3, an ellipsis, then field 4.
        tmpje=tmppj+"…"+tmpje;
        holder.lje.setText(tmpje);
        holder.lje.setTextSize(13);

        return view;
    }

    class ViewHolder {
        TextView lcp;
        TextView lje;
    }


}
