/*
 * Shows a user's album in a ViewPager, one full-size photo per page. Photos come from a JSON array
 * passed in the intent. It opens on the page whose thumbnail URL matches the "select_photo" extra.
 * The title shows the position, e.g. "2/5", and the arrow buttons step one page at a time.
 */
package co.kr.ixmenex.frnz.profile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Intent extra key for a JSON array of objects holding "photo_url" and "photo_org_url".
	 */
	public static String ALBUM_URL_LIST = "album_list";	// 인텐트로 받아오는 이미지url목록
	/**
	 * The two lists are filled in parallel: full-size URLs feed the adapter, and thumbnail URLs
	 * are used only to find the starting page.
	 */
	ArrayList<String> urlArray = new ArrayList<String>();
	ArrayList<String> urlThumbArray = new ArrayList<String>();
	private ViewPager mPager;	
	ProfileAlbumAdapter mAdapter;
	ActionTitle titleBar;
	ImageView leftArrow;
	ImageView rightArrow;
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_album_layout);

		parseUrlList(getIntent().getStringExtra(ALBUM_URL_LIST));

		titleBar = new ActionTitle(this, findViewById(R.id.profile_album_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		leftArrow = (ImageView)findViewById(R.id.profile_albul_leftarrow);
		// The left arrow starts hidden because the pager starts before any page is selected.
		leftArrow.setVisibility(View.GONE);

		leftArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The arrows change currentPage directly, and onPageSelected then re-syncs it with
				// the pager.
				currentPage--;
				mPager.setCurrentItem(currentPage, true);
			}
		});
		rightArrow = (ImageView)findViewById(R.id.profile_albul_rightarrow);
		rightArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				currentPage++;
				mPager.setCurrentItem(currentPage, true);
			}
		});

		// With one photo or none there is nowhere to go, so both arrows are hidden.
		if(urlArray.size() <= 1) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}

		mPager = (ViewPager) findViewById(R.id.profile_album_pager);
		mAdapter = new ProfileAlbumAdapter(ProfileAlbumActivity.this, urlArray, titleBar);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(urlThumbArray.indexOf(getIntent().getStringExtra("select_photo")));

		titleBar.setTitleText((currentPage+1)+"/"+urlArray.size());
	}

	/**
	 * On a parse error, the entries read before the error are kept and the rest are dropped.
	 */
	private void parseUrlList(String urlStr) {
		try {
			JSONArray array = new JSONArray(urlStr);
			for(int i = 0 ; i < array.length() ; i++) {
				JSONObject obj = array.getJSONObject(i);
				urlThumbArray.add(obj.getString("photo_url"));
				urlArray.add(obj.getString("photo_org_url"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int page) {
		currentPage = page;
		titleBar.setTitleText((page+1)+"/"+urlArray.size());
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
		// Hides the arrow that points past either end. With a single page only the first branch
		// applies, so the right arrow stays visible.
		if(page == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
		} else if(page == mAdapter.getCount() - 1) {
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}
}
