/*
 * Binds GroupChatData rows from a list owned by the caller (ChatActivity passes its own list) to
 * chat_list_item views for a ListView. getView reuses convertView and caches child lookups in a
 * ViewHolder stored under the R.id.id_holder tag. Each row shows a circular avatar that opens the
 * user's profile when tapped, an "N" marker when newMsg is "y", the nickname, the last message and
 * a relative time.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.profile.ProfileActivity;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter
{
	Context mContext;
	ArrayList<GroupChatData> list;
	LayoutInflater inflater;
	DataBaseManager db;

	public ChatListAdapter( Context ctx, ArrayList<GroupChatData> list )
	{
		mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from( mContext );
		db = new DataBaseManager( ctx );
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem( int position )
	{
		return list.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		// The row id is simply the position, so it does not stay with an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View v = convertView;

		if( v == null )
		{
			v = inflater.inflate( R.layout.chat_list_item, null );
		}

		// The holder is read from the keyed tag R.id.id_holder; the plain tag that ViewHolder also
		// sets is not used for this lookup.
		ViewHolder holder = (ViewHolder)v.getTag( R.id.id_holder );
		if( holder == null )
		{
			holder = new ViewHolder( v );
			v.setTag( R.id.id_holder, holder );
		}
		final GroupChatData profile = list.get( position );

		// An empty or null profile image value shows the built-in placeholder; otherwise
		// CircleBitmap loads the image into the view.
		if( !TextUtils.isEmpty( profile.profile ) )
			new CircleBitmap().getAndSetImageView( mContext, profile.profile, holder.image, false, FileManager.POS_PERM );
		else
			holder.image.setImageResource( R.drawable.feed_body_thumb_non );

		// The click listener is set on every bind, so a recycled view opens the profile of the row
		// it now shows rather than the one it showed before.
		holder.image.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				Intent i = new Intent( mContext, ProfileActivity.class );
				i.putExtra( "userid_profile", profile.userId );
				mContext.startActivity( i );
			}
		} );

		// newMsg must not be null here, since equals is called on it directly.
		if( profile.newMsg.equals( "y" ) )
		{
			holder.newChat.setVisibility( View.VISIBLE );
			holder.newChat.setText( "N" );
		}
		else
		{
			holder.newChat.setVisibility( View.GONE );
		}

		holder.nickname.setText( profile.nickname );
		holder.status.setText( profile.msg );
		if( TextUtils.isEmpty( profile.time ) )
		{
			holder.time.setText( "" );
		}
		else
		{
			// time holds epoch milliseconds as a string; a value that is not a number makes
			// parseLong throw. Because the minimum resolution is one minute, times less than a
			// minute apart are not shown in seconds.
			long time = Long.parseLong( profile.time );
			holder.time.setText( DateUtils.getRelativeTimeSpanString( time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL ) );
		}

		return v;

	}

	private class ViewHolder
	{
		ImageView image;
		TextView newChat;
		TextView nickname;
		TextView status;
		TextView time;

		public ViewHolder( View v )
		{
			image = (ImageView)v.findViewById( R.id.chatlist_profile_pic );
			newChat = (TextView)v.findViewById( R.id.chatlist_new_chatnum );
			nickname = (TextView)v.findViewById( R.id.chatlist_profile_nickname );
			status = (TextView)v.findViewById( R.id.chatlist_profile_status );
			time = (TextView)v.findViewById( R.id.chatlist_last_receive_time );
			v.setTag( this );
		}
	}
}
