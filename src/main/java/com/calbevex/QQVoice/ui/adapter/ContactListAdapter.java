/*
 * Backs a contact list whose rows can show an alphabetical section header. setData or removeItem
 * rebuilds groupTitles, which maps the first row index of each initial letter to that letter.
 * createView uses that map to show a header only on that row, and getHeaderSelection uses it to
 * turn a letter index into the row to scroll to. Each letter is recorded only at its first
 * occurrence, so headers only group correctly when the list is already ordered by initial. A
 * separate selected position toggles off when the same position is selected twice.
 */
package com.calbevex.QQVoice.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.Contact;
import com.garlero.idingling.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter{
    /**
     * Holds the list passed to setData by reference, not a copy, so the caller and the adapter
     * share one list.
     */
    public ArrayList<Contact> contactList = new ArrayList<Contact>(128);
    private boolean showHeader = true;
    /**
     * Maps a row index to its header letter. Insertion order follows row order, so
     * getHeaderSelection finds the earliest row for a letter.
     */
    protected LinkedHashMap<Integer, Character> groupTitles = new LinkedHashMap<Integer, Character>(28);
    /**
     * A value of -1 means no row is selected.
     */
    private int nCurrentPostion = -1;
    public Context context;
    public boolean bSearchMode = false;
    
    public ContactListAdapter(Context ctx) {
        context = ctx;
    }
    
    /**
     * Selecting the current position again clears the selection. Selecting 3 stores 3 and returns
     * true; selecting 3 again stores -1 and returns false. Each call refreshes the list.
     */
    public boolean setSelectPosition(int postion) {
        if(postion == nCurrentPostion) {
            postion = -1;
        }
        nCurrentPostion = postion;
        this.notifyDataSetChanged();
        return postion!=-1;
    }
    
    public void setData(ArrayList<Contact> list) {
        contactList = list;
        initIndexMap();
        this.notifyDataSetChanged();
    }

    /**
     * An empty name goes under '#'. Otherwise the contact's stored pinyin is used, falling back to
     * Util.getPinYin, and its upper-cased first character becomes the header, or '#' outside A–Z.
     * For "Anna", "Alex", "Bob" the map becomes {0:'A', 2:'B'}.
     */
    public void initIndexMap() {
        groupTitles.clear();
        final int size = getCount();
        for (int ix = 0; ix < size; ix++) {
            final Contact entity = getItem(ix);
            String nickName = entity.getName();
            if (TextUtils.isEmpty(nickName)) {
                nickName = "#";
            } else {
                // convert to pinyin
                nickName = entity.getNamePinyin();
                if(TextUtils.isEmpty(nickName)) {
                	nickName = Util.getPinYin(entity.getName());
                }
                final String header;
                String pinyin = null;
                // Pinyin made only of whitespace also falls under '#'.
                if (!TextUtils.isEmpty(nickName.trim())) {
                    pinyin = nickName;
                    char first = pinyin.toUpperCase().charAt(0);
                    if (first < 'A' || first > 'Z') {
                        first = '#';
                    }
                    header = String.valueOf(first);
                }else {
                    header = "#";
                }
                nickName = header;
            }

            final char groupId = nickName.charAt(0);
            // A letter that is already present is skipped, so a later run of the same letter gets
            // no header row.
            final boolean groupExists = groupTitles.containsValue(groupId);

            if (!groupExists) {
                groupTitles.put(ix, groupId);
            }
        }
    }
    
    public void removeItem(Contact entity) {
        if(contactList==null || entity==null) {
            return;
        }
        // Rows after the removed one shift up, so the header map is rebuilt from scratch.
        if(contactList.contains(entity)) {
            contactList.remove(entity);
            initIndexMap();
        }
        this.notifyDataSetChanged();
    }
    
    public String getHeader(final int ix) {
        final Character idx = groupTitles.get(ix);
        return idx != null ? String.valueOf(idx) : "";
    }
    
    /**
     * The header argument is a letter index: 1–26 for A–Z and above 26 for '#'. It returns the
     * first row of that group, or -1 when the group is absent. With the map above, 2 becomes 'B'
     * and returns row 2.
     */
    public int getHeaderSelection(final int header) {
        final char grpid = getChar(header);

        if (groupTitles == null || groupTitles.size() == 0) {
            return -1;
        }
        for (Map.Entry<Integer, Character> entries : groupTitles.entrySet()) {
            if (entries.getValue().charValue() == grpid) {
                return entries.getKey().intValue();
            }
        }
        return -1;
    }
    
    /**
     * Adding 64 maps 1 to 'A' (65) and 26 to 'Z' (90). '*' never appears in groupTitles, so
     * lookups with it return -1.
     */
    public char getChar(final int srcid) {
        char idx = '*';
        if (srcid <= 0) {
            idx = '*';
        } else if (srcid > 26) {
            idx = '#';
        } else {
            idx = (char) (srcid + 64);
        }
        return idx;
    }
    
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
    
    public void startSearch(ArrayList<Contact> list, String ketword) {
        // True for a non-empty keyword, false for null or empty. The displayed rows are not
        // changed here.
        bSearchMode = !TextUtils.isEmpty(ketword);
    }
    
    @Override
    public int getCount() {
        return contactList.size();
    }
    
    @Override
    public Contact getItem(int id) {
        return contactList.get(id);
    }
    
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    
    @Override
    public View getView(int pos, View newView, ViewGroup parent) {
        // Out-of-range positions hand back the recycled view untouched, which may be null.
        if(pos<0 || pos>=getCount()) {
            return newView;
        }
        final ViewHolder cache__;
        View view;
        if (newView == null) {
            view = View.inflate(context, R.layout.adapter_contact_item, null);
            cache__ = new ViewHolder();
            cache__.headerTV = (TextView) view.findViewById(R.id.header_text);
            cache__.nameTV = (TextView) view.findViewById(R.id.name_tv);
            view.setTag(cache__);
        } else {
            view = newView;
            cache__ = (ViewHolder) view.getTag();
        }
        createView(cache__, pos);
        return view;
    }
    
    private void createView(ViewHolder cache, int nIndex) {
        Contact entity = getItem(nIndex);
        if(entity==null) {
            return;
        }
        final String name = entity.getName();
        // The header is hidden first so a recycled row that used to head a group does not keep its
        // letter. With showHeader false it stays hidden.
        cache.headerTV.setVisibility(View.GONE);
        if(this.showHeader) {
            final boolean hasHeader = groupTitles.containsKey(nIndex);
            if (hasHeader) {
                cache.headerTV.setVisibility(View.VISIBLE);
                final String header = getHeader(nIndex);
                cache.headerTV.setText(header);
            } else {
                cache.headerTV.setVisibility(View.GONE);
            }
        }
        cache.nameTV.setText(name);
        return;
    }
    
    static class ViewHolder {
        TextView headerTV;
        TextView nameTV;
    }

}
