/*
 * Shows the notice list fetched through ListApi, with pull-to-refresh and an empty view that
 * retries when tapped. onCreateView registers this fragment's tag with NotiCenterActivity and
 * clears the stored new-notice flag. It then builds the list and starts the first load, and
 * onResume reloads only if that flag has been set again since. NoticeListTask refills noticeList,
 * the same list object the adapter draws from. Tapping a row starts ReadNoticeTask, whose listener
 * marks the matching entry read, and at once opens NoticeDetailActivity with the row's title, date
 * and content.
 */
package co.kr.ixmenex.frnz.page.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.NoticeData;
import co.kr.ixmenex.frnz.data.NoticeListData;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.ReadNoticeTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NoticeFragment extends Fragment
{

	/**
	 * onCreate copies the string saved under this key into mContent when a saved state holds it;
	 * otherwise mContent keeps its default.
	 */
	private static final String KEY_CONTENT = "NewsFragment:Content";

	public static final String NEWS_TYPE_NEW_ARTICLE = "0";
	public static final String NEWS_TYPE_LIKE = "1";
	public static final String NEWS_TYPE_COMMENT = "2";
	public static final String NEWS_TYPE_COMMENT_OF_COMMENT = "3";
	public static final String NEWS_TYPE_REQUEST = "4";
	public static final String NEWS_TYPE_VISIT = "5";

	private AddingScrollListener scroller;
	private View mEmptyView;
	private TextView emptyMsg;
	private SwipeRefreshLayout mRefreshLayout;
	private NoticeListAdapter boardAdapter;
	private ListView boardLayout;
	/**
	 * The adapter is built on this same list object, so every change made here must be followed by
	 * notifyDataSetChanged before the ListView shows it.
	 */
	ArrayList<NoticeData> noticeList = new ArrayList<NoticeData>();
	public static Context context;
	Dialog mDialog;
	RelativeLayout layout;
	PreferencesManager preference;
	private String mContent = "???";

	public static NewsFragment newInstance( String content )
	{
		NewsFragment fragment = new NewsFragment();

		return fragment;
	}

	/**
	 * onCreateView reads the "position" argument set here, so a NoticeFragment created without
	 * these arguments fails when its view is built.
	 */
	public NoticeFragment create( int position )
	{
		NoticeFragment fragment = new NoticeFragment();
		Bundle args = new Bundle();
		args.putInt( "position", position );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( (savedInstanceState != null) && savedInstanceState.containsKey( KEY_CONTENT ) )
		{
			mContent = savedInstanceState.getString( KEY_CONTENT );
		}

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{

		layout = (RelativeLayout)inflater.inflate( R.layout.news_fragment, null );
		((NotiCenterActivity)NotiCenterActivity.context).setTagList( getArguments().getInt( "position" ), getTag() );
		preference = new PreferencesManager( getActivity() );
		// Clearing the flag here lets onResume tell whether a new notice arrived after this view
		// was built.
		preference.setExistNewNoti( false );
		mEmptyView = (View)layout.findViewById( R.id.newsfeed_empty_view );
		emptyMsg = (TextView)layout.findViewById( R.id.simple_empty_text );
		emptyMsg.setText( R.string.empty_noticenter );
		mEmptyView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				reload();
			}
		} );
		// makeList must run before loadPage, because loadPage reads mRefreshLayout, which makeList
		// assigns.
		makeList();
		loadPage();

		return layout;
	}

	public void onResume()
	{
		super.onResume();
		// Reloads on resume only when the new-notice flag was set again after onCreateView cleared
		// it.
		if( preference.getExistNewNoti() == true )
			reload();
	}

	private void makeList()
	{
		boardLayout = (ListView)layout.findViewById( R.id.listview );

		mRefreshLayout = (SwipeRefreshLayout)layout.findViewById( R.id.refresh_layout );
		mRefreshLayout.setColorSchemeResources( R.color.loading_color );
		scroller = new AddingScrollListener( getActivity(), new LoadNextPager() );
		scroller.setScrollRepeatListener( new ScrollRepeatListener()
		{
			@Override
			public void onScroll()
			{
			}

			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState )
			{
				// pause image loading while flinging on pre-Honeycomb devices
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING )
				{
					if( !Utils.hasHoneycomb() )
					{
						ImageLoader.getInstance().pause();
					}
				}
				else
				{
					ImageLoader.getInstance().resume();
				}
			}
		} );

		// Paging starts at page 1; reload resets the scroller to this same page before fetching
		// again.
		scroller.setCurrentPage( 1 );
		scroller.setHasHeader();

		boardAdapter = new NoticeListAdapter( getActivity(), noticeList, preference );
		boardLayout.setAdapter( boardAdapter );
		boardLayout.setOnScrollListener( scroller );

		mRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				reload();
			}
		} );

		boardLayout.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> adapterView, final View view, int position, long l )
			{

				((NotiCenterActivity)getActivity()).trackExternalEvent( R.string.screen_interests, R.string.screen_interests, R.string.track_interests_my_move );

				NoticeData item = (NoticeData)adapterView.getAdapter().getItem( position );

				// The read request runs alongside the detail screen, which opens without waiting
				// for it; ReadNoticeListener updates the row when the task succeeds.
				new ReadNoticeTask( getActivity(), item.nid, new ReadNoticeListener() ).showProgress( true ).execute();

				Intent i = new Intent( getActivity(), NoticeDetailActivity.class );
				i.putExtra( "title", item.title );
				i.putExtra( "date", item.lastDate );
				i.putExtra( "content", item.contents );
				startActivity( i );
			}
		} );

	}

	public void reload()
	{
		scroller.setCurrentPage( 1 );
		loadPage();
	}

	public void loadPage()
	{
		// The task's progress display is shown only when the load was not started by a pull
		// gesture, since the refresh spinner is already visible in that case.
		new NoticeListTask( getActivity() ).showProgress( !mRefreshLayout.isRefreshing() ).execute();
	}

	class LoadNextPager implements AddingScrollAddListener
	{
		@Override
		public void add()
		{

		}
	}

	private class NoticeListTask extends BaseAsyncTask<NoticeListData>
	{
		public NoticeListTask( Context context )
		{
			super( context );
		}

		@Override
		public NoticeListData call() throws Exception
		{
			ListApi api = new ListApi( context );
			NoticeListData result = api.getNoticeList();

			// A non-success result code becomes a BaseException carrying the server message, so
			// onException shows that message instead of the generic connection error.
			if( result.resultCode.equals( RequestResult.SUCCESS ) == false )
			{
				throw new BaseException( result.message );
			}
			return result;
		}

		@Override
		protected void onSuccess( NoticeListData t ) throws Exception
		{
			super.onSuccess( t );

			// The list is replaced rather than appended to, so a reload never leaves stale rows;
			// an empty result switches to the empty view.
			noticeList.clear();

			for( int i = 0; i < t.data.size(); i++ )
				noticeList.add( t.data.get( i ) );

			if( noticeList.size() == 0 )
			{
				mEmptyView.setVisibility( View.VISIBLE );
				boardLayout.setVisibility( View.GONE );
			}
			else
			{
				// refreshReadList runs before notifyDataSetChanged so the redraw already uses the
				// adapter's updated read state.
				boardAdapter.refreshReadList();
				mEmptyView.setVisibility( View.GONE );
				boardLayout.setVisibility( View.VISIBLE );
				boardAdapter.notifyDataSetChanged();
			}

			// Both onSuccess and onException stop the pull-to-refresh spinner, so it never stays
			// spinning after a load.
			mRefreshLayout.setRefreshing( false );

		}

		@Override
		protected void onException( Exception e ) throws RuntimeException
		{
			super.onException( e );

			String message;
			// Only a BaseException shows its own message; any other failure, such as a network
			// error, shows the temp_connection_err string.
			if( e instanceof BaseException )
			{
				message = e.getMessage();
			}
			else
			{
				message = context.getString( R.string.temp_connection_err );
			}

			mDialog = DialogView.oneButtonDialogShow( context, message, context.getString( R.string.confirm ), new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					DialogView.closeDialog( mDialog );
				}
			} );
			mDialog.show();

			mRefreshLayout.setRefreshing( false );
		}
	}

	class ReadNoticeListener extends PostTaskListener
	{
		/**
		 * The result's string form is taken as a notice id; only the first entry with that nid is
		 * set to readFlag "y", and the list is redrawn even when nothing matched.
		 */
		public void onSuccess( Object obj )
		{
			String index = obj.toString();
			for( NoticeData data : noticeList )
			{
				if( data.nid.equals( index ) )
				{
					data.readFlag = "y";
					break;
				}
			}
			boardAdapter.notifyDataSetChanged();
		}
	}

}
