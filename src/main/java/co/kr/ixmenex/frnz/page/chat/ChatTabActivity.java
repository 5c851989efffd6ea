/*
 * Hosts two tabs in a TabHost: private chats in ChatActivity and group chats in
 * GroupChatListActivity. The tab indicators are left empty, and two header views act as the tab
 * buttons. Clicking a header switches the tab, recolours the headers, and shows the title bar's
 * new-chat and edit buttons only on the private tab. Tapping the centre title scrolls the current
 * tab's list to the top. finishApp passes on to the MainTabActivity that hosts this one.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.MainTabActivity;

public class ChatTabActivity extends TabActivity implements View.OnClickListener
{
	ActionTitle titleBar;

	/**
	 * These values select the highlighted header in setTabColors; the TAG strings below identify
	 * the same tabs in the TabHost and LocalActivityManager.
	 */
	final int TAB_PRIVATE = 0;
	final int TAB_GROUP = 1;

	final String TAG_PRIVATE = "private";
	final String TAG_GROUP = "group";

	private View layoutPrivate;
	private TextView titlePrivate;
	private View layoutGroup;
	private TextView titleGroup;

	/**
	 * Hex strings are turned into colours by Color.parseColor on each setTabColors call.
	 */
	final String TABCOLOR_BG_ACTIVE = "#71d398";
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#ffffff";
	final String TABCOLOR_TITLE_DEACTIVE = "#767676";

	private TabHost tabHost;
	private Intent tabIntent;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.chat_tabpage );

		titleBar = new ActionTitle( this, findViewById( R.id.chat_tab_title ), ActionTitle.TITLE_THEME_WHITE );
		titleBar.setTitleText( getString( R.string.not_yet ) );
		titleBar.setCenterAction( new CenterTitleListener() );
		titleBar.setLeftAction( R.drawable.newchat_btn, new View.OnClickListener()
		{
			public void onClick( View arg0 )
			{
				startActivity( new Intent( ChatTabActivity.this, NewChatActivity.class ) );
			}
		} );
		titleBar.setRightAction( R.drawable.edit_btn, new View.OnClickListener()
		{
			public void onClick( View arg0 )
			{
				startActivity( new Intent( ChatTabActivity.this, EditChatActivity.class ) );
			}
		} );

		layoutPrivate = findViewById( R.id.chat_tab_private );
		layoutPrivate.setOnClickListener( this );
		titlePrivate = (TextView)findViewById( R.id.chat_tab_private_text );
		layoutGroup = findViewById( R.id.chat_tab_group );
		layoutGroup.setOnClickListener( this );
		titleGroup = (TextView)findViewById( R.id.chat_tab_group_text );

		setTabPages();
	}

	private void setTabPages()
	{
		tabHost = getTabHost();

		tabIntent = new Intent( this, ChatActivity.class );
		// Each tab's content is started from an Intent, and the tab tag also names that activity
		// in the LocalActivityManager, which CenterTitleListener relies on.
		tabHost.addTab( tabHost.newTabSpec( TAG_PRIVATE ).setIndicator( "" ).setContent( tabIntent ) );

		tabIntent = new Intent( this, GroupChatListActivity.class );
		tabHost.addTab( tabHost.newTabSpec( TAG_GROUP ).setIndicator( "" ).setContent( tabIntent ) );

		// Passing zero for both animations turns off the transition animation here.
		overridePendingTransition( 0, 0 );

	}

	private void setTabColors( int tab )
	{
		// Both headers are first reset to inactive, then the chosen one is highlighted; any tab
		// value other than the two constants leaves both inactive. Nothing calls this at creation,
		// so the headers keep their layout colours until the first click.
		layoutPrivate.setBackgroundColor( Color.parseColor( TABCOLOR_BG_DEACTIVE ) );
		titlePrivate.setTextColor( Color.parseColor( TABCOLOR_TITLE_DEACTIVE ) );
		layoutGroup.setBackgroundColor( Color.parseColor( TABCOLOR_BG_DEACTIVE ) );
		titleGroup.setTextColor( Color.parseColor( TABCOLOR_TITLE_DEACTIVE ) );

		switch( tab )
		{
		case TAB_PRIVATE:
			layoutPrivate.setBackgroundColor( Color.parseColor( TABCOLOR_BG_ACTIVE ) );
			titlePrivate.setTextColor( Color.parseColor( TABCOLOR_TITLE_ACTIVE ) );
			break;
		case TAB_GROUP:
			layoutGroup.setBackgroundColor( Color.parseColor( TABCOLOR_BG_ACTIVE ) );
			titleGroup.setTextColor( Color.parseColor( TABCOLOR_TITLE_ACTIVE ) );
			break;
		}

	}

	public void finishApp()
	{
		// This activity must be hosted inside MainTabActivity, or the cast fails.
		MainTabActivity parent = (MainTabActivity)this.getParent();
		parent.finishApp();
	}

	@Override
	public void onClick( View v )
	{
		int nid = v.getId();

		switch( nid )
		{
		case R.id.chat_tab_private:
			tabHost.setCurrentTabByTag( TAG_PRIVATE );
			setTabColors( TAB_PRIVATE );
			// The new-chat and edit title buttons are visible only while the private tab is
			// selected.
			titleBar.setLeftVisibility( View.VISIBLE );
			titleBar.setRightVisibility( View.VISIBLE );
			break;
		case R.id.chat_tab_group:
			tabHost.setCurrentTabByTag( TAG_GROUP );
			setTabColors( TAB_GROUP );
			titleBar.setLeftVisibility( View.GONE );
			titleBar.setRightVisibility( View.GONE );
			break;

		}
	}

	private class CenterTitleListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			String tabTag = getTabHost().getCurrentTabTag();

			if( tabTag == TAG_PRIVATE )
			{
				// Gets the running tab activity by its tag, so the scroll applies to the list the
				// user is currently looking at.
				ChatActivity activity = ((ChatActivity)getLocalActivityManager().getActivity( tabTag ));
				activity.moveToTop();
			}
			else if( tabTag == TAG_GROUP )
			{
				GroupChatListActivity activity = ((GroupChatListActivity)getLocalActivityManager().getActivity( tabTag ));
				activity.moveToTop();
			}
		}
	}
}
