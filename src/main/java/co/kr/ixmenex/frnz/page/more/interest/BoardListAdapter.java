/*
 * Binds each BoardListData entry of a shared list into a recycled row view of a board list,
 * showing the author, country and distance, date, content text, counters, and either a photo pager
 * or a YouTube preview. Rows cache their child views in a ViewHolder stored as a keyed view tag.
 * Like, share, comment and report taps are forwarded to the ChangeListAdapterListener with the row
 * position and a BOARD_* button code. Follow taps run a request task here, and its success reloads
 * the hosting FeedViewActivity. getView sets the shared youtubeId field from the content before
 * calling setPhotos, which reads it to choose between photos and video.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.LinkEnabledTextView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.feed.FeedViewActivity;
import co.kr.ixmenex.frnz.profile.ProfileAlbumActivity;
import co.kr.ixmenex.frnz.tasks.LoadYouTubeVideoInfoTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.RequestUnfollowTask;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feeds a list view with board posts; the list is held by reference, so getCount and getView read
 * its current contents directly.
 */
public class BoardListAdapter extends BaseAdapter
{
	/**
	 * Codes passed with the row position to ChangeListAdapterListener.itemChange; getView sends
	 * LIKE, LIKE_CANCEL, SHARE, COMMENT and ACCUSE, while HIDE and BLOCK are not sent from this
	 * class.
	 */
	public static final int BOARD_LIKE_BTN		 	= 0;
	public static final int BOARD_SHARE_BTN		 	= 1;
	public static final int BOARD_COMMENT_BTN		= 2;
	public static final int BOARD_ACCUSE_BTN		= 3;
	public static final int BOARD_LIKE_CANCEL_BTN	= 4;
	public static final int BOARD_HIDE_BTN			= 5;
	public static final int BOARD_BLOCK_BTN			= 6;
	
	public static final int PROFILE_BOARD_ACCUSE_CODE		= 1010;
	
	
	/**
	 * getView compares data.articleType only against BOARD_TYPE_SHARE, to decide which article id
	 * the detail screen opens.
	 */
	public static final String BOARD_TYPE_LIKE		= "like";
	public static final String BOARD_TYPE_SHARE		= "share";
	public static final String BOARD_TYPE_FOLLOW	= "follow";
	
	
	/**
	 * Receives the like, share, comment and report taps; follow toggling and the detail tap are
	 * handled inside this class.
	 */
	ChangeListAdapterListener listener;
	
	protected ArrayList<BoardListData> list;
	protected LayoutInflater inflater;
	protected Context mContext;
	
	/**
	 * Per-bind scratch value: getView overwrites it for the row being bound and setPhotos reads it
	 * right after, so it only means something between those two calls on the UI thread.
	 */
	protected String youtubeId;
	
	protected PreferencesManager preference;
	
	DisplayImageOptions options;
	
	/**
	 * Caches the child views of one board_list_item row so getView does not search the view tree
	 * again on each rebind.
	 */
	public class ViewHolder
	{
		public ImageView profilePic;
		public TextView nickname;
		public TextView distance;
		public TextView location;
		public TextView date;
		public ImageView naviBtn;
		public FrameLayout naviZone;
		public ImageView translateBtn;
		public LinkEnabledTextView content;
		public LinkEnabledTextView translateContent;
		public TextView separator;
		public View detail;
		public View youtube;
		public ImageView youtubeThumbnail;
		public TextView youtubeTitle;
		public TextView youtubeSource;
		
		public ViewPager photos;
		
		public LinearLayout likeZone;
		public LinearLayout commentZone;
		public LinearLayout shareZone;
		public ImageView likeBtn;
		public TextView likeNum;
		public ImageView shareBtn;
		public TextView shareNum;
		public ImageView commentBtn;
		public TextView commentNum;
		public ImageView accuseBtn;
		public TextView accuseNum;
		
		public ImageView followingBtn;
		
		public TextView shareDescription;
		public TextView likeDescription;
		
		public String translateText;
		
		public ViewHolder(View v)
		{

			this.detail = (View)v.findViewById(R.id.board_detail_entry);
			this.profilePic = (ImageView)v.findViewById(R.id.board_profile_pic);
			this.nickname = (TextView)v.findViewById(R.id.board_writer);
			this.separator = (TextView)v.findViewById(R.id.board_separator);
			this.distance = (TextView)v.findViewById(R.id.board_distance);
			this.location = (TextView)v.findViewById(R.id.board_location);
			this.naviBtn = (ImageView)v.findViewById(R.id.board_navimenu);
			this.naviZone = (FrameLayout)v.findViewById(R.id.board_navimenu_zone);
			this.date = (TextView)v.findViewById(R.id.board_date);
			this.translateBtn = (ImageView)v.findViewById(R.id.btn_translate);
			this.content = (LinkEnabledTextView)v.findViewById(R.id.board_content);
			this.translateContent = (LinkEnabledTextView)v.findViewById(R.id.board_content_translate);
			this.youtube = v.findViewById(R.id.boardlist_youtube_layout);
			this.youtubeThumbnail = (ImageView)v.findViewById(R.id.boardlist_youtube_thumbnail);
			this.youtubeTitle = (TextView)v.findViewById(R.id.boardlist_youtube_title);
			this.youtubeSource = (TextView)v.findViewById(R.id.boardlist_youtube_source);
			
			this.photos = (ViewPager)v.findViewById(R.id.board_list_pictures);

			this.likeZone = (LinearLayout)v.findViewById(R.id.board_like_zone);
			this.commentZone = (LinearLayout)v.findViewById(R.id.board_comment_zone);
			this.shareZone = (LinearLayout)v.findViewById(R.id.board_share_zone);
			this.likeBtn = (ImageView)v.findViewById(R.id.board_like_btn);
			this.likeNum = (TextView)v.findViewById(R.id.board_like_num);
			this.shareBtn = (ImageView)v.findViewById(R.id.board_share_btn);
			this.shareNum = (TextView)v.findViewById(R.id.board_share_num);
			this.commentBtn = (ImageView)v.findViewById(R.id.board_comment_btn);
			this.commentNum = (TextView)v.findViewById(R.id.board_comment_num);
			this.accuseBtn = (ImageView)v.findViewById(R.id.board_accuse_btn);
			this.accuseNum = (TextView)v.findViewById(R.id.board_accuse_num);
			
			this.followingBtn = (ImageView)v.findViewById(R.id.board_follow_btn);
			
			this.shareDescription = (TextView)v.findViewById(R.id.share_description);
			this.likeDescription = (TextView)v.findViewById(R.id.like_description);
			
			this.translateText = "";
		
			// Also stored as the plain view tag; getView looks the holder up under the
			// R.id.id_holder key and stores it there as well.
			v.setTag(this);
		}
	}
	
	/**
	 * Construction configures the global ImageLoader singleton through setImageLoaderInfo before
	 * any row image is requested.
	 */
	public BoardListAdapter(Context ctx, ArrayList<BoardListData> list, ChangeListAdapterListener listener){
		mContext = ctx;
		preference = new PreferencesManager(ctx);
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
		this.listener = listener;
		
		setImageLoaderInfo();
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
		// The row position doubles as the id, so ids do not stay with a post when the list
		// changes.
		return position;
	}

	/**
	 * Each visibility, icon and listener is set in both branches on every call, because a recycled
	 * row would otherwise keep the previous post's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holser;
		View v = convertView;
		
		
		if (null == v)
		{
			v = inflater.inflate(R.layout.board_list_item, null);
			
			// 장소 정보는 숨김
			v.findViewById(R.id.board_location).setVisibility(View.GONE);
		}
		
		// Hides the divider under the final row only; it is set back to visible otherwise because
		// a recycled last-row view can reappear higher up.
		if (position == list.size() - 1)
		{
			v.findViewById(R.id.board_list_underline).setVisibility(View.GONE);
		}
		else
		{
			v.findViewById(R.id.board_list_underline).setVisibility(View.VISIBLE);
		}
		
		holser = (ViewHolder)v.getTag(R.id.id_holder);
		if (null == holser)
		{
			holser = new ViewHolder(v);
			v.setTag(R.id.id_holder, holser);
		}
		
		final BoardListData data = list.get(position);
		
		// Profile pictures use the application-wide small circular option rather than this
		// adapter's own options.
		ImageLoader.getInstance().displayImage(data.profilePic, holser.profilePic, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
		holser.nickname.setText(data.nickname);
		
		String loc = "";
		
		
		// Distance and separator views stay hidden; the distance is appended to the location text
		// instead.
		holser.distance.setVisibility(View.GONE);
		holser.separator.setVisibility(View.GONE);
		if (data.country != null) {
			// With an empty language and only a country code, the Locale turns the code into a
			// name in the device language, e.g. "KR" shows as "South Korea" on an English device.
			Locale loc_local = new Locale("", data.country); // ISO 3166 국가코드로부터 국가명 추출
			loc += loc_local.getDisplayCountry(); // 국가명 appending
		}
		
		
		// Example: country "KR" plus a distance gives "South Korea | " followed by the processed
		// distance; with no country the text starts with " | ".
		if (TextUtils.isEmpty(data.distance) == false ) loc += " | " + CommonUtils.getProcessedDistance(data.distance);
		
		holser.location.setText(loc);
		
		holser.date.setText(data.time);
		
		holser.naviBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		holser.youtube.setVisibility(View.GONE);
		// A fresh Object tag marks this bind; LoadYouTubeVideoInfoListener compares it by
		// identity, so video info from an earlier bind of this recycled view is ignored.
		holser.youtube.setTag(new Object());
		holser.photos.setVisibility(View.GONE);
		
		
		// youtube checking
		String content = data.content;
		// A video link is embedded in the content between the markers "frnz_youtu.be:" and
		// ":youtu.be_frnz". Example: "hi frnz_youtu.be:abc:youtu.be_frnz" yields id "abc" and
		// shown text "hi ". Everything from the start marker on is dropped from the shown text. The
		// end marker is only looked for after the start marker.
		if (content.contains("frnz_youtu.be:") && content.indexOf(":youtu.be_frnz", content.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()) >= 0)
		{
			int start = content.indexOf("frnz_youtu.be:");
			int end = content.indexOf(":youtu.be_frnz", start + "frnz_youtu.be:".length());
			
			youtubeId = content.substring(start + "frnz_youtu.be:".length(), end);
			content = content.substring(0, start);
		}
		else
		{
			youtubeId = "";
		}
		holser.content.setText(content);
		
		
		
		holser.detail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// data is the final entry captured at bind time, so the tap opens the post this
				// row was bound with.
				Intent intent = new Intent(mContext, BoardDetailActivity.class);
				intent.putExtra("interest_name", data.interest);
				
				// A shared post opens the article it shares through shareArticleId, while any
				// other type opens its own id.
				if(BoardListAdapter.BOARD_TYPE_SHARE.equals(data.articleType))
					intent.putExtra("article_id", data.shareArticleId);
				else
					intent.putExtra("article_id", data.id);
				
				// my_article is true when the signed-in user id from preferences equals the post's
				// author id.
				intent.putExtra("my_article", preference.getMyUserId().equals(data.userId));
				intent.putExtra("user_id", data.userId);
				mContext.startActivity(intent);
			}
		});
		
		// A likeFlag of "y" shows the pressed icon and makes the tap a cancel; any other value,
		// including null, shows the plain icon and makes the tap a like.
		if ("y".equals(data.likeFlag))
		{
			holser.likeBtn.setImageResource(R.drawable.myprofile_board_btn_like_press);
			
			holser.likeZone.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.itemChange(position, BOARD_LIKE_CANCEL_BTN);
				}
			});
		}
		else
		{
			holser.likeBtn.setImageResource(R.drawable.myprofile_board_btn_like);
			holser.likeZone.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.itemChange(position, BOARD_LIKE_BTN);
				}
			});
		}
		holser.likeNum.setText(data.likeCnt);
		
		// Own posts hide the share icon and count.
		if(preference.getMyUserId().equals(data.userId))
		{
			holser.shareBtn.setVisibility(View.GONE);
			holser.shareNum.setVisibility(View.GONE);
		}
		else
		{
			holser.shareBtn.setVisibility(View.VISIBLE);
			holser.shareNum.setVisibility(View.VISIBLE);
		}
		
		holser.shareZone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(mContext, "share plus", Toast.LENGTH_SHORT).show();
				listener.itemChange(position, BOARD_SHARE_BTN);
			}
		});
		holser.shareNum.setText(data.shareCnt);
		
		holser.commentZone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.itemChange(position, BOARD_COMMENT_BTN);
			}
		});
		holser.commentNum.setText(data.commentCnt);
		
		// A post already reported ("y") only shows a toast on tap; otherwise the tap is forwarded
		// with BOARD_ACCUSE_BTN.
		if ("y".equals(data.accuseFlag))
		{
			holser.accuseBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
		{
			holser.accuseBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.itemChange(position, BOARD_ACCUSE_BTN);
				}
			});
		}
		
		holser.accuseNum.setText(data.accuseCnt);
		
		// Must run after youtubeId has been set above for this same row, since setPhotos chooses
		// photos or video from it.
		setPhotos(data.files, holser);
		
		
		// The follow button is hidden on the user's own posts; for others its icon shows the
		// action a tap will take, which is unfollow when data.follow is "y".
		if(preference.getMyUserId().equals(data.userId))
		{
			holser.followingBtn.setVisibility(View.GONE);
		}
		else
		{
			holser.followingBtn.setVisibility(View.VISIBLE);
			
			if ("y".equals(data.follow))
				holser.followingBtn.setImageResource(R.drawable.feed_toggle_unfollow);
			else
				holser.followingBtn.setImageResource(R.drawable.feed_toggle_follow);
			
			holser.followingBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// data.follow is not changed here; the row picks up the new state when
					// loadPage runs after the request succeeds.
					if ("y".equals(data.follow))
					{
						new RequestUnfollowTask(mContext, String.valueOf(data.userId), new RequestUnfollowListener()).showProgress(true).execute();
					}
					else
					{
						new RequestFollowTask(mContext, String.valueOf(data.userId), new RequestFollowListener()).showProgress(true).execute();
					}
				}
			});
		}
		
		return v;
	}
	
	/**
	 * Success handler of an unfollow request: it raises UpdateFlags.boardList and reloads the page
	 * by casting the context to FeedViewActivity, so follow taps complete only when the adapter
	 * was built with that activity.
	 */
	class RequestUnfollowListener extends PostTaskListener
	{

		@Override
		public void onSuccess(Object result)
		{
			Toast.makeText(mContext, mContext.getString(R.string.unfollow_request_finish), Toast.LENGTH_SHORT).show();
			UpdateFlags.boardList = true;
			((FeedViewActivity)mContext).loadPage();
		}
	}
	
	/**
	 * Same flow as RequestUnfollowListener with the follow message, including the FeedViewActivity
	 * cast.
	 */
	class RequestFollowListener extends PostTaskListener
	{

		@Override
		public void onSuccess(Object result)
		{
			Toast.makeText(mContext, mContext.getString(R.string.follow_request_finish), Toast.LENGTH_SHORT).show();
			UpdateFlags.boardList = true;
			((FeedViewActivity)mContext).loadPage();
		}
	}
	
	
	/**
	 * Shows a photo pager when no video id was found for the row; otherwise it starts loading
	 * video info, and the pager stays hidden as getView left it.
	 */
	protected void setPhotos(String files, ViewHolder holser)
	{
		if (TextUtils.isEmpty(youtubeId))
		{
			try
			{
				// Expects a JSON array of objects with image_url and thumbnail_url, e.g.
				// [{"image_url":"a","thumbnail_url":"b"}] gives one page; malformed text, null or
				// a missing key lands in the catch and hides the pager.
				JSONArray vs = new JSONArray(files);
				Photo tmpPic;
				tmpPic = new Photo();
				
				for (int i = 0; i < vs.length(); i++)
				{
					JSONObject fo = vs.getJSONObject(i);
					
					tmpPic.url.add(fo.getString("image_url"));
					tmpPic.thumbUrl.add(fo.getString("thumbnail_url"));
				}
				
				if (tmpPic.thumbUrl.size() == 0)
				{
					holser.photos.setVisibility(View.GONE);
				}
				else
				{
					holser.photos.setVisibility(View.VISIBLE);
					// A new pager adapter is built on every bind, replacing whatever a recycled
					// row showed before.
					holser.photos.setAdapter(new BoardListPicturesAdapter(mContext, tmpPic, holser.photos));
					holser.photos.setPageMargin(2);
					// Keeps two pages on each side of the current one alive; with pages 0.8 wide,
					// part of the next photo is visible.
					holser.photos.setOffscreenPageLimit(2);
				}
			}
			catch (Exception e)
			{
				holser.photos.setVisibility(View.GONE);
			}
		}
		else
		{
			// The video info loads asynchronously and fills the views of this holder; if the row
			// is recycled before it finishes, the result is dropped.
			new LoadYouTubeVideoInfoTask(mContext, youtubeId, new LoadYouTubeVideoInfoListener(holser.youtube, holser.youtubeThumbnail, holser.youtubeTitle, holser.youtubeSource)).execute();
		}
	}
	
	
	
	/**
	 * Fills the YouTube preview views once the info task returns, making the preview visible only
	 * when both a title and a thumbnail URL are present.
	 */
	public class LoadYouTubeVideoInfoListener extends PostTaskListener
	{
		View layout;
		ImageView thumbnail;
		TextView title;
		TextView source;
		Object bindTag;
		
		public LoadYouTubeVideoInfoListener(View layout, ImageView thumbnail, TextView title, TextView source)
		{
			this.layout = layout;
			this.bindTag = layout.getTag();
			this.thumbnail = thumbnail;
			this.title = title;
			this.source = source;
		}
		
		@Override
		public void onSuccess(Object result)
		{
			// Identity check against the tag captured at construction; if a later bind replaced
			// the tag, this result belongs to another post.
			if (layout.getTag() != bindTag)
				return;
			
			JSONObject object = (JSONObject)result;
			
			String strTitle = "";
			String strThumbnail = "";
			
			// A result missing either key leaves an empty string, which skips the display below
			// and leaves the preview hidden.
			try
			{
				strTitle = object.getString("title");
				strThumbnail = object.getString("thumbnail_url");
			}
			catch (Exception e)
			{
			}
			
			if (!(TextUtils.isEmpty(strTitle) || TextUtils.isEmpty(strThumbnail)))
			{
				layout.setVisibility(View.VISIBLE);
				
				title.setText(strTitle);
				source.setText("YouTube");
				ImageLoader.getInstance().displayImage(strThumbnail, thumbnail, ((BaseApplication)mContext.getApplicationContext()).gLargeListOption);
			}
		}
	}
	
	
	
	
	
	/**
	 * Pages the photos of one post: each page loads the full image URL, while the thumbnail list
	 * drives the page count and the selected photo.
	 */
	class BoardListPicturesAdapter extends PagerAdapter
	{
		ViewPager vPager;
		/**
		 * Filled once in the constructor with pairs of thumbnail (photo_url) and full URL
		 * (photo_org_url), then handed to ProfileAlbumActivity as a JSON string.
		 */
		JSONArray arrays = new JSONArray();
		Context mContext;
		LayoutInflater mInflater;
		Photo photos;
		
		public BoardListPicturesAdapter(Context ctx, Photo photo, ViewPager vPager)
		{
			mContext = ctx;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			photos = photo;
			
			
			try{
				JSONObject jObj = null;
				// Indexes thumbUrl with the url loop counter; setPhotos adds to both lists in
				// pairs, so their sizes match.
				for (int i = 0; i < photos.url.size(); i++)
				{
					jObj = new JSONObject();
					jObj.put("photo_url", photos.thumbUrl.get(i));
					jObj.put("photo_org_url", photos.url.get(i));
					arrays.put(jObj);
				}
			}catch(Exception e) {}
		}
		
		@Override
		public int getCount() {
			return photos.thumbUrl.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
		
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View v = mInflater.inflate(R.layout.board_list_picturespage, null);
			ImageView picture = (ImageView)v.findViewById(R.id.boardlist_pictures_item);
			picture.setBackgroundColor(mContext.getResources().getColor(R.color.list_background));
			
			picture.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ProfileAlbumActivity.class);
					intent.putExtra(ProfileAlbumActivity.ALBUM_URL_LIST, arrays.toString());
					// The album screen gets the thumbnail URL of the tapped page to pick its
					// starting photo; the cast below requires the context to be an Activity.
					intent.putExtra("select_photo", photos.thumbUrl.get(position));
					
					((Activity)mContext).startActivity(intent);
				}
			});
			
			picture.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(photos.url.get(position),
					picture, ((BaseApplication)mContext.getApplicationContext()).gLargeListOption);
			container.addView(v);
			
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem returns the page view itself, so isViewFromObject compares by
			// identity and the object can be removed directly.
			container.removeView((View)object);
		}
		
		
		
		
		
		@Override
		public float getPageWidth(int position) {
			// A single photo fills the pager width; with two or more, each page takes 80% of it so
			// the next one peeks in.
			return (getCount() == 1) ? super.getPageWidth(position) : 0.8f;
		}
	}
	
	/**
	 * Configures the process-wide ImageLoader and runs on every adapter construction.
	 */
	public void setImageLoaderInfo()
	{
		// NORM_PRIORITY - 2 is priority 3 on the 1 to 10 scale; 50 * 1024 * 1024 gives a
		// 52,428,800-byte disk cache; LIFO loads the most recently requested images first, which
		// favors rows just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		ImageLoader.getInstance().init(config);
		
		// Resets the view before each load, caches on disk, scales to the exact target size and
		// decodes as RGB_565, which takes 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)	// 파일로 캐쉬
		  .imageScaleType(ImageScaleType.EXACTLY)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())	// 이미지를 표시 방법을 지정.
		.build();
		

	}
}
