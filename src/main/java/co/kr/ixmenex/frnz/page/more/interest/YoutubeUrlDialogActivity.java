/*
 * Shows a dialog-styled window that asks for a YouTube URL and returns it to the caller. When
 * confirmed with non-blank text, it sets RESULT_OK with the typed text under youtube_url and
 * finishes. The close button finishes without setting a result. The window takes four fifths of
 * the screen width and dims what lies behind it.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;

/**
 * 
 * 유투브 동영상 추가 시 URL을 입력 받는 팝업 <br>
 * 
 */
public class YoutubeUrlDialogActivity extends BaseActivity implements OnClickListener {

	EditText url;
	View clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_youtube_url);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;

		// On a screen 1080 px wide, for example, the window is 864 px wide.
		getWindow().setLayout(width * 4 / 5, LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.alert_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.youtube));

		clearBtn = (View)findViewById(R.id.youtube_url_input_clear);
		clearBtn.setVisibility(View.GONE);
		clearBtn.setOnClickListener(this);

		((ImageView)findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
		((TextView)findViewById(R.id.input_youtube_url_btn)).setOnClickListener(this);

		url = (EditText)findViewById(R.id.youtube_url_input);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.input_youtube_url_btn :
				// The blank check uses the trimmed text, but the untrimmed text is returned, so
				// leading and trailing spaces reach the caller.
				if (!url.getText().toString().trim().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("youtube_url", url.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			// Clearing leaves the dialog open so a new URL can be typed.
			case R.id.youtube_url_input_clear:
				url.setText("");
				break;
			case R.id.dialog_finish_btn:
				finish();
				break;
		}
	}

}
