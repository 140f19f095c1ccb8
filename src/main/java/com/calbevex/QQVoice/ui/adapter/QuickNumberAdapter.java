/*
 * Shows quick-dial entries, each with a name, a number, an icon chosen by number type and a delete
 * button. Deletion is handed to an outside listener. Every bound row's delete icon carries its
 * SimpleContact as a tag and gets the listener set through setDeleteQuickNumberListener, so the
 * listener can read the tag and call remove. Rows already bound keep the previous listener until
 * getView rebinds them. A null list is always swapped for an empty one, so getCount can rely on a
 * non-null list.
 */
package com.calbevex.QQVoice.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.SimpleContact;
import com.garlero.idingling.R;

import java.util.ArrayList;

public class QuickNumberAdapter extends BaseAdapter{
    protected static final String TAG = "QuickNumberAdapter";
    
    private Context context;
    private ArrayList<SimpleContact> contacts;
    private OnClickListener deleteQuickNumberListener;
    
    public QuickNumberAdapter(Context context){
        super();
        contacts = new ArrayList<SimpleContact>();
        this.context = context;
    }
    
    /**
     * A non-null list is stored by reference, so changes the caller makes to it show up after the
     * next refresh.
     */
    public QuickNumberAdapter(ArrayList<SimpleContact> quickNumbers,
            Context context) {
        super();
        if (quickNumbers == null) {
            this.contacts = new ArrayList<SimpleContact>();
        } else {
            this.contacts = quickNumbers;
        }
        this.context = context;
    }

    public OnClickListener getDeleteQuickNumberListener() {
        return deleteQuickNumberListener;
    }

    public void setDeleteQuickNumberListener(
            OnClickListener deleteQuickNumberListener) {
        this.deleteQuickNumberListener = deleteQuickNumberListener;
    }

    /**
     * Removal uses equals and refreshes the rows even when nothing matched.
     */
    public void remove(SimpleContact sc) {
        if(this.contacts!=null) {
            this.contacts.remove(sc);
            this.notifyDataSetChanged();
        }
    }

    public void setData(ArrayList<SimpleContact> quickNumbers) {
        if (quickNumbers == null) {
            this.contacts = new ArrayList<SimpleContact>();
        } else {
            this.contacts = quickNumbers;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleContactViewHolder holder;
        if (convertView == null) {
            holder = new SimpleContactViewHolder();
            convertView = View.inflate(context, R.layout.adapter_quick_number, null);
            holder.ivType = (ImageView) convertView
                    .findViewById(R.id.iv_quick_type);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_quick_name);
            holder.tvNumber = (TextView) convertView
                    .findViewById(R.id.tv_quick_number);
            holder.ivDeleteNumber = (ImageView) convertView
                    .findViewById(R.id.iv_quick_dele_number);
            convertView.setTag(holder);
        } else {
            holder = (SimpleContactViewHolder) convertView.getTag();
        }
        // If the entry is null, the recycled row keeps whatever it showed before.
        SimpleContact sc = this.contacts.get(position);
        if (sc != null) {
            final String name = sc.getName();
            // A null or empty name shows a fixed placeholder instead of a blank line.
            if (TextUtils.isEmpty(name)) {
                holder.tvName.setText("未知");
            } else {
                holder.tvName.setText(sc.getName());
            }
            // When Util.isPhoneNumber accepts the number, the mobile-phone drawable is used; any
            // other number gets the telephone drawable.
            if (Util.isPhoneNumber(sc.getNumber())) {
                holder.ivType.setImageResource(R.drawable.img_quick_mobilephone);
            } else {
                holder.ivType.setImageResource(R.drawable.img_quick_telephone);
            }
            holder.tvNumber.setText(sc.getNumber());
            // The tag is how the shared delete listener knows which contact's row was clicked.
            holder.ivDeleteNumber.setTag(sc);
            holder.ivDeleteNumber.setOnClickListener(this.deleteQuickNumberListener);
            holder.ivDeleteNumber.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    static class SimpleContactViewHolder {
        ImageView ivType;
        TextView tvName;
        TextView tvNumber;
        ImageView ivDeleteNumber;
    }

    
}
