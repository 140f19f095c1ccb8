/*
 * Shows a call log, one row per record with a "number/name" label, the record's content and its
 * formatted time. Records can be replaced as a whole, removed one at a time or cleared. Each of
 * these operations refreshes the list. Both constructors leave a non-null list, and setData
 * ignores null, so getCount can rely on it.
 */
package com.calbevex.QQVoice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.Contact;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.garlero.idingling.R;

import java.util.ArrayList;

public class RecordViewAdapter extends BaseAdapter{

    /** 通话记录列表 */
    private ArrayList<RecordData> recordList;
    private Context ctx;

    public RecordViewAdapter(Context ctx) {
        super();
        this.ctx = ctx;
        recordList = new ArrayList<RecordData>();
    }

    /**
     * A non-null list is kept by reference; null falls back to an empty list.
     */
    public RecordViewAdapter(Context ctx, ArrayList<RecordData> list) {
        super();
        this.ctx = ctx;
        if (list != null) {
            recordList = list;
        }
        else {
            recordList = new ArrayList<RecordData>();
        }
    }

    public void setData(ArrayList<RecordData> list) {
        if (list != null) {
            recordList = list;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Matching uses equals; a record not in the list leaves it unchanged, but the rows are still
     * refreshed.
     */
    public void remove(RecordData record) {
        if (recordList != null) {
            recordList.remove(record);
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Clearing works on the shared list in place, so a list handed in through setData or the
     * constructor is emptied for its caller too.
     */
    public void removeAll() {
        if (recordList != null) {
            recordList.clear();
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
    public View getView(int position, View newView, ViewGroup p) {
        RecordItemViewHolder holder;
        if (newView == null) {
            newView = LayoutInflater.from(ctx).inflate(
                    R.layout.adapter_calllog, null);
            holder = new RecordItemViewHolder();
            holder.nameTV = (TextView) newView.findViewById(R.id.name);
            holder.contentTV = (TextView) newView.findViewById(R.id.content);
            holder.dateTV = (TextView) newView.findViewById(R.id.time);
            newView.setTag(holder);
        }
        else {
            holder = (RecordItemViewHolder) newView.getTag();
        }
        RecordData itemEntity = recordList.get(position);
        if (itemEntity != null) {
            // With a matched contact the label reads "5551234/Ann". Without one the number is
            // appended again, giving "5551234/5551234".
            String name = itemEntity.getNumber();
            Contact contact = itemEntity.getContact();
            if (contact != null) {
                name += "/" + contact.getName();
            }
            else{
                name += "/"+name;
            }
            holder.nameTV.setText(name);
            holder.contentTV.setText(itemEntity.getContent());
            // Util.formatTime turns the record time into the displayed date string.
            holder.dateTV.setText(Util.formatTime(itemEntity.getTime()));
        }
        return newView;
    }
    
    public class RecordItemViewHolder {
        TextView nameTV;
        TextView contentTV;
        TextView dateTV;
    }
}
