/*
 * The bubble for an incoming message. It inflates the chat_receive layout and fills in the time,
 * the text and the sender's name. It then shows the avatar from the factory's cached circle
 * bitmap, or has CircleBitmap load it into the view when nothing is cached, or shows a default
 * image when there is no photo. Tapping the avatar opens the sender's profile.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.ChatMessageData;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.profile.ProfileActivity;

public class ReceiveChatView extends ChatView {

	private ImageView thumbnail;
	protected ReceiveChatView(final Context context, ChatMessageData data, String name, String photo, 
			final String id, Bitmap profile) {
		super(context, data);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.chat_receive, null));
		
		TextView text = (TextView) this.findViewById(R.id.chat_time);
		text.setText(getTime());
		
		text = (TextView) this.findViewById(R.id.chat_message);
		text.setText(getMessage());
		
		text = (TextView) this.findViewById(R.id.chat_name);
		text.setText(name);
		
		thumbnail = (ImageView) this.findViewById(R.id.chat_photo);
				
		// A non-null profile only counts when a photo key exists. With no photo, the stock
		// thumbnail is used even if a bitmap from an earlier sender is still cached.
		if(photo != null){
			if(profile != null)
			{
				thumbnail.setImageBitmap(profile);
			}
			else{
				CircleBitmap cb = new CircleBitmap();
				cb.getAndSetImageView(context, photo, thumbnail, false, FileManager.POS_PERM);
			}
			
		}
		else{
			thumbnail.setImageResource(R.drawable.feed_body_thumb_non);
		}
		
		thumbnail.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, ProfileActivity.class);
		    	i.putExtra("userid_profile", id);
		    	// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context passed in
		    	// is not an Activity.
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(i);
			}
		});    
		
	}
	

}
