/*
 * Wraps a top title bar found inside a supplied view: the constructor looks up the center text,
 * the left and right icons, their tap areas and an optional right text, then colors them by theme.
 * Callers then set text, icons and click handlers through the setters. Clicks are attached to the
 * surrounding tap areas rather than to the icons, while visibility and animation calls act on the
 * whole supplied view.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;

// 상단 탭바를 표현
// 탭 가운데, 양쪽에 이미지 버튼을 가지고, 액션 추가 가능
// 가운데 텍스트, 좌측 이미지, 우측 이미지(또는 텍스트)로 기본 구성
// 애니메이션 적용 가능
public class ActionTitle {
	
	/**
	 * Theme codes read by the constructor; any value other than TITLE_THEME_GREEN falls back to
	 * the white styling.
	 */
	public static final int TITLE_THEME_WHITE = 0;
	public static final int TITLE_THEME_GREEN = 1;
	
	Context mContext;
	TextView title, rightText;
	View layout;	// 레이아웃 root 뷰
	View leftBtn, rightBtn;
	ImageView left, right;	// 좌, 우 액션 뷰
	View content;  
	
	// 상단 액션 타이틀 레이아웃이 포함된 뷰를 넣어줌
	public ActionTitle(Context ctx, View content, int theme) {
		mContext = ctx;
		this.content = content;
		
		// Every view is looked up by id under content, so content must contain the title bar
		// layout; otherwise findViewById returns null and later calls on these fields fail.
		layout = content.findViewById(R.id.action_title_layout);
		title = (TextView) content.findViewById(R.id.action_center);
		leftBtn = content.findViewById(R.id.action_left_area);
		rightBtn = content.findViewById(R.id.action_right_area);
		left = (ImageView) content.findViewById(R.id.action_left);
		right = (ImageView) content.findViewById(R.id.action_right);
		rightText = (TextView) content.findViewById(R.id.action_right_text);
		
		if(theme == TITLE_THEME_GREEN) {	//그린
			title.setTextColor(Color.parseColor(mContext.getString(R.color.theme_green)));
			layout.setBackgroundColor(Color.parseColor(mContext.getString(R.color.color_white)));
		} else { //화이트
			title.setTextColor(Color.parseColor(mContext.getString(R.color.text_brown)));
			layout.setBackgroundColor(Color.WHITE);
		}
	}
	
	public void setTitleText(String text) {
		title.setText(text);
	}
	public void setCenterAction(View.OnClickListener action) {
		title.setOnClickListener(action);
	}
	public void setLeftAction(int imgRsc, View.OnClickListener action) {
		left.setImageResource(imgRsc);
		// The listener goes on the tap area around the icon, and the icon is forced visible in
		// case setLeftVisibility hid it.
		leftBtn.setOnClickListener(action);
		left.setVisibility(View.VISIBLE);
	}
	
	public void setLeftImg(int imgRsc) {
		left.setImageResource(imgRsc);
	}
	
	public void setRightAction(int imgRsc, View.OnClickListener action) {
		right.setImageResource(imgRsc);
		rightBtn.setOnClickListener(action);
		right.setVisibility(View.VISIBLE);
	}
	
	public void setRightImg(int imgRsc) {
		right.setImageResource(imgRsc);
	}
	
	public void setRightActionText(int textRsc, View.OnClickListener action){
		rightText.setText(textRsc);
		// This shares rightBtn with setRightAction, so whichever of the two is called last owns
		// the right-side click.
		rightBtn.setOnClickListener(action);
		rightText.setVisibility(View.VISIBLE);
	}
	
	public void setLeftVisibility(int visibility){
		left.setVisibility(visibility);
		leftBtn.setVisibility(visibility);
	}
	
	public void setRightVisibility(int visibility){
		right.setVisibility(visibility);
		rightBtn.setVisibility(visibility);
	}
	
	public void setVisibility(int visibility){
		// Acts on the whole content view given to the constructor, not only the title layout.
		content.setVisibility(visibility);
	}
	
	public void startAnimation(Animation anim){
		content.startAnimation(anim);
	}
}
