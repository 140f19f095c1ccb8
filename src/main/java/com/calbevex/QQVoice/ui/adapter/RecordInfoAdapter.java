/*
 * Lists detailed call records, one row per record, showing a direction icon, the number, a
 * formatted timestamp and the record's content text. The list is held by reference and is never
 * replaced with null: the constructor and setData keep the current list when given null.
 */
package com.calbevex.QQVoice.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.garlero.idingling.R;

import java.util.ArrayList;

public class RecordInfoAdapter extends BaseAdapter{

    /** 详细通话记录列表 **/
    private ArrayList<RecordData> recordList = new ArrayList<RecordData>();
    private Context ctx;
    
    /**
     * The number argument is not stored; only the context and a non-null list are kept.
     */
    public RecordInfoAdapter(Context ctx, String number, ArrayList<RecordData> list) {
        this.ctx = ctx;
        if(list!=null) {
            recordList = list;
        }
    }
    
    /**
     * A null list keeps the current rows but still triggers a refresh.
     */
    public void setData(ArrayList<RecordData> list) {
        if(list!=null) {
            recordList = list;
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return recordList.size();
    }
    
    @Override
    public RecordData getItem(int i) {
        return recordList.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(final int pos, View newView, ViewGroup parent) {
        ViewHolder cache;
        View view;
        if (newView == null) {
            view = View.inflate(ctx, R.layout.adapter_calllog_detail_item, null);
            cache = new ViewHolder();
            cache.iv_type = (ImageView) view.findViewById(R.id.calllog_type_iv);
            cache.tv_date = (TextView) view.findViewById(R.id.calllog_date_tv);
            cache.tv_number = (TextView) view.findViewById(R.id.calllog_number_tv);
            cache.tv_time = (TextView) view.findViewById(R.id.calllog_time_tv);
            view.setTag(cache);
        } else {
            view = newView;
            cache = (ViewHolder) view.getTag();
        }
        // A null record leaves the recycled row showing its previous values.
        final RecordData details = recordList.get(pos);
        if(details!=null) {
            // Any type other than RECORD_CALLOUT gets the incoming icon.
            if(details.getType() == RecordData.RECORD_CALLOUT) {//拨打电话
                cache.iv_type.setImageResource(R.drawable.icon_callout_selector);
            } else {//接听电话
                cache.iv_type.setImageResource(R.drawable.icon_callin_selector);
            }
            cache.tv_number.setText(details.getNumber());
            // The formatted record time goes into the date view, while tv_time below receives the
            // record's content text.
            cache.tv_date.setText(Util.formatTime(details.getTime()));
            cache.tv_time.setText(details.getContent());
        }
        return view;
    }
    
    static class ViewHolder {
        ImageView iv_type;
        TextView tv_number;
        TextView tv_date;
        TextView tv_time;
    }
}
