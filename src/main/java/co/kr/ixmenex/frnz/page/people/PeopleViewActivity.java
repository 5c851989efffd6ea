/*
 * Hosts the people screen as a ViewPager of tabs whose count comes from people_string_array. Page
 * 0 is a RankViewFragment and every later page is a PeopleViewFragment. The fragments report their
 * tags back through setTagList and setVisiblePageTag, and the activity uses those tags to find
 * them again in reloadAll and reload. A TabPageIndicator shows the selected tab's full title, and
 * the others show their icon. The current tab is saved to preferences in onDestroy, read in
 * onCreate and applied in onResume; a RESULT_OK from the filter screen reloads every page.
 */
package co.kr.ixmenex.frnz.page.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.IconPagerAdapter;
import co.kr.ixmenex.frnz.custom.TabPageIndicator;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.page.find.FilterActivity;

public class PeopleViewActivity extends BaseActivity implements View.OnClickListener {

	public static final int INDICATOR_RANK = 0;
	public static final int INDICATOR_DISTANCE = 1;
	/**
	 * Set in the static block to the number of ICONS entries (5); PeopleViewFragment compares its
	 * position with MAX_INDICATOR - 1 to detect the last tab.
	 */
	public static final int MAX_INDICATOR;

	private ViewPager pager;
	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	private int indicatorIndex = 0;

	/**
	 * Both arrays start empty and are filled in onCreate; being static, they are shared by every
	 * instance of this activity.
	 */
	private static String[] CONTENT = new String[] {};
	private static String[] TITLE = new String[] {};
	// tag list
	private static String[] tagList;
	private static final int[] ICONS = new int[] {

			0, R.drawable.feed_icon_distance, R.drawable.feed_icon_distance,
			R.drawable.feed_icon_distance, R.drawable.feed_icon_distance };
	/**
	 * Working copy of ICONS that setIndicatorUI rewrites, zeroing the selected tab's entry.
	 */
	private static int[] TAB_ICON = new int[ICONS.length];
	static {
		MAX_INDICATOR = ICONS.length;
	}

	private static String visiblePageTag = null;

	public void trackExternalEvent(int screenId, int valueId, int labelId) {
		trackScreenEvent(screenId, valueId, labelId, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_tab_layout);

		adapter = new FeedViewAdapter(getSupportFragmentManager());

		// CONTENT keeps the full tab labels and is read as the source in setIndicatorUI, while
		// TITLE is overwritten there on every page change.
		CONTENT = getResources().getStringArray(R.array.people_string_array);
		TITLE = getResources().getStringArray(R.array.people_string_array);
		tagList = new String[CONTENT.length];
		for (int i = 0; i < ICONS.length; i++) {
			TAB_ICON[i] = ICONS[i];
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setPageMargin(10);
		pager.setPageMarginDrawable(R.color.pager_divider);
		// Keeps every page alive off screen, so the tags collected in tagList keep pointing at
		// live fragments for reloadAll.
		pager.setOffscreenPageLimit(CONTENT.length);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setIndicatorUI(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		findViewById(R.id.filter).setOnClickListener(this);

		setSearchField();
		// The indicator is first drawn for tab 0; the stored tab is only recorded here and is
		// applied in onResume.
		setIndicatorUI(0);
		indicatorIndex = preference.getPeopleTabStore();
	}

	/**
	 * Resets all titles and icons, then gives the selected tab its full label and no icon. For
	 * example, position 2 yields TITLE = [rank string, "", CONTENT[2], "", ""] and TAB_ICON[2] =
	 * 0.
	 */
	private void setIndicatorUI(int position) {

		for (int i = 0; i < TITLE.length; i++) {
			TITLE[i] = i == 0 ? getString(R.string.selected_distance_rank) : "";

			TAB_ICON[i] = ICONS[i];
		}

		TITLE[position] = CONTENT[position];
		TAB_ICON[position] = 0;

		// Makes the indicator re-read getPageTitle and getIconResId with the updated arrays.
		indicator.notifyDataSetChanged();
	}

	private void setSearchField() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.filter:
			trackScreenEvent(R.string.screen_find, R.string.screen_find, R.string.find_filter, 0);

			Intent i = new Intent(this, FilterActivity.class);
			// The extra selects the people-country filter in FilterActivity; the result comes back
			// to onActivityResult under the same request code.
			i.putExtra("filter_key", "filter_country_people");
			startActivityForResult(i, UserView.FILTER_ACTIVIY_REQUEST_CODE);

			break;
		default:
			break;
		}
	}

	/**
	 * A non-negative index moves the pager at once without animation and is then cleared to -1 so
	 * onResume does not apply it again; a negative index is kept and does nothing.
	 */
	public void setIndicatorIndex(int index) {
		indicatorIndex = index;
		if (0 <= indicatorIndex) {
			pager.setCurrentItem(indicatorIndex, false);
			indicatorIndex = -1;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// -1 means no pending tab; otherwise the tab stored in onCreate or set earlier is applied
		// once.
		if (0 <= indicatorIndex) {
			pager.setCurrentItem(indicatorIndex, false);
			indicatorIndex = -1;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The page saved here is read back by getPeopleTabStore in the next onCreate.
		preference.setPeopleTabStore(pager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		// Requires this activity to run as a child of MainTabActivity; back ends the whole app
		// rather than leaving this tab.
		final MainTabActivity parent = (MainTabActivity) getParent();

		parent.finishApp();
	}

	public void setTagList(int position, String tag) {
		// position must be below CONTENT.length, the size tagList gets in onCreate.
		tagList[position] = tag;
	}

	public void setVisiblePageTag(String tag) {
		visiblePageTag = tag;

		if (preference != null) {
			// Maps the current page to a filter distance: page 1 → 5, page 2 → 50, page 3 → 500,
			// page 4 → 20038; page 0 leaves the stored distance unchanged.
			int indicatorIndex = pager.getCurrentItem();

			if (indicatorIndex == 1) {
				preference.setFilterDistance(5);
			} else if (indicatorIndex == 2) {
				preference.setFilterDistance(50);
			} else if (indicatorIndex == 3) {
				preference.setFilterDistance(500);
			} else if (indicatorIndex == 4) {
				preference.setFilterDistance(20038);
			}
		}
	}

	public String getVisiblePageTag() {
		return visiblePageTag;
	}

	public void sendGATrackEvent(int screenId, int category, int action, int label) {
		trackScreenEvent(screenId, category, action, label);
	}

	/**
	 * Looks up each page by its reported tag, casting page 0 to RankViewFragment and the rest to
	 * PeopleViewFragment; pages not found are skipped.
	 */
	public void reloadAll() {
		for (int cnt = 0; cnt < CONTENT.length; cnt++) {
			if (cnt == 0) {
				RankViewFragment fragment = (RankViewFragment) getSupportFragmentManager().findFragmentByTag(tagList[cnt]);
				if (fragment != null) {
					fragment.reload();
				}
			} else {
				PeopleViewFragment fragment = (PeopleViewFragment) getSupportFragmentManager().findFragmentByTag(tagList[cnt]);
				if (fragment != null) {
					fragment.reload();
				}
			}
		}

	}

	/**
	 * Reloads only the visible page; the fragment type is chosen from the pager's current item, so
	 * visiblePageTag must belong to that page.
	 */
	public void reload() {
		int indicatorIndex = pager.getCurrentItem();
		if (indicatorIndex == 0) {
			RankViewFragment fragment = (RankViewFragment) getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if (fragment != null) {
				fragment.reload();
			}
		} else {
			PeopleViewFragment fragment = (PeopleViewFragment) getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if (fragment != null) {
				fragment.reload();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case UserView.FILTER_ACTIVIY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				reloadAll();
			}
			break;
		default:
			break;
		}
	}

	class FeedViewAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		public FeedViewAdapter(FragmentManager fm) {
			super(fm);
		}

		// Pages are kept alive; nothing is destroyed here.
		@Override
		public void destroyItem(View pager, int position, Object view) {
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// Position 0 is the rank page; every other position becomes a PeopleViewFragment
				// whose position argument sets its distance.
				return new RankViewFragment().create(CONTENT[position % CONTENT.length], position);
			} else {
				return new PeopleViewFragment().create(CONTENT[position % CONTENT.length], position);
			}
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// An empty title returns "" so unselected distance tabs show only their icon.
			if ("".equals(TITLE[position % CONTENT.length])) {
				return "";
			}

			String text;
			if (position == 0) {
				text = TITLE[position % CONTENT.length];
			} else {
				// Distance tabs get the lower-cased unit plus trailing spaces; for example, a
				// title "50" with a unit "Km" gives "50 km ".
				text = TITLE[position % CONTENT.length] + " " + getString(R.string.distance_unit).toLowerCase() + " ";
			}

			SpannableString sb = new SpannableString(text);
			// The white background spans the whole label, from index 0 to its length.
			sb.setSpan(new BackgroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return sb;
		}

		@Override
		public int getIconResId(int index) {
			// Returns the entry setIndicatorUI last wrote, which is 0 for the selected tab.
			return TAB_ICON[index];
		}
	}
}
