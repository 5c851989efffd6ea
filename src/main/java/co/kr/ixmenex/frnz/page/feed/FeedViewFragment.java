/*
 * Shows one tab of a newsfeed as a paged, swipe-refreshable article list, with the tab position
 * choosing a search radius. onCreate turns the position into a distance string, and onCreateView
 * builds the views, checks location state and starts the first load. loadPage blocks radius tabs
 * while location use or GPS is off, then runs one reused NewsfeedListTask that fills the list
 * shared with the adapter. WrittenArticleListListener then shows the list, the empty view or the
 * location-off view. Location flows get a fix, store it in preferences, push it to the server and
 * reload, and any failure to get a fix goes through mHandler.
 */
package co.kr.ixmenex.frnz.page.feed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.custom.ScrollUpDownListener;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.BoardInterestTask;
import co.kr.ixmenex.frnz.tasks.NewsfeedListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdateUseLocationInfoTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.LocationFactory;
import co.kr.ixmenex.frnz.util.LocationResult;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class FeedViewFragment extends Fragment {
    /**
     * Bundle key under which mContent is read back from the saved instance state in onCreate.
     */
    private static final String KEY_CONTENT = "FeedViewFragment:Content";

    private ListView boardLayout;
    private FeedBoardListAdapter boardAdapter;
    /**
     * Items per page; loadPage multiplies it by the current page count to reload every page
     * fetched so far in one request.
     */
    private final int PAGE_LIMIT = 20;
    /**
     * Shared with the adapter and with NewsfeedListTask, which fills it; the result listener
     * clears it when a load comes back empty or fails.
     */
    private ArrayList<BoardListData> list = new ArrayList<BoardListData>();

    private AddingScrollListener scroller;
    /**
     * "" marks the following tab and MainTabActivity.DISTANCE_MAX marks the all-public tab; any
     * other value is a numeric radius that needs location.
     */
    private String distance;
    private TextView emptyMsg;


    private View mEmptyView;
    private View prohibitLocationView;
    private String mContent = "???";
    private String tabTitle;
    public static final int SORT_INTEREST = 0;
    public static final int SORT_LIKE = 1;
    public static final int SORT_FRIEND = 2;
    /**
     * Read from preferences in onCreateView; loadPage and LoadNextPager branch on it when picking
     * a sort key.
     */
    private int currentSortType;
    private SwipeRefreshLayout mRefreshLayout;
    private static final int SETTING_GPS_REQUEST_CODE = 1010;

    public static FeedViewFragment newInstance(String content) {
        FeedViewFragment fragment = new FeedViewFragment();
        return fragment;
    }


    BoardInterestTask interestLoadTask;
    RelativeLayout layout;
    Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores mContent only when a previous instance saved it; otherwise it keeps its
        // default.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        if (getArguments().getInt("position") == 0) {    // 등록 intrest article
            distance = "";

        } else if (getArguments().getInt("position") != FeedViewActivity.MAX_INDICATOR - 1) {    // 거리 radar article list
            // Middle tabs get a radius of 5 × 10^(position − 1), with the int cast applied to the
            // power before multiplying. Position 1 gives 1 × 5 = 5, position 2 gives 10 × 5 = 50
            // and position 3 gives 100 × 5 = 500.
            distance = Integer.toString((int) Math.pow(10, getArguments().getInt("position") - 1) * 5);
        } else {    // 전체공개 article list
            // The last tab uses DISTANCE_MAX as its radius, and the rest of the class treats this
            // value and "" as the tabs that load without a location check.
            distance = MainTabActivity.DISTANCE_MAX;
        }
    }

    /**
     * Builds a new fragment carrying the tab title and position; onCreate and onCreateView read
     * "position" from these arguments, so an instance needs them before it is attached.
     */
    public FeedViewFragment create(String tabTitle, int position) {
        FeedViewFragment fragment = new FeedViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabTitle", tabTitle);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    LocationManager mLocationMgr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(R.layout.feed_view_fragment, null);

        ((FeedViewActivity) FeedViewActivity.context).setTagList(getArguments().getInt("position"), getTag());
        // The activity has just recorded this fragment's tag under its position, and the shared
        // all-article update flag is cleared as the view is built.
        UpdateFlags.allArticleList = false;

        preference = new PreferencesManager(getActivity());
        currentSortType = preference.getNewsfeedSort();
        mLocationMgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView) layout.findViewById(R.id.empty_text);
        // The following tab gets its own empty text; the radius and all-public tabs share the
        // no-articles text.
        if ("".equals(distance)) {
            emptyMsg.setText(R.string.empty_follow);
        } else {
            emptyMsg.setText(R.string.none_written_article);
        }
        ((TextView) layout.findViewById(R.id.empty_retry)).setVisibility(View.GONE);
        ((TextView) layout.findViewById(R.id.empty_retry)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FeedViewActivity) getActivity()).reloadAll();
            }
        });
        // Tapping the empty view or its retry text asks the activity to reload every tab, not just
        // this one.
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FeedViewActivity) getActivity()).reloadAll();
            }
        });

        prohibitLocationView = layout.findViewById(R.id.find_prohibit_location_view);

        ((ImageView) layout.findViewById(R.id.find_prohibit_location_on)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With GPS off the user is sent to system location settings and the outcome is
                // handled in onActivityResult; with GPS on, location use is switched on directly.
                if (!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    enableLocationSettings();
                } else {
                    setUseLocationInfo();
                }
            }
        });
        // makeList must run before checkGPS and loadPage, because both can reach loadPage, which
        // uses the scroller, the adapter and the refresh layout set up there.
        makeList();


        checkGPS();


        loadPage();


        return layout;
    }


    @SuppressLint("NewApi")
    private void makeList() {
        // Wires the list, the paging scroll listener and the swipe refresh; LoadNextPager is
        // called by the scroller when the user nears the end of the list.
        boardLayout = (ListView) layout.findViewById(R.id.listview);
        mRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.loading_color);

        scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
        scroller.setScrollRepeatListener(new ScrollRepeatListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses only during a fling on devices older than Honeycomb, and
                // any other scroll state resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        ImageLoader.getInstance().pause();
                    }
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll() {

            }
        });
        // Paging starts at page 1, and the scroller is told that the list has a header row.
        scroller.setCurrentPage(1);
        scroller.setHasHeader();
        boardAdapter = new FeedBoardListAdapter(getActivity(), list, getActivity(), boardLayout);
        boardLayout.setAdapter(boardAdapter);
        boardLayout.setOnScrollListener(scroller);

        // A swipe refresh goes through reload, which resets paging to page 1 before loading.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    private void checkGPS() {

        // Radius tabs cannot work with location use set to "n" or with GPS off, so they show the
        // location-off view and stop here.
        if (preference.getUseLocationInfo().equals("n") || mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
            if (MainTabActivity.DISTANCE_MAX.equals(distance) || "".equals(distance)) {

            } else {
                displayLocation();
                return;
            }
        }

        // The all-public and following tabs refresh the stored location unless location use is
        // "n", even though they do not filter by it.
        if (MainTabActivity.DISTANCE_MAX.equals(distance) || "".equals(distance)) {
            if (!preference.getUseLocationInfo().equals("n")) {
                updateLocation();
            }
        } else {
            // A radius tab gets here only when location use is not "n" and GPS was on; with "y" it
            // fetches a fresh location, which reloads the list once it has been sent to the
            // server.
            if (preference.getUseLocationInfo().equals("y")) {
                if (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    updateLocation();
                } else {
                    makeGpsDialog();
                }
            }
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records which tab is on screen, and onResume compares against it so that only the
        // visible tab reloads.
        if (isVisibleToUser) {
            ((FeedViewActivity) getActivity()).setVisiblePageTag(getTag());
        }
    }


    PreferencesManager preference;


    private void updateLocation() {
        // The progress dialog shown here is closed by onSuccess or, on failure, by mHandler.
        DialogView.progressDialogShow(getActivity());
        // If getLocation returns false, no callback is expected, so the stored location is still
        // sent, and that task reloads the list when it is done. onFail closes the progress dialog
        // through mHandler, which reports that the location could not be found.
        boolean isLocationOk = new LocationFactory(getActivity()).getLocation
                (new LocationResult() {

                    @Override
                    public void onSuccess(final double latitude,
                                          final double longitude) {
                        DialogView.progressDialogClose();
                        // Coordinates are stored as strings, and loadPage treats "0" in either one
                        // as having no stored location yet.
                        preference.setMYLatitude(String.valueOf(latitude));
                        preference
                                .setMYLongitude(String.valueOf(longitude));
                        // Pushes the new location to the server; the task reloads the list whether
                        // the update succeeds or fails.
                        new UpdateMyLocationTask(getActivity()).showProgress(true).execute();
                    }

                    @Override
                    public void onFail() {
                        mHandler.sendEmptyMessage(0);
                    }
                });
        // no location available: send the stored location to the server anyway
        if (!isLocationOk) {
            new UpdateMyLocationTask(getActivity()).showProgress(true).execute();
        }


    }


    private void setUseLocationInfo() {
        // Unlike updateLocation, a failed fix here changes nothing: only the failure dialog is
        // shown, and location use stays as it was.
        DialogView.progressDialogShow(getActivity());

        ((FeedViewActivity) getActivity()).trackExternalEvent(R.string.screen_people, R.string.screen_people, R.string.find_location_on);

        new LocationFactory(getActivity()).getLocation
                (new LocationResult() {

                    @Override
                    public void onSuccess(final double latitude,
                                          final double longitude) {
                        DialogView.progressDialogClose();
                        preference.setMYLatitude(String.valueOf(latitude));
                        preference
                                .setMYLongitude(String.valueOf(longitude));
                        // The "y" setting is saved locally before the server call; the listener
                        // reloads all tabs once the server accepts it.
                        preference.setUseLocationInfo("y");
                        new UpdateUseLocationInfoTask(getActivity(), "y", new UpdateUseLocationInfoListener()).execute();

                    }

                    @Override
                    public void onFail() {
                        mHandler.sendEmptyMessage(0);
                    }
                });
    }

    private void enableLocationSettings() {
        // Opens the system location source settings under SETTING_GPS_REQUEST_CODE so the return
        // can be recognised in onActivityResult.
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((FeedViewActivity) getActivity()).startActivityForResult(settingsIntent, SETTING_GPS_REQUEST_CODE);
    }

    private void makeGpsDialog() {
        // Asks the user to use GPS: confirm leads to settings or turns location use on, and cancel
        // turns location use off.
        mDialog = DialogView.twoLineTwoButtonDialog(getActivity(), getActivity().getResources().getString(R.string.use_gps_text_new), getActivity().getResources().getString(R.string.use_gps_text2), getActivity().getResources().getString(R.string.confirm),
                getActivity().getString(R.string.cancel), new UseGPSEnableClickListener(), new NotUseGPSEnableClickListener());
        mDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After coming back from location settings, GPS now on turns location use on; still off
        // shows the GPS dialog again.
        switch (requestCode) {
            case SETTING_GPS_REQUEST_CODE:
                if (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    setUseLocationInfo();
                } else {
                    makeGpsDialog();
                }
                break;
        }
    }


    /**
     * Sends the user's location to the server, then reloads the feed so radius tabs use the new
     * position.
     */
    private class UpdateMyLocationTask extends BaseAsyncTask<Map<String, String>> {

        public UpdateMyLocationTask(Context context) {
            super(context);
        }

        @Override
        public Map<String, String> call() throws Exception {
            GeneralApi http = new GeneralApi(context);

            Map<String, String> result = http.updateUserLocation();
            // A result_code other than success becomes a BaseException carrying the server's
            // message, which sends the task to onException.
            if (!result.get("result_code")
                    .equals(RequestResult.SUCCESS))
                throw new BaseException(result.get("message"));

            return result;
        }

        @Override
        protected void onSuccess(Map<String, String> t) throws Exception {
            super.onSuccess(t);
            // Reloads on success and on failure alike, so the list is refreshed even when the
            // server rejects the update.
            loadPage();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            loadPage();
        }
    }


    /**
     * The list, empty and location-off views are mutually exclusive: each display method makes
     * exactly one of them visible.
     */
    private void displayEmpty() {
        boardLayout.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        prohibitLocationView.setVisibility(View.INVISIBLE);
    }

    private void displayList() {
        boardLayout.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        prohibitLocationView.setVisibility(View.INVISIBLE);
    }

    private void displayLocation() {
        boardLayout.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        prohibitLocationView.setVisibility(View.VISIBLE);
    }


    /**
     * Reloads the tab from page 1 up to the current page. Radius tabs may show the location-off
     * view, prompt for GPS or fetch a location first instead of loading.
     */
    public void loadPage() {


        String sortType;
        if (currentSortType == SORT_INTEREST) {
            sortType = NewsfeedListTask.FEED_SORT_DATE;
        } else {
            sortType = NewsfeedListTask.FEED_SORT_LIKE;
        }
        sortType = NewsfeedListTask.FEED_SORT_DATE;

        // Repeats the gate from checkGPS so that later reloads also block radius tabs while
        // location is unavailable.
        if (preference.getUseLocationInfo().equals("n") || mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
            if (MainTabActivity.DISTANCE_MAX.equals(distance) == false && "".equals(distance) == false) { // 전체공개, 팔로잉 이 아닐때!

                displayLocation();
                return;
            }
        }


        if (MainTabActivity.DISTANCE_MAX.equals(distance) || "".equals(distance)) {  // 전체공개, 팔로잉
            // no work
        } else if (preference.getUseLocationInfo().equals("y")) {
            if (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A stored coordinate of "0" means no fix yet, so a location is fetched and that
                // task reloads the list afterwards.
                if (preference.getMYLatitude().equals("0") || preference.getMYLongitude().equals("0")) {
                    updateLocation();
                    return;
                }
            } else {
                makeGpsDialog();
                return;
            }

        } else {
            // Location use is neither "y" nor "n" here, so a location fetch starts and the load
            // below still runs straight away.
            updateLocation();
        }

        // One task instance is kept per fragment; later calls only refresh the interest id, so a
        // newly selected interest applies on reload.
        if (loadTask == null) {
            loadTask = new NewsfeedListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId(), sortType, distance, FeedViewActivity.interestId);

        } else
            // 관심사 새로 추가 시 리프레쉬

            loadTask.setInterestId(FeedViewActivity.interestId);

        // Reloads everything shown so far in one request: with 3 pages loaded, setPageLimit(1, 3 ×
        // 20) asks for 60 items from page 1.
        scroller.resetBeforeLastIndex();
        loadTask.setPageLimit(1, scroller.getCurrentPage() * PAGE_LIMIT);
        // The progress dialog is skipped while the swipe spinner is showing, so only one loading
        // indicator appears.
        loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
    }

    NewsfeedListTask loadTask;


    /**
     * Next-page callback for AddingScrollListener: it advances the page counter and fetches just
     * that page.
     */
    class LoadNextPager implements AddingScrollAddListener {


        @Override
        public void add() {

            /**
             * API Call
             */

            scroller.setCurrentPage(scroller.getCurrentPage() + 1);
            String sortType;
            if (currentSortType == SORT_INTEREST) {
                sortType = NewsfeedListTask.FEED_SORT_DATE;
            } else {
                sortType = NewsfeedListTask.FEED_SORT_LIKE;
            }
            sortType = NewsfeedListTask.FEED_SORT_DATE;

            if (loadTask == null) {
                loadTask = new NewsfeedListTask(getActivity(), new WrittenArticleListListener(),
                        list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId(), sortType, distance, FeedViewActivity.interestId);

            } else
                loadTask.setInterestId(FeedViewActivity.interestId);
            Log.e("feeddebug2", ">>>>>>>>>>>> feed scroll = " + scroller.getCurrentPage() + " / " + scroller.getPageLimit());
            // Unlike loadPage, this asks for the single new page with the scroller's own page
            // size, and no progress dialog is shown.
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }
    }

    /**
     * Confirm button of the GPS dialog: closes it, then opens settings if GPS is still off or
     * turns location use on if it is on.
     */
    class UseGPSEnableClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            DialogView.closeDialog(mDialog);
            if (!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                enableLocationSettings();
            } else {
                setUseLocationInfo();
            }
        }
    }

    /**
     * Cancel button of the GPS dialog: turns location use off locally and on the server.
     */
    class NotUseGPSEnableClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DialogView.closeDialog(mDialog);

            ((FeedViewActivity) getActivity()).trackExternalEvent(R.string.screen_people, R.string.screen_people, R.string.find_location_off);

            preference.setUseLocationInfo("n");
            new UpdateUseLocationInfoTask(getActivity(), "n", new UpdateUseLocationInfoListener()).execute();

            // With location use now "n", this reload shows the location-off view on radius tabs
            // and loads the following and all-public tabs normally.
            loadPage();
        }
    }

    /**
     * After the server stores the location setting, every tab is reloaded because each tab's
     * gating depends on it.
     */
    class UpdateUseLocationInfoListener extends PostTaskListener {

        @Override
        public void onSuccess(Object obj) {
            ((FeedViewActivity) getActivity()).reloadAll();
        }
    }


    /**
     * Handles NewsfeedListTask results by choosing between the list and the empty view and
     * stopping the swipe spinner.
     */
    class WrittenArticleListListener extends PostTaskListener {

        @Override
        public void onSuccess(Object obj) {
            // An empty result resets paging to page 1 and clears the list, so the next scroll or
            // reload starts from the beginning.
            if (list.size() > 0) {
                displayList();
            } else {
                if ("".equals(distance)) {
                    emptyMsg.setText(R.string.empty_follow);
                } else {
                    emptyMsg.setText(R.string.none_written_article);
                }
                ((TextView) layout.findViewById(R.id.empty_retry)).setVisibility(View.GONE);
                scroller.setCurrentPage(1);
                list.clear();
                displayEmpty();
            }
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onException(Object obj) {
            // Only a failure whose message equals the temporary connection error text shows that
            // text with the retry button; any other failure shows the tab's normal empty text.
            if (getActivity().getResources().getString(R.string.temp_connection_err).equals((String) obj)) {
                emptyMsg.setText(R.string.temp_connection_err);
                ((TextView) layout.findViewById(R.id.empty_retry)).setVisibility(View.VISIBLE);
            } else {
                if ("".equals(distance)) {
                    emptyMsg.setText(R.string.empty_follow);
                } else {
                    emptyMsg.setText(R.string.none_written_article);
                }

                ((TextView) layout.findViewById(R.id.empty_retry)).setVisibility(View.GONE);
            }
            // Any failure empties the list and resets paging, so a retry reloads from page 1.
            scroller.setCurrentPage(1);
            list.clear();
            mRefreshLayout.setRefreshing(false);
            displayEmpty();
        }
    }


    /**
     * Scrolls the list back to its first row.
     */
    public void moveToTop() {
        boardLayout.setSelection(0);
    }

    /**
     * Resets paging first, so loadPage fetches only the first 20 items instead of every page
     * loaded so far.
     */
    public void reload() {
        scroller.setCurrentPage(1);
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FeedViewActivity) getActivity()).trackExternalEvent(R.string.screen_interests, R.string.screen_interests, R.string.interest_all_article);

        // Reloads only when the user article flag is set and this fragment is the tab on screen;
        // clearing the flag stops other tabs from reloading as well.
        if (UpdateFlags.userArticleList && ((FeedViewActivity) getActivity()).getVisiblePageTag() == getTag()) {
            UpdateFlags.userArticleList = false;
            loadPage();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class ScrollChangeListener implements ScrollUpDownListener {

        @Override
        public void onUp() {

            boardLayout.getFirstVisiblePosition();
        }

        @Override
        public void onDown() {

            boardLayout.getFirstVisiblePosition();
        }

    }

    /**
     * Receives location failures from the LocationResult callbacks: it closes the progress dialog
     * and shows a one-button dialog saying the location could not be found.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DialogView.progressDialogClose();
            mDialog = DialogView.oneButtonDialogShow(getActivity(),
                    getActivity().getResources().getString(R.string.cannot_get_location),
                    getActivity().getResources().getString(R.string.confirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogView.closeDialog(mDialog);
                        }
                    });
            mDialog.show();
        }

    };


}
