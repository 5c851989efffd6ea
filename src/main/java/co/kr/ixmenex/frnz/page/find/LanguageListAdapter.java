/*
 * Backs a list of languages that tracks which are selected, drawing each row's name in green with
 * a visible check image when selected and in grey with the image hidden otherwise. The constructor
 * keeps the caller's list as the displayed list and copies its element references into a full
 * list, so filter() can rebuild the displayed list from the full one while both hold the same
 * LanguageListData objects. The selection methods set the selected flag in both lists. The entry
 * whose code is FilterLanguageActivity.DEFAULT_ALL_CODE excludes the others: choosing it clears
 * the rest, and choosing any other entry clears it.
 */
package co.kr.ixmenex.frnz.page.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.LanguageListData;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageListAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    Context mContext;
    /**
     * Displayed rows; this is the same list object the caller passed in, so filter() clears and
     * refills the caller's list too.
     */
    ArrayList<LanguageListData> list;
    /**
     * Full, unfiltered entries; its size never changes after construction, and it is the source
     * for filtering, counting and collecting selections.
     */
    private ArrayList<LanguageListData> arrayList;

    public LanguageListAdapter(Context ctx, ArrayList<LanguageListData> list) {
        super();
        mContext = ctx;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        arrayList = new ArrayList<LanguageListData>();
        arrayList.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the current filtered list, so it changes whenever
        // filter() runs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; the holder is kept under the R.id.id_holder key so
        // a recycled row skips the findViewById lookups.
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.country_list_item, null);
        }
        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        LanguageListData language = list.get(position);

        holder.languageView.setText(language.name);

        // Both branches set colour and visibility because a recycled row may still show the
        // previous item's state.
        if(language.selected) {
            holder.languageView.setTextColor(mContext.getResources().getColor(R.color.theme_green));
            holder.selectView.setVisibility(View.VISIBLE);
        }
        else {
            holder.languageView.setTextColor(mContext.getResources().getColor(R.color.text_lightgrey));
            holder.selectView.setVisibility(View.GONE);
        }

        return v;
    }

    private class ViewHolder
    {
        TextView languageView;
        ImageView selectView;

        public ViewHolder(View v)
        {
            languageView = (TextView) v.findViewById(R.id.country_list);
            selectView = (ImageView) v.findViewById(R.id.country_list_select);
            // Also stores the holder as the view's untagged tag, alongside the keyed tag that
            // getView sets.
            v.setTag(this);
        }
    }

    /**
     * Counts selected entries across the full list, ignoring the filter, but returns 0 when the
     * first full-list entry is selected; it assumes the full list has at least one entry.
     */
    public int getSelectionCount() {
        int total = 0;
        if(!arrayList.get(0).selected) {
            for (LanguageListData data : arrayList) {
                if (data.selected) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Leaves the DEFAULT_ALL_CODE entry as the only selected one, e.g. entries [All, X, Y] with X
     * selected end with only All selected, in both lists.
     */
    public void setAllUnselection() {
        for(LanguageListData data: arrayList) {
            if(data.code == FilterLanguageActivity.DEFAULT_ALL_CODE) {
                data.selected = true;
            }
            else {
                data.selected = false;
            }
        }
        for(LanguageListData data: list) {
            if(data.code == FilterLanguageActivity.DEFAULT_ALL_CODE) {
                data.selected = true;
            }
            else {
                data.selected = false;
            }
        }
    }

    //All 선택 해제
    public void setDefaultUnselection() {
        // Other entries keep their flags; only the DEFAULT_ALL_CODE entry is cleared, in both
        // lists.
        for(LanguageListData data: arrayList) {
            if(data.code == FilterLanguageActivity.DEFAULT_ALL_CODE) {
                data.selected = false;
            }
        }
        for(LanguageListData data: list) {
            if(data.code == FilterLanguageActivity.DEFAULT_ALL_CODE) {
                data.selected = false;
            }
        }
    }

    /**
     * index refers to the filtered list. Tapping the DEFAULT_ALL_CODE entry while it is unselected
     * resets everything to just that entry, and tapping it while it is selected changes nothing.
     * Tapping any other entry first clears the DEFAULT_ALL_CODE entry, then marks the tapped entry
     * and every full-list entry with the same code.
     */
    public void setSelection(int index) {
        if(list.get(index).code == FilterLanguageActivity.DEFAULT_ALL_CODE) {
            if(!list.get(index).selected) {
                setAllUnselection();
            }
        }
        else {
            setDefaultUnselection();
            list.get(index).selected = true;
            for(LanguageListData data: arrayList) {
                if(data.code == list.get(index).code) {
                    data.selected = true;
                }
            }
        }
    }

    /**
     * Clears only the given entry and full-list entries with its code; nothing is selected in its
     * place even if no selection remains.
     */
    public void setUnselection(int index) {
        list.get(index).selected = false;
        for(LanguageListData data: arrayList) {
            if(data.code == list.get(index).code) {
                data.selected = false;
            }
        }
    }

    /**
     * Built from the full list, so entries hidden by the current filter are still returned.
     */
    public ArrayList<LanguageListData> getSelectionList() {
        ArrayList<LanguageListData> selectionList = new ArrayList<LanguageListData>();
        for(LanguageListData data: arrayList) {
            if(data.selected) {
                selectionList.add(data);
            }
        }
        return selectionList;
    }

    public void filter(String charText) {
        // Matching is a case-insensitive substring search in the default locale, e.g. "ko" keeps
        // any name containing "Ko" or "ko", and an empty query restores every entry.
        String charTextLower = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charTextLower.length() == 0) {
            list.addAll(arrayList);
        } else {
            for (LanguageListData data : arrayList) {
                if (data.getName().toLowerCase(Locale.getDefault()).contains(charTextLower)) {
                    list.add(data);
                }
            }
        }
        // Makes the attached list view redraw from the rebuilt list.
        notifyDataSetChanged();
    }
}
