/*
 * Binds a list of board posts into rows and holds code for a search-header row: a search box plus
 * a rotating header of ten trending interest tags. getView fills each post row from its
 * BoardListData through the inherited ViewHolder. Row buttons go to itemChange, which starts like
 * or like-cancel tasks, bumps the local share count, or opens the detail and report screens. Like,
 * like-cancel and delete tasks reload the host page when the context is a FeedViewActivity or
 * MeViewActivity. The search header casts mContext to FeedViewActivity and loads tags with
 * LoadIssueTagsTask; once loaded, slideTagHandler cycles them every 2500 ms until typing or
 * opening the search stops it.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ExtendedEditText;
import co.kr.ixmenex.frnz.custom.ExtendedEditText.OnBackPressListener;
import co.kr.ixmenex.frnz.custom.ExtendedEditText.OnSearchKeyListener;
import co.kr.ixmenex.frnz.custom.PullToRefreshListView;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.feed.FeedViewActivity;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardAccuseDialogActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardDetailActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardListAdapter;
import co.kr.ixmenex.frnz.page.more.interest.BoardModifyActivity;
import co.kr.ixmenex.frnz.tasks.BoardLikeCancelTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeTask;
import co.kr.ixmenex.frnz.tasks.LoadIssueTagsTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * From BoardListAdapter it uses inflater, list, mContext, preference, setPhotos, youtubeId,
 * PROFILE_BOARD_ACCUSE_CODE and the ViewHolder. The adapter is also the click listener for the ten
 * issue-list items wired in buildIssueTagList.
 */
public class InterestBoardListAdapter extends BoardListAdapter implements OnClickListener{
	
	//검색필드 
	private PullToRefreshListView listview;
	/**
	 * Search header views, assigned only when a TYPE_SEARCH row is inflated; the search listeners
	 * below assume setSearchField and setRankField have already run.
	 */
	private FrameLayout searchField;
	private ExtendedEditText searchEdit;
	private InputMethodManager imm;
	private TextSwitcher issueHeadRank;
	private TextSwitcher issueHeadItem;
	private View issueHead;
	private View issueList;
	/**
	 * Delay in milliseconds between tag rotations; each handler message schedules the next one
	 * with this delay.
	 */
	private final int TAG_SLIDE_TIMER = 2500;
	/**
	 * Index 0 to 9 of the tag shown in the header; slideTagHandler advances it and a successful
	 * tag load resets it to 0.
	 */
	private int issueHeadIndex = 0;
	/**
	 * Holds whichever dialog is open; nested dialogs reuse this field, so a button closes the
	 * dialog stored here at click time.
	 */
	Dialog mDialog;
	
	/**
	 * getViewTypeCount reports two types so the list keeps separate recycling pools;
	 * getItemViewType below reports TYPE_BOARD for every position.
	 */
	private static final int TYPE_SEARCH = 0;
	private static final int TYPE_BOARD = 1;		
	private static final int TYPE_MAX_COUNT = TYPE_BOARD + 1;	
	
	//해시태그 관심사
	ArrayList<String> hashtagInterestId = new ArrayList<String>();
	/**
	 * Parallel lists filled in the same order by LoadIssueTagsListener, so index i of each list
	 * describes the same tag; the name list drives the header and the issue list.
	 */
	ArrayList<String> hashtagInterestName = new ArrayList<String>();
	ArrayList<String> hashtagIsCommercial = new ArrayList<String>();
	ArrayList<String> hashtagCommercialType = new ArrayList<String>();
	/**
	 * Becomes true once a tag load succeeds while the keyword is empty; every restart of the
	 * rotation checks it first.
	 */
	boolean issueTagsLoaded = false;
	
	/**
	 * Committed search text, where empty means no search is active; the editor's live text can
	 * differ until the search key or a tag pick commits it.
	 */
	private String keyword = "";
	
	/**
	 * parent is the activity handed to the like tasks and used for startActivityForResult when
	 * reporting.
	 */
	Context context;
	Activity parent;

	/**
	 * This form leaves listview null; the issue-list touch handler in setRankField calls it, so a
	 * search row needs the four-argument constructor.
	 */
	public InterestBoardListAdapter(Context context, ArrayList< BoardListData > list, Activity parent) {
		super(context, list, null);
		this.context = context;
		this.parent = parent;
	}
	
	/**
	 * Use this form when the search header can be shown, since the issue list uses listview to
	 * control touch interception.
	 */
	public InterestBoardListAdapter(Context context, ArrayList< BoardListData > list, Activity parent,PullToRefreshListView listview) {
		super(context, list, null);
		this.context = context;
		this.parent = parent;
		this.listview = listview;
	}
	
	@Override
	public int getViewTypeCount() {
	    return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position maps to a post row, so getView takes the board path for each item and
		// reads list.get(position) for it.
		return TYPE_BOARD;
	}
	
	/**
	 * Builds one post row. A recycled convertView is reused with its cached ViewHolder, so every
	 * text, image and listener is set again on each call because the row may have shown another
	 * post.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

	    int type = getItemViewType(position);
	    // A search row is inflated once and returned before any post binding; a recycled search
	    // row is returned untouched.
	    if (v == null) {
	        switch (type) {
	            case TYPE_SEARCH:
	            	v = inflater.inflate(R.layout.feed_search_field, null);
                    setSearchField(v);
                    setRankField(v);
                    return v;
	            case TYPE_BOARD:
	            	v = inflater.inflate(R.layout.board_list_item, null);
	            	break;
	        }
	    }else{
	    	if(type == TYPE_SEARCH){
	    		return v;
	    	}
	    }

		// The divider is hidden only under the last post, e.g. with 5 posts position 4 hides it;
		// it is set visible otherwise because a recycled row may have hidden it.
		if(position == list.size() - 1){
			v.findViewById(R.id.board_list_underline).setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.board_list_underline).setVisibility(View.VISIBLE);
		}
		
		//IF VIEW HOLDER AVAIABLE USE, OTHERWISE CREATE NEW VIEW HOLDER
		BoardListAdapter.ViewHolder holder = (BoardListAdapter.ViewHolder) v.getTag(R.id.id_holder);
		// The holder is created once per inflated row and cached in the view tag keyed by
		// R.id.id_holder.
		if (holder == null) {
			holder = new BoardListAdapter.ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		final BoardListData data = list.get(position);
		
		ImageLoader.getInstance().displayImage(data.profilePic, holder.profilePic, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
		holder.nickname.setText(data.nickname);
		// Country is a region code turned into a display name in the device locale; when it is
		// null the recycled view's text is cleared.
		if(data.country != null){
			Locale locale = new Locale("", data.country);
			String countryName = locale.getDisplayCountry();
			holder.location.setText(countryName);
		} else {
			holder.location.setText("");
		}
		holder.date.setText(data.time);
		// Reset before binding so a recycled row does not keep the video or photo state of the
		// post it showed before.
		holder.youtube.setVisibility(View.GONE);
		holder.youtube.setTag(new Object());
		holder.photos.setVisibility(View.GONE);
		
		
		String body = data.content;
		
		// Takes the video id between the start marker and the first end marker after it, then cuts
		// the body at the start marker. Example: 'hello frnz_youtu.be:abc123:youtu.be_frnz more'
		// gives youtubeId 'abc123' and body 'hello ', so text after the end marker is dropped too.
		// Without both markers in that order, the id is empty and the body stays whole.
		if(body.contains("frnz_youtu.be:") && body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()) >= 0){
			youtubeId = body.substring(body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length(), body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()));
			body = body.substring(0, body.indexOf("frnz_youtu.be:"));
		}else{
			youtubeId = "";
		}
		
		// The body passed here already has the video marker text removed.
		holder.content.gatherLinksForText(body);
		
		// Opens the detail screen; the interest name falls back to the author's nickname when the
		// post has none, and my_article is true when the signed-in user wrote the post.
		holder.detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, BoardDetailActivity.class);
				if(TextUtils.isEmpty(data.interest)){
					i.putExtra("interest_name", data.nickname);	
				}else{
					i.putExtra("interest_name", data.interest);	
				}
				i.putExtra("article_id", data.id);	
				boolean myPost = preference.getMyUserId().equals(data.userId);
				i.putExtra("my_article", myPost);
				i.putExtra("user_id", data.userId);
				
		    	mContext.startActivity(i);
			}
		});
		
		// The like button acts on the current flag: a liked post sends action 4 to cancel and any
		// other value sends 0 to like. Neither path changes likeFlag or likeCnt here; the success
		// listeners reload the host page instead. The listeners capture position, so they act on
		// whatever post is at that index when clicked.
		if(data.likeFlag.equals("y")){
			holder.likeBtn.setImageResource(R.drawable.feed_btn_like_green);
			holder.likeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					itemChange(position,4);
				}
			});
		}else{
			holder.likeBtn.setImageResource(R.drawable.feed_btn_like_gray);
			holder.likeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					itemChange(position,0);
				}
			});
		}
			
		holder.likeNum.setText(data.likeCnt);
		holder.shareBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemChange(position,1);
			}
		});
		holder.shareNum.setText(data.shareCnt);
		holder.commentBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemChange(position,2);
			}
		});
		holder.commentNum.setText(data.commentCnt);
		
		// Once a post is reported (accuseFlag 'y') the button only shows a toast; otherwise it
		// opens the report screen through action 3.
		if(data.accuseFlag.equals("y")){
			holder.accuseBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			holder.accuseBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					itemChange(position,3);
				}
			});
		}
		holder.accuseNum.setText(data.accuseCnt);
		
		//사진 가져오기
		setPhotos(data.files,holder);
		
		//Fallowing
		if("y".equals(data.follow)){
			// The null-safe comparison treats a missing follow flag as not followed, showing the
			// follow toggle.
			holder.followingBtn.setImageResource(R.drawable.feed_toggle_unfollow);
		}else{
			holder.followingBtn.setImageResource(R.drawable.feed_toggle_follow);
		}
		
		// The click shows a toast chosen by the current flag and rebinds the list; data.follow is
		// left as it was.
		holder.followingBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if("y".equals(data.follow)){
					Toast.makeText(mContext, "Unfollowed", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "Now following", Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
			}
		});
		
		
		
		// Dialog
		ImageView more = holder.naviBtn;
		// Own posts get an edit/delete menu and other posts a report/hide/block menu; the
		// navigation zone and the date label both open the same menu, with the more icon passed to
		// the dialog.
		if (preference.getMyUserId().equals(data.userId)){
			holder.naviZone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete asks for confirmation in a second dialog that replaces mDialog; only
					// its confirm button starts DeleteBoardTask, with a progress indicator.
					mDialog = DialogView.OptionTwoButtonDialog(context, context.getString(R.string.edit), context.getString(R.string.profile_picture_delete),
							
							new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		        					Intent i = new Intent(context, BoardModifyActivity.class);
		        					i.putExtra("article_id", data.id);
		        					context.startActivity(i);
		        				}
		        			},
		        			new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		        					mDialog = DialogView.twoLineTwoButtonDialog(context, context.getString(R.string.delete_board_confirm), "",
		        				    		context.getString(R.string.confirm), context.getString(R.string.cancel),
		        				    		new OnClickListener() {
		        								@Override
		        								public void onClick(View v) {
		        									DialogView.closeDialog(mDialog);
		        									new DeleteBoardTask(context,data.id).showProgress(true).execute();
		        								}
		        							},
		        							new OnClickListener() {
		        								@Override
		        								public void onClick(View v) {
		        									DialogView.closeDialog(mDialog);
		        								}
		        							});
		        					mDialog.show();
		        				}
		        			}, more, true);
					mDialog.show();
				}
			});
			
			// Same owner menu as the navigation zone, opened from the date label.
			holder.date.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog = DialogView.OptionTwoButtonDialog(context, context.getString(R.string.edit), context.getString(R.string.profile_picture_delete),
							
							new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		        					Intent i = new Intent(context, BoardModifyActivity.class);
		        					i.putExtra("article_id", data.id);
		        					context.startActivity(i);
		        				}
		        			},
		        			new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		        					mDialog = DialogView.twoLineTwoButtonDialog(context, context.getString(R.string.delete_board_confirm), "",
		        				    		context.getString(R.string.confirm), context.getString(R.string.cancel),
		        				    		new OnClickListener() {
		        								@Override
		        								public void onClick(View v) {
		        									DialogView.closeDialog(mDialog);
		        									new DeleteBoardTask(context,data.id).showProgress(true).execute();
		        								}
		        							},
		        							new OnClickListener() {
		        								@Override
		        								public void onClick(View v) {
		        									DialogView.closeDialog(mDialog);
		        								}
		        							});
		        					mDialog.show();
		        				}
		        			}, more, true);
					mDialog.show();
				}
			});
		}else{
			holder.naviZone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Report repeats the accuseFlag check from the report button; hide and block
					// only show the not_yet toast.
					mDialog = DialogView.OptionThreeButtonDialog(context, context.getString(R.string.report), context.getString(R.string.hide_this_post), context.getString(R.string.block_this_person),
							
							new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		        					if(data.accuseFlag.equals("y")){
		        						Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
									}else{
										itemChange(position,3);
									}
		        				}
		        			},
		        			new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		                          
		        					Toast.makeText(context, R.string.not_yet, Toast.LENGTH_SHORT).show();
		        				}
		        			},
		        			new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		                          
		        					Toast.makeText(context, R.string.not_yet, Toast.LENGTH_SHORT).show();
		        				}
		        			}, more, true);
					mDialog.show();
				}
			});
			
			holder.date.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog = DialogView.OptionThreeButtonDialog(context, context.getString(R.string.report), context.getString(R.string.hide_this_post), context.getString(R.string.block_this_person),
							
							new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		        					if(data.accuseFlag.equals("y")){
		        						Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
									}else{
										itemChange(position,3);
									}
		        				}
		        			},
		        			new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		                          
		        					Toast.makeText(context, R.string.not_yet, Toast.LENGTH_SHORT).show();
		        				}
		        			},
		        			new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogView.closeDialog(mDialog);
		                          
		        					Toast.makeText(context, R.string.not_yet, Toast.LENGTH_SHORT).show();
		        				}
		        			}, more, true);
					mDialog.show();
				}
			});
		}
		
		return v;
	}
	
	//*****아이템 관련 설정
	public void itemChange(int position, int item) {
		if(item == 0){ //좋아요 눌렀을때
			BoardListData data = list.get(position);
			// The like task gets the post id and fromUserId and reports to BoardLikeListener,
			// which reloads the host page on success.
			new BoardLikeTask(parent, data.id, data.fromUserId, new BoardLikeListener()).showProgress(true).execute();
		} else if(item == 1){//공유하기 눌렀을때
			BoardListData data = list.get(position);
			// Share is counted locally only: e.g. shareCnt '7' becomes '8' and the list rebinds. A
			// non-numeric count makes parseInt throw NumberFormatException.
			int prevNum = Integer.parseInt(data.shareCnt);
			++prevNum;
			data.shareCnt = String.valueOf(prevNum);
			notifyDataSetChanged();
			
		}else if(item == 2){//코멘트 눌렀을때
			BoardListData data = list.get(position);
			
			// This intent adds scroll_comment true and passes data.interest as is, with no
			// nickname fallback and no user_id, unlike the detail button.
			Intent i = new Intent(mContext, BoardDetailActivity.class);
			i.putExtra("scroll_comment", true);
			i.putExtra("interest_name", data.interest);	
			i.putExtra("article_id", data.id);	
			boolean myPost = preference.getMyUserId().equals(data.userId);
			i.putExtra("my_article", myPost);
			mContext.startActivity(i);
		}else if(item == 3){//게시글 신고
			BoardListData data = list.get(position);
			Intent intent = new Intent(mContext, BoardAccuseDialogActivity.class);
		    intent.putExtra("id", data.id);
		    // The report screen returns its result to the host activity, so that activity handles
		    // the outcome, not this adapter.
		    parent.startActivityForResult(intent, PROFILE_BOARD_ACCUSE_CODE);
		}else if(item == 4){ //좋아요 취소
			BoardListData data = list.get(position);
			// Cancel needs only the post id; BoardLikeCancelListener reloads the host page on
			// success.
			new BoardLikeCancelTask(parent, data.id, new BoardLikeCancelListener()).showProgress(true).execute();
		}
	}
	
	 //*******검색 필드 관련 설정
    private void setSearchField(View v){
    	// Attaches the back, search-key and text listeners below to the editor. The host must be a
    	// FeedViewActivity, since mContext is cast to it for the input method service and the
    	// focused window.
    	searchField = (FrameLayout) v.findViewById(R.id.find_search);
    	searchEdit = (ExtendedEditText) v.findViewById(R.id.find_search_editor);
    	searchEdit.setOnBackPressListener(onBackPressListener);
    	searchEdit.setOnSearchKeyListener(onSearchKeyListener);
    	searchEdit.addTextChangedListener(textWatcher);
    	imm = (InputMethodManager) ((FeedViewActivity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
    	
    	// The clear icon is the way to drop a committed keyword: it empties the editor, hides the
    	// search field and tag list, closes the keyboard, and restarts rotation if tags are
    	// loaded.
    	v.findViewById(R.id.find_delete_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = "";
				searchEdit.setText(keyword);
				issueList.setVisibility(View.GONE);
				searchField.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				if(issueTagsLoaded){
					slideTagHandler.sendEmptyMessageDelayed(0,TAG_SLIDE_TIMER);
				}
			}
		});
    }
    /**
     * The rank and tag switchers share one pair of slide animations, and each factory builds the
     * TextViews its switcher alternates between: white centered rank text and single-line tag
     * text.
     */
    private void setRankField(View v){
    	Animation in = AnimationUtils.loadAnimation(((FeedViewActivity)mContext), R.anim.slide_in_from_bottom);
    	Animation out = AnimationUtils.loadAnimation(((FeedViewActivity)mContext), R.anim.slide_out_to_top);
    	
    	issueHead = v.findViewById(R.id.time_issue_head);
    	issueHeadRank = (TextSwitcher) v.findViewById(R.id.time_issue_rank);
    	issueHeadRank.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView v = new TextView(((FeedViewActivity)mContext));
				v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				v.setGravity(Gravity.CENTER);
				v.setTextColor(Color.parseColor("#ffffff"));
				v.setBackgroundColor(Color.parseColor("#71d398"));
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
				return v;
			}
		});
    	issueHeadRank.setInAnimation(in);
    	issueHeadRank.setOutAnimation(out);
    	
    	issueHeadItem = (TextSwitcher) v.findViewById(R.id.time_issue_item);
    	issueHeadItem.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView v = new TextView(((FeedViewActivity)mContext));
				v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setTextColor(Color.parseColor("#71d398"));
				v.setSingleLine();
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				return v;
			}
			
		});
    	issueHeadItem.setInAnimation(in);
    	issueHeadItem.setOutAnimation(out);
    	
    	
    	// 이슈 목록을 터치하는 동안 리스트뷰가 터치를 가로채지 않도록 함
    	issueList = v.findViewById(R.id.time_issue_list);
    	issueList.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				listview.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the touch to the issue list's own handling; only the
				// parent list's interception is switched off.
				return false;
			}
		});
		
    	// The list span only opens the issue list; the search key, back key, clear icon, a tag
    	// pick and any text change close it.
    	v.findViewById(R.id.time_issue_listspan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				issueList.setVisibility(View.VISIBLE);
			}
		});
    	
    	//이슈 태그 로딩하기
    	issueTagsLoaded = false;
    	// The flag is reset just before the load so rotation stays off until LoadIssueTagsListener
    	// succeeds; the task runs without a progress indicator.
    	new LoadIssueTagsTask((FeedViewActivity)mContext,new LoadIssueTagsListener(v)).showProgress(false).execute();
    }
    
    /**
     * Fills the ten fixed issue-list items with tag names 0 to 9 and makes this adapter their
     * click listener; fewer than ten names makes get throw IndexOutOfBoundsException.
     */
    private void buildIssueTagList(View v){		
		((TextView) v.findViewById(R.id.time_issue_listitem1)).setText(hashtagInterestName.get(0));
        ((TextView) v.findViewById(R.id.time_issue_listitem1)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem2)).setText(hashtagInterestName.get(1));
        ((TextView) v.findViewById(R.id.time_issue_listitem2)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem3)).setText(hashtagInterestName.get(2));
        ((TextView) v.findViewById(R.id.time_issue_listitem3)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem4)).setText(hashtagInterestName.get(3));
        ((TextView) v.findViewById(R.id.time_issue_listitem4)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem5)).setText(hashtagInterestName.get(4));
        ((TextView) v.findViewById(R.id.time_issue_listitem5)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem6)).setText(hashtagInterestName.get(5));
        ((TextView) v.findViewById(R.id.time_issue_listitem6)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem7)).setText(hashtagInterestName.get(6));
        ((TextView) v.findViewById(R.id.time_issue_listitem7)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem8)).setText(hashtagInterestName.get(7));
        ((TextView) v.findViewById(R.id.time_issue_listitem8)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem9)).setText(hashtagInterestName.get(8));
        ((TextView) v.findViewById(R.id.time_issue_listitem9)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.time_issue_listitem10)).setText(hashtagInterestName.get(9));
        ((TextView) v.findViewById(R.id.time_issue_listitem10)).setOnClickListener(this);
    }
    
    /**
     * Maps each of the ten issue-list item ids to its tag index, item1 to 0 through item10 to 9;
     * other ids do nothing.
     */
    public void onClick(View v) {
    	switch(v.getId()){
    		case R.id.time_issue_listitem1:
    			moveToIssueInterest(0);
    			break;
    		case R.id.time_issue_listitem2:
    			moveToIssueInterest(1);
    			break;
    		case R.id.time_issue_listitem3:
    			moveToIssueInterest(2);
    			break;
    		case R.id.time_issue_listitem4:
    			moveToIssueInterest(3);
    			break;
    		
    		case R.id.time_issue_listitem5:
    			moveToIssueInterest(4);
    			break;
    		case R.id.time_issue_listitem6:
    			moveToIssueInterest(5);
    			break;
    		
    		case R.id.time_issue_listitem7:
    			moveToIssueInterest(6);
    			break;
    		case R.id.time_issue_listitem8:
    			moveToIssueInterest(7);
    			break;
    		case R.id.time_issue_listitem9:
    			moveToIssueInterest(8);
    			break;
    		case R.id.time_issue_listitem10:
    			moveToIssueInterest(9);
    			break;
    		
    	}
	}
	
	/**
	 * Commits the chosen tag as the keyword unless its name is empty, then hides the keyboard and
	 * the issue list. Rotation restarts only if tags are loaded and the keyword is still empty,
	 * e.g. an empty tag name picked with no earlier search.
	 */
	private void moveToIssueInterest(int index){
		String searchString = hashtagInterestName.get(index);
		
		if (searchString.length() != 0) {
            keyword = searchString;
            // Setting the text fires textWatcher, which hides the issue list and cancels pending
            // rotation messages.
            searchEdit.setText(searchString);
            searchEdit.clearFocus();
            
        } 
		imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if(issueTagsLoaded && "".equals(keyword)){
			slideTagHandler.sendEmptyMessageDelayed(0,TAG_SLIDE_TIMER);
		}
		issueList.setVisibility(View.GONE);
	}
     
    
    /**
     * Each message moves the header one tag on and posts the next message after TAG_SLIDE_TIMER.
     * The index wraps from 9 to 0, so the rank runs 1 to 10: index 9 becomes 0 and shows rank 1
     * with '#' plus the first name. It reads up to index 9, so it needs at least ten names.
     */
    Handler slideTagHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		
    		if(issueHeadIndex == 9){
    			issueHeadIndex = 0;
    		}else{
    			++issueHeadIndex;
    		}
    		issueHeadRank.setText(""+(issueHeadIndex+1));
			issueHeadItem.setText("#"+hashtagInterestName.get(issueHeadIndex));
			slideTagHandler.sendEmptyMessageDelayed(0,TAG_SLIDE_TIMER);
    	}
    };
    
    TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Any edit, including setText calls the adapter makes itself, hides the issue list and
		// drops pending rotation messages.
		@Override
		public void afterTextChanged(Editable s) {
			issueList.setVisibility(View.GONE);
			slideTagHandler.removeMessages(0);
		}
    	
    };

    /**
     * With no committed keyword the search field is hidden; otherwise the editor loses focus. The
     * text is then reset to the committed keyword, so an uncommitted edit is discarded, and
     * rotation restarts only with loaded tags and an empty keyword.
     */
    private OnBackPressListener onBackPressListener = new OnBackPressListener() {
        @Override
        public void onBackPress() {
        	
            if ("".equals(keyword)) {
    			searchField.setVisibility(View.GONE);
    		}else{
    			searchEdit.clearFocus();
    		}
            issueList.setVisibility(View.GONE);
            searchEdit.setText(keyword);
            imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            
            
            if(issueTagsLoaded && "".equals(keyword)){
    			slideTagHandler.sendEmptyMessageDelayed(0,TAG_SLIDE_TIMER);
    		}
        }
    };
    
    /**
     * Non-empty text becomes the keyword. Empty text with no keyword hides the field, while empty
     * text with a keyword restores that keyword, so an empty submit keeps the current search.
     */
    private OnSearchKeyListener onSearchKeyListener = new OnSearchKeyListener() {
        @Override
        public void onSearchKeyPress() {
            String searchString = searchEdit.getText().toString();
            if (searchString.length() != 0) {
                keyword = searchString;
                searchEdit.clearFocus();
            } else {
            	if ("".equals(keyword)) {
        			searchField.setVisibility(View.GONE);
        		}else{
        			searchEdit.setText(keyword);
        			searchEdit.clearFocus();
        		}
            } 
            imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            issueList.setVisibility(View.GONE);
            
            if(issueTagsLoaded && "".equals(keyword)){
    			slideTagHandler.sendEmptyMessageDelayed(0,TAG_SLIDE_TIMER);
    		}
        }
    };
	
    
    // ****** LISTENERS
    class BoardLikeCancelListener extends PostTaskListener {
		/**
		 * On success, logs the like-cancel event and reloads the host page; hosts other than the
		 * two activity types are left alone.
		 */
		@Override
		public void onSuccess(Object obj){
			if(mContext instanceof FeedViewActivity){
				((FeedViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((FeedViewActivity) mContext).loadPage();
			}else if(mContext instanceof MeViewActivity){
				((MeViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((MeViewActivity) mContext).loadPage();
			}
		}
	}
	
	/**
	 * Same steps as BoardLikeCancelListener, with the like event name.
	 */
	class BoardLikeListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj){
			if(mContext instanceof FeedViewActivity){
				((FeedViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_like);
				((FeedViewActivity) mContext).loadPage();
			}else if(mContext instanceof MeViewActivity){
				((MeViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_like);
				((MeViewActivity) mContext).loadPage();
			}
		}
	}
	
	// 게시물 삭제
	private class DeleteBoardTask extends BaseAsyncTask< Map< String, String > > {
		/**
		 * Post id sent to the delete API.
		 */
		String articleId;
		public DeleteBoardTask(Context context, String id) {
			super(context);
			articleId = id;
		}

		/**
		 * Runs the delete call; a result_code other than success is turned into a BaseException
		 * carrying the server message.
		 */
		@Override
		public Map< String, String > call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map< String, String > result = http.deleteBoard(articleId);

			if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.get("message"));
			}
			
			return result;
		}
		
		@Override
		protected void onSuccess(Map< String, String > t) throws Exception {
			super.onSuccess(t);
			// Sets the article update flags before reloading the host page.
			UpdateFlags.setArticleUpdateFlags();
			if(mContext instanceof FeedViewActivity){
				((FeedViewActivity) mContext).loadPage();
			}else if(mContext instanceof MeViewActivity){
				((MeViewActivity) mContext).loadPage();
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);

			String message;
			// A BaseException's server message is shown as is; any other failure shows the generic
			// connection error string.
			if (e instanceof BaseException) {
				message = e.getMessage();
			} else {
				message = context.getString(R.string.temp_connection_err);
			}
			mDialog = DialogView.oneButtonDialogShow(context, message,
					context.getString(R.string.confirm),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();
		}
	}
	
	/**
	 * Keeps the header view so the issue list can be filled once the tags arrive.
	 */
	class LoadIssueTagsListener extends PostTaskListener {
		View v;
		public LoadIssueTagsListener(View v) {
			super();
			this.v = v;
		}

		@Override
		public void onSuccess(Object obj){
			// Appends one entry per returned tag to each of the four lists, keeping their indices
			// aligned.
			BoardListDataList result = (BoardListDataList)obj;
			ArrayList< BoardListData > dataList = result.data;
			for(int i=0;i<dataList.size();++i){
				hashtagInterestId.add(dataList.get(i).interestId);
				hashtagInterestName.add(dataList.get(i).interest);
				hashtagIsCommercial.add(dataList.get(i).isCommercial);
				hashtagCommercialType.add(dataList.get(i).commType);
			}
			// Shows rank '1' and '#' plus the first tag name at once, before the timer takes over.
			issueHeadIndex = 0;
			issueHeadRank.setText(""+(issueHeadIndex+1));
			issueHeadItem.setText("#"+hashtagInterestName.get(issueHeadIndex));
			// Tapping the header tag opens the search field and issue list, puts the cursor at the
			// end of the text, shows the keyboard and stops the rotation.
			issueHeadItem.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					searchField.setVisibility(View.VISIBLE);
					issueList.setVisibility(View.VISIBLE);
					searchEdit.setSelection(searchEdit.getText().length());
					searchEdit.requestFocus();
					imm.showSoftInput(searchEdit,InputMethodManager.SHOW_IMPLICIT);
					slideTagHandler.removeMessages(0);
				}
			});
			buildIssueTagList(v);
			
			
			// The rotation is scheduled only while the flag is still false and no search is
			// committed, and setting the flag keeps a later load from scheduling a second chain.
			if(!issueTagsLoaded && "".equals(keyword)){
    			issueTagsLoaded = true;
    			slideTagHandler.sendEmptyMessageDelayed(0,TAG_SLIDE_TIMER);
    		}
			
		}
		/**
		 * A failed tag load hides the whole issue header.
		 */
		@Override
		public void onException(Object obj){
			super.onException(obj);
			issueHead.setVisibility(View.GONE);
		}
	}

}
