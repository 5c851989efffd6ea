/*
 * Maps list positions for SectionListAdapter: an app-name header and the first upperLines items,
 * then an invite header and the rest. With upperLines 2 and 5 items, headers sit at 0 and 3, items
 * 0–1 at 1–2, and items 2–4 at 4–6.
 */
package co.kr.ixmenex.frnz.page.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.SectionListAdapter;

/**
 * Splits the contact list into a members section and an invite section.
 */
public class ContactSectionListAdapter extends SectionListAdapter {

	public ContactSectionListAdapter(Context ctx, LayoutInflater inflater, BaseAdapter linkedAdapter, int upperLines) {
		super(ctx, inflater, linkedAdapter, upperLines);
	}

	@Override
	protected synchronized void updateSessionCache() {
		int currentPosition = 0;
		
		sectionPositions.clear();
		itemPositions.clear();
		
		// The added view type is for the section header rows.
		viewTypeCount = linkedAdapter.getViewTypeCount() + 1;
		
		int count = linkedAdapter.getCount();

		if (upperLines > 0) {
			sectionPositions.put(currentPosition, mContext.getString(R.string.app_name));
			currentPosition += 1;
		}
		
		for (int i = 0; i < upperLines; i++) {
			itemPositions.put(currentPosition, i);
			currentPosition += 1;
		}
		
		// The invite header appears only when some items lie beyond the upper section.
		if (upperLines < count) {
			sectionPositions.put(currentPosition, mContext.getString(R.string.invite_message));
			currentPosition+=1;
		}

		for (int i = upperLines; i < count; i++) {
			itemPositions.put(currentPosition, i);
			currentPosition += 1;
		}

	}
}
