/*
 * Runs inside the host InterestPage and shows the official app linked to the interest. onCreate
 * starts LoadOfficialInfoTask, and its listener fills the text views, starts the thumbnail
 * download and keeps the package name and store address. It then builds a strip of media images
 * from a JSON array of URLs, and tapping an image opens them all in ProfileAlbumActivity. Tapping
 * the setup view records the install in DataBaseManager, sends a tracking request and opens the
 * store address in a viewer.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.CommercialInterestData;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.profile.ProfileAlbumActivity;
import co.kr.ixmenex.frnz.tasks.LoadOfficialInfoTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.TrackCommercialTask;
import co.kr.ixmenex.frnz.util.ImageViewDownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestOfficialPage extends BaseActivity implements View.OnClickListener
{
	ImageView thumbnail;
	TextView name;
	TextView vendor;
	TextView setup;
	TextView description;
	LinearLayout media;

	String id;
	String interest;
    String packageName;
    /**
     * Null until the info task succeeds; onClick checks it before leaving for the store.
     */
    String storeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_official_page);

		thumbnail = (ImageView)findViewById(R.id.interest_official_page_thumbimg);
		name = (TextView)findViewById(R.id.interest_official_page_name);
		vendor = (TextView)findViewById(R.id.interest_official_page_vendor);
		setup = (TextView)findViewById(R.id.interest_official_page_setup);
		setup.setOnClickListener(this);
		description = (TextView)findViewById(R.id.interest_official_page_content);
		media = (LinearLayout)findViewById(R.id.interest_official_page_media_layout);

        InterestPage root = (InterestPage)getParent();
		interest = root.getInterestName();
		id = root.getInterestId();

		new LoadOfficialInfoTask(this, id, new LoadOfficialInfoListener()).showProgress(true).execute();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

        trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group, R.string.interests_official,0);
	}

	@Override
	public void onClick(View v)
	{
        // The tap is tracked even when no store address has loaded yet.
        trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group, R.string.interests_official_app_install,0);

		// Until the info task succeeds there is no store address, so the tap does nothing.
		if (storeUrl == null)
			return;

		// The interest id and package name are saved before leaving the app for the store.
		new DataBaseManager(this).setInstallPrepare(id,packageName);
        new TrackCommercialTask(this,id).showProgress(false).execute();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(storeUrl)));
	}

	class LoadOfficialInfoListener extends PostTaskListener
	{
		@Override
		public void onSuccess(Object obj)
		{
			CommercialInterestData t = (CommercialInterestData)obj;

			new ImageViewDownloadTask(InterestOfficialPage.this,
					t.thumbnail, thumbnail, 0, FileManager.POS_PERM, false)
					.execute();

			name.setText(t.subject);
			vendor.setText(t.company);
			description.setText(t.description);

            // The data field is read under its own spelling, pacakgeName.
            packageName = t.pacakgeName;
            storeUrl = t.url;

			setMedia(t.images);
		}
	}

	/**
	 * Expects files to be a JSON array of image URLs and uses each one as both the full and the
	 * thumbnail URL. A null or empty string just clears the strip. Any exception, including bad
	 * JSON, is caught and ignored; if parsing fails before removeAllViews, the earlier views stay.
	 */
	private void setMedia(String files)
	{
		try
		{
			if (!TextUtils.isEmpty(files))
			{
				JSONArray array = new JSONArray(files);

				Photo photos = new Photo();

				for (int i = 0; i < array.length(); i++)
				{
					photos.url.add(array.getString(i));
					photos.thumbUrl.add(array.getString(i));
				}

				media.removeAllViews();

				if (photos.url.size() > 0)
				{
					LayoutInflater inflater = LayoutInflater.from(this);

					// Every image shares one array of photo_url and photo_org_url pairs, so each
					// tap opens the full set in the album; it is final so the click listeners can
					// capture it.
					final JSONArray jArray = new JSONArray();

					for (int i = 0; i < photos.url.size(); i++)
					{
						JSONObject jObj = new JSONObject();
						jObj.put("photo_url", photos.thumbUrl.get(i));
						jObj.put("photo_org_url", photos.url.get(i));

						jArray.put(jObj);
					}

					for (int i = 0; i < photos.url.size(); i++)
					{
						View layout = inflater.inflate(
								R.layout.board_detail_media_item, null);

						// Passed to the album as select_photo so it opens on the image that was
						// tapped.
						final String fullUrl = photos.thumbUrl.get(i);

						layout.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View view)
							{
								trackScreenEvent(R.string.screen_interests_group, R.string.interests_board,
                                        R.string.track_interests_official_fullimg,0);

								Intent intent = new Intent(
										InterestOfficialPage.this,
										ProfileAlbumActivity.class);
								intent.putExtra(
										ProfileAlbumActivity.ALBUM_URL_LIST,
										jArray.toString());
								intent.putExtra("select_photo", fullUrl);

								startActivity(intent);
							}
						});

						// Each image loads into its own inflated item, with a placeholder drawable
						// shown until the download finishes.
						new ImageViewDownloadTask(this,
								photos.url.get(i),
								(ImageView) layout
										.findViewById(R.id.board_detail_media_content),
								R.drawable.interest_formal_list_loading,
								FileManager.POS_PERM, false).execute();

						media.addView(layout);
					}
				}
			}
			else
			{
				media.removeAllViews();
			}
		}
		catch (Exception e)
		{
		}
	}
}
