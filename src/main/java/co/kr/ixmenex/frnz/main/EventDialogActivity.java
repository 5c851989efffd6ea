/*
 * Shows an event popup image as a dimmed, untitled dialog-style activity, taking the image and
 * link URLs from preferences. The hide button adds the image URL to the hidden-popup list and
 * closes. Tapping the image acts on the link value: one review URL gets the user code appended and
 * is hidden too, keyword links invite friends, open mint purchase or open an interest page, and
 * any other value opens in a browser. Back does nothing, so the popup closes only through its
 * buttons or its image.
 */
package co.kr.ixmenex.frnz.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.page.me.PurchaseMintActivity;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;
import co.kr.ixmenex.frnz.util.ImageViewDownloadTask;

public class EventDialogActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView eventImg;
	
	private final String INVITE_FRIEND = "invite_friend";
	private final String PURCHASE_MINT = "purchase_mint";
	private final String MOVE_OFFICIAL_INTEREST = "move_interest";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_event);
	    
	    // A dim amount of 0.7 with FLAG_DIM_BEHIND darkens the screen behind the popup.
	    getWindow().getAttributes().dimAmount=0.7f;
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    ((ImageView)findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
	    ((TextView)findViewById(R.id.hide_event_btn)).setOnClickListener(this);
	    eventImg = (ImageView)findViewById(R.id.event_img);
	    eventImg.setOnClickListener(this);
	    
	    // The image loads into the temp cache area, showing the loading drawable meanwhile.
	    new ImageViewDownloadTask(this, preference.getEventPopupImgUrl(), eventImg, R.drawable.notice_alert_loading, FileManager.POS_TEMP, false).execute();
	}

	@Override
    public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.hide_event_btn:
			preference.addHideEventPopupList(preference.getEventPopupImgUrl());
		// The hide case has no break, so it falls through and also finishes.
		case R.id.dialog_finish_btn:
			finish();
			break;
		case R.id.event_img:
			String eventUrl = preference.getEventPopupLinkUrl();
			// An empty link makes an image tap simply close the popup.
			if(!TextUtils.isEmpty(eventUrl)) {
				String url;
				// The review link gets "?user_cd=" plus the user code and is hidden so the popup
				// is not shown again.
				if(eventUrl.equals("https://api.service.example:8443/ko/user/review_mint")) {
					url = eventUrl+"?user_cd="+preference.getMyUserCode();
					preference.addHideEventPopupList(preference.getEventPopupImgUrl());
				} else if(eventUrl.equals(INVITE_FRIEND)) {
					AppManager.shareWithFriend(this);
					finish();
					return;
				} else if(eventUrl.equals(PURCHASE_MINT)) {
					Intent purchaseIntent = new Intent(this, PurchaseMintActivity.class);
					startActivity(purchaseIntent);
					finish();
					return;
				} else if(eventUrl.contains(MOVE_OFFICIAL_INTEREST)) {
					// 링크 형식: "move_interest:제목,아이디,상업여부"
					String [] info = eventUrl.substring(eventUrl.indexOf(":")+1).split(",");
					Intent intent = new Intent(this, InterestPage.class);
					intent.putExtra("interest_subj", info[0]);
					intent.putExtra("interest_id", info[1]);
					intent.putExtra("interest_commercial", info[2]);
					intent.putExtra("interest_type", "");
					startActivity(intent);
					finish();
					return;
				} else {
					url = eventUrl;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
			finish();
			break;
		}
		
	}
	
    @Override
    public void onBackPressed(){
    }
}
