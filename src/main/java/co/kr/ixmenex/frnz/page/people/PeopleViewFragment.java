/*
 * One distance tab of the people pager: it derives a distance from its position argument, builds a
 * UserView with it and embeds that view in its layout. It reports its fragment tag to
 * PeopleViewActivity when its view is created and whenever it becomes visible, which lets the
 * activity find it for reload. It casts getActivity() to PeopleViewActivity, so it must be hosted
 * by that activity.
 */
package co.kr.ixmenex.frnz.page.people;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.UpdateFlags;

public class PeopleViewFragment extends Fragment {
	private static final String KEY_CONTENT = "PeopleViewFragment:Content";

	private String mContent = "???";
	RelativeLayout layout;

	PeoplePage userPage;
	FrameLayout peoplePages;
	private String tabTitle;
	private String distance;
	PreferencesManager preference;

	/**
	 * The receiver is not used; the new fragment carries title and position as arguments, which
	 * survive re-creation by the fragment manager.
	 */
	public PeopleViewFragment create(String title, int position) {
		PeopleViewFragment fragment = new PeopleViewFragment();

		Bundle bundle = new Bundle();
		bundle.putString("tabTitle", title);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		// distance per tab: 5 * 10^(position - 1), the last tab covers the whole range
		if (!(getArguments().getInt("position") == PeopleViewActivity.MAX_INDICATOR - 1)) {
			// The cast applies to the power before multiplying: position 1 gives 1*5 = "5", 2
			// gives "50", 3 gives "500"; position MAX_INDICATOR - 1 (4) uses DISTANCE_MAX instead.
			distance = Integer.toString((int) Math.pow(10, getArguments().getInt("position") - 1) * 5);
		} else {
			distance = MainTabActivity.DISTANCE_MAX;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.people_view_fragment, null);

		((PeopleViewActivity) getActivity()).setTagList(getArguments().getInt("position"), getTag());
		UpdateFlags.allArticleList = false;
		// A new PreferencesManager is created for each view and handed to UserView.
		preference = new PreferencesManager(getActivity());
		peoplePages = ((FrameLayout) layout.findViewById(R.id.people_pages_layout));

		// userPage is assigned only here, so onResume and reload depend on onCreateView having run
		// first.
		userPage = new UserView(getActivity(), preference, distance);
		peoplePages.addView(userPage.get());

		return layout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// When the pager makes this page visible, the activity records its tag and updates the
		// filter distance for the current page.
		if (isVisibleToUser) {// visible
			((PeopleViewActivity) getActivity()).setVisiblePageTag(getTag());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((PeopleViewActivity) getActivity()).trackExternalEvent(R.string.screen_people, R.string.screen_people, R.string.screen_people_user);
		// Forwards the resume to the embedded page.
		userPage.onResume();
	}

	/**
	 * The cast holds because onCreateView always assigns a UserView.
	 */
	public void reload() {
		((UserView) userPage).reload();
	}

}
