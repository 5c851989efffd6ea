/*
 * Wraps another ListAdapter and places section header rows between its items. Subclasses fill
 * sectionPositions, which maps a list position to a section name, and itemPositions, which maps a
 * list position to a wrapped-adapter position. They do this in updateSessionCache, which runs from
 * the constructor and again whenever the wrapped adapter reports a change. Each position query
 * checks sectionPositions first and otherwise translates through itemPositions, so the two maps
 * must cover 0 to getCount()-1 with no overlap. Header views on screen are tracked in
 * currentViewSections, so the header for the top row can be hidden while a separate header view
 * shows its name.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SectionListAdapter extends BaseAdapter implements ListAdapter, OnItemClickListener {
    protected final ListAdapter linkedAdapter;

    protected final LayoutInflater inflater;

    protected Context mContext;

    protected int upperLines = 0;

    /**
     * Section rows use view type viewTypeCount - 1, so this has to be larger than every type the
     * wrapped adapter returns. It is never assigned here, which leaves that to subclasses.
     */
    protected int viewTypeCount;

    private OnItemClickListener linkedListener;

    private View transparentSectionView;
    /**
     * Rebuilds the position maps when the wrapped adapter's data changes, so list positions keep
     * matching the wrapped items.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateSessionCache();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateSessionCache();
        }
    };
    /**
     * Uses insertion order, and makeSectionInvisibleIfFirstInList stops at the first key past
     * firstVisibleItem + 1. Entries therefore have to be added in ascending position.
     */
    protected final Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
    /**
     * A position missing from this map gives null from getLinkedPosition. Unboxing that null into
     * an int argument then throws NullPointerException.
     */
    protected final Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();
    protected final Map<View, String> currentViewSections = new HashMap<View, String>();

    /**
     * Registers with listAdapter and builds the maps right away, so updateSessionCache runs before
     * a subclass constructor body has set its own fields.
     */
    public SectionListAdapter(Context ctx, LayoutInflater inflater, ListAdapter listAdapter, int upperLines) {
        mContext = ctx;
        this.linkedAdapter = listAdapter;
        this.inflater = inflater;
        this.upperLines = upperLines;
        listAdapter.registerDataSetObserver(dataSetObserver);
        updateSessionCache();
    }

    /**
     * Null-safe comparison of section names, where two nulls count as equal.
     */
    protected boolean isTheSame(String previousSection, String newSection) {
        return previousSection == null ? newSection == null : previousSection.equals(newSection);
    }
    protected abstract void updateSessionCache();

    @Override
    public synchronized int getCount() {
        // Example: 3 sections and 10 items give 13 rows.
        return sectionPositions.size() + itemPositions.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        final Object res;
        if (isSection(position)) {
            res = sectionPositions.get(position);
        } else {
            final int linkedItemPosition = getLinkedPosition(position);
            res = linkedAdapter.getItem(linkedItemPosition);
        }
        return res;
    }

    public synchronized boolean isSection(int position) {
        return sectionPositions.containsKey(position);
    }

    public synchronized String getSectionName(int position) {
        return isSection(position) ? sectionPositions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A section's id is the hash of its name, so it can clash with another section's id or
        // with a wrapped item's id.
        return isSection(position) ? (long) sectionPositions.get(position).hashCode() : linkedAdapter.getItemId(getLinkedPosition(position));
    }

    protected Integer getLinkedPosition(int position) {
        return itemPositions.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? viewTypeCount - 1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
    }

    /**
     * A recycled convertView is reused as it is. It must already be a section view, because
     * ListView only recycles views of the same type.
     */
    private View getSectionView(View convertView, String section) {
        View theView = convertView;
        if (theView == null) {
            theView = createNewSectionView(section);
        }

        // The "favorite" section shows an image instead of text. Both branches set both
        // visibilities, because a recycled view keeps whatever state it had before.
        if (!section.equals("favorite")) {
            ((ImageView) theView.findViewById(R.id.section_favorite_img)).setVisibility(View.GONE);
            ((TextView) theView.findViewById(R.id.section_text)).setVisibility(View.VISIBLE);
            ((TextView) theView.findViewById(R.id.section_text)).setText(section);
        } else {
            ((ImageView) theView.findViewById(R.id.section_favorite_img)).setVisibility(View.VISIBLE);
            ((TextView) theView.findViewById(R.id.section_text)).setVisibility(View.GONE);
        }

        replaceSectionViewsInMaps(section, theView);

        return theView;
    }

    /**
     * Each view is linked only to the section it shows now, so a recycled header stops counting
     * for the section it showed before.
     */
    protected synchronized void replaceSectionViewsInMaps(String section, View theView) {
        if (currentViewSections.containsKey(theView)) {
            currentViewSections.remove(theView);
        }
        currentViewSections.put(theView, section);
    }

    protected View createNewSectionView(String section) {
        return inflater.inflate(R.layout.section_view, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isSection(position) ? getSectionView(convertView, sectionPositions.get(position)) : linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean hasStableIds() {
        return linkedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Looks only at the wrapped adapter, so a list with section rows but no items still
        // reports itself as empty.
        return linkedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // List observers are attached to the wrapped adapter, which means they fire on its
        // changes, just as dataSetObserver does.
        linkedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        linkedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return linkedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        // Section rows are always enabled, so taps on them reach onItemClick and then
        // sectionClicked.
        return isSection(position) ? true : linkedAdapter.isEnabled(getLinkedPosition(position));
    }

    /**
     * Hides the first tracked header view, in HashMap iteration order, whose section matches the
     * top row, and shows all other tracked headers. If the top row is not a section, section is
     * null and every header is shown. The transparent view then gets the name of the last section
     * at or before firstVisibleItem + 1. Example: with sections at 0 and 5 and firstVisibleItem 4,
     * it ends showing the name of the section at 5.
     */
    public void makeSectionInvisibleIfFirstInList(final int firstVisibleItem) {
        final String section = getSectionName(firstVisibleItem);
        boolean alreadySetFirstSectionIvisible = false;

        for (Map.Entry<View,String> itemView : currentViewSections.entrySet()) {
            if (itemView.getValue().equals(section) && alreadySetFirstSectionIvisible == false) {
                itemView.getKey().setVisibility(View.INVISIBLE);
                alreadySetFirstSectionIvisible = true;
            } else {
                itemView.getKey().setVisibility(View.VISIBLE);
            }
        }

        for (Map.Entry<Integer,String> entry : sectionPositions.entrySet()) {
            if (entry.getKey() > firstVisibleItem + 1) {
                break;
            }

            ((TextView) getTransparentSectionView(entry.getValue()).findViewById(R.id.section_text)).setText(entry.getValue());
        }
    }

    /**
     * Created once, on the first call. Later calls ignore section and return the same view, with
     * no text set here.
     */
    public synchronized View getTransparentSectionView(String section) {
        if (transparentSectionView == null) {
            transparentSectionView = createNewSectionView(section);
        }
        return transparentSectionView;
    }

    /**
     * Empty hook that subclasses can override to act on header taps.
     */
    protected void sectionClicked(String section) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSection(position)) {
            sectionClicked(getSectionName(position));
        } else if (linkedListener != null) {
            // The linked listener gets the wrapped adapter's position, while parent, view and id
            // are passed on unchanged from the list.
            linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
        }
    }

    /**
     * Use this to set the on item click listener when the item isn't a section. it's the equivalent of
     * using the listview's setOnItemClickListener()
     *
     * @param linkedListener
     */
    public void setOnItemClickListener(OnItemClickListener linkedListener) {
        this.linkedListener = linkedListener;
    }
}
