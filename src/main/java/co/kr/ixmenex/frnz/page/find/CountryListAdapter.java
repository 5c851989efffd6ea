/*
 * Backs a selectable, searchable country list. It shows the caller's list as its rows and keeps a
 * separate copy of that list's first contents as the full set. Both lists hold the same
 * CountryListData objects, so a selected flag set through either list shows in both. filter
 * rebuilds the rows from the full set. The selection methods keep the entry with
 * FilterCountryActivity.DEFAULT_ALL_CODE apart from the others, and getSelectionList reads the
 * full set, so a search never drops picks.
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
import co.kr.ixmenex.frnz.data.CountryListData;

import java.util.ArrayList;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * The caller's own list, shown as rows; filter clears and refills it in place, so the caller
     * sees the change too.
     */
    ArrayList<CountryListData> list;
    /**
     * Full set copied at construction; filter never changes which entries it holds.
     */
    private ArrayList<CountryListData> arrayList;

    public CountryListAdapter(Context context, ArrayList<CountryListData> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        this.arrayList = new ArrayList<CountryListData>();
        this.arrayList.addAll(list);
    }

    private class ViewHolder {
        TextView countryView;
        ImageView selectView;

        /**
         * Also stores itself as the view's plain tag, but getView reads the holder back only from
         * the R.id.id_holder key.
         */
        public ViewHolder(View view) {
            countryView = (TextView) view.findViewById(R.id.country_list);
            selectView = (ImageView) view.findViewById(R.id.country_list_select);
            view.setTag(this);
        }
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null) {
            view = inflater.inflate(R.layout.country_list_item, null);
        }
        // Recycled rows carry their holder under R.id.id_holder, so the findViewById lookups run
        // once per inflated row, not on every bind.
        ViewHolder holder = (ViewHolder)view.getTag(R.id.id_holder);
        if(holder == null) {
            holder = new ViewHolder(view);
            view.setTag(R.id.id_holder,holder);
        }
        CountryListData country = list.get(position);
        holder.countryView.setText(country.name);

        // Both branches set the colour and visibility, because a reused row may still show the
        // previous entry's selected state.
        if(country.selected) {
            holder.countryView.setTextColor(mContext.getResources().getColor(R.color.theme_green));
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.countryView.setTextColor(mContext.getResources().getColor(R.color.text_lightgrey));
            holder.selectView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Counts selected entries in the full set, but returns 0 when the full set's first entry is
     * selected. The full set must not be empty, since get(0) would throw. For example, with the
     * first entry unselected and two others selected, it returns 2.
     */
    public int getSelectionCount() {
        int count = 0;
        if(!arrayList.get(0).selected) {
            for( CountryListData data : arrayList ) {
                if(data.selected) count++;
            }
        }
        return count;
    }

    /**
     * Leaves the DEFAULT_ALL_CODE entry as the only selected one.
     */
    public void setAllUnselection() {
        for(CountryListData data : arrayList) {
            if(data.code == FilterCountryActivity.DEFAULT_ALL_CODE) data.selected = true;
            else data.selected = false;
        }
        for(CountryListData data : list) {
            if(data.code == FilterCountryActivity.DEFAULT_ALL_CODE) data.selected = true;
            else data.selected = false;
        }
    }

    /**
     * Clears only the DEFAULT_ALL_CODE entry and leaves other picks as they are.
     */
    public void setDefaultUnselection() {
        for(CountryListData data : arrayList) {
            if(data.code == FilterCountryActivity.DEFAULT_ALL_CODE) data.selected = false;
        }
        for(CountryListData data : list) {
            if(data.code == FilterCountryActivity.DEFAULT_ALL_CODE) data.selected = false;
        }
    }

    /**
     * Tapping the all entry resets the selection to it alone, but only if it was not already
     * selected. Tapping any other entry clears the all entry and selects every full-set entry with
     * the same code.
     */
    public void setSelection(int position) {
        if(list.get(position).code == FilterCountryActivity.DEFAULT_ALL_CODE) {
            if(!list.get(position).selected) setAllUnselection();
        } else {
            setDefaultUnselection();
            list.get(position).selected = true;
            for(CountryListData data : arrayList) {
                if(data.code == list.get(position).code) data.selected = true;
            }
        }
    }

    /**
     * Does not reselect the all entry, so every entry can end up unselected.
     */
    public void setUnselection(int position) {
        list.get(position).selected = false;
        for(CountryListData data : arrayList) {
            if(data.code == list.get(position).code) data.selected = false;
        }
    }

    public ArrayList<CountryListData> getSelectionList() {

        ArrayList<CountryListData> selectionList = new ArrayList<>();
        for(CountryListData data : arrayList) {
            if(data.selected) selectionList.add(data);
        }

        return selectionList;
    }

    /**
     * Matches a case-insensitive substring using the default locale, and an empty query restores
     * every entry in its original order. For example, "kor" keeps names containing "Kor" or "KOR".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();

        if(charText.length() == 0) list.addAll(arrayList);
        else {
            for(CountryListData ld : arrayList) {
                if(ld.getName().toLowerCase(Locale.getDefault()).contains(charText)){
                    list.add(ld);
                }
            }
        }

        // 새로고침
        notifyDataSetChanged();
    }

}
