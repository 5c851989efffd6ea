/*
 * Dialog-styled report screen that returns a report reason to the activity that started it.
 * onCreate reads the target "id" extra, dims the window behind, sets the article update cancel
 * flags, and routes three preset reason rows, a free-text confirm button and a close button to
 * onClick. A submitted report finishes with RESULT_OK and an intent holding "contents" and the
 * same "id". The preset rows also add a numeric "type" of 1 to 3, while free text carries no
 * "type". Closing finishes without a result.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.util.UpdateFlags;

public class BoardAccuseDialogActivity extends BaseActivity implements View.OnClickListener {
	
	EditText contents;
	TextView confirm;
	ImageView cancel;
    String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_board_accuse);
		
		// Passed back unchanged in every result so the caller knows which item was reported.
		id = getIntent().getStringExtra("id");
		
		// Dims what is behind to 0.7 on the scale from 0 (none) to 1 (black). It only takes effect
		// together with FLAG_DIM_BEHIND below.
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ActionTitle actionTitle = new ActionTitle(this, findViewById(R.id.alert_title), ActionTitle.TITLE_THEME_GREEN);
		actionTitle.setTitleText( getString( R.string.report ) );
		
		UpdateFlags.setArticleUpdateCancelFlags();

		findViewById(R.id.report_dialog_line_1).setOnClickListener(this);
		findViewById(R.id.report_dialog_line_2).setOnClickListener(this);
		findViewById(R.id.report_dialog_line_3).setOnClickListener(this);
		
		contents = (EditText)findViewById(R.id.accuse_contents);
		confirm = (TextView)findViewById(R.id.do_accuse_btn);
		confirm.setOnClickListener(this);
		
		cancel = (ImageView)findViewById(R.id.accuse_dialog_close_btn);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.do_accuse_btn ) {
			// Empty text gets a toast and the dialog stays open. Text made only of spaces still
			// passes, because TextUtils.isEmpty checks only the length.
			if( TextUtils.isEmpty( contents.getText().toString() ) ) {
				Toast.makeText(BoardAccuseDialogActivity.this, getString(R.string.write_board_hint), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("contents", contents.getText().toString());
				intent.putExtra("id",id);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if ( v.getId() == R.id.accuse_dialog_close_btn ) {
			// No setResult is called here, so the caller gets RESULT_CANCELED with no data intent.
			finish();
		} else if( v.getId() == R.id.report_dialog_line_1 ) {
			Intent intent = new Intent();
			intent.putExtra("contents", getString(R.string.sexually_explicit_content));
			intent.putExtra("id", id);
			intent.putExtra("type", 1);
			setResult(RESULT_OK, intent);
			finish();
		} else if( v.getId() == R.id.report_dialog_line_2 ) {
			Intent intent = new Intent();
			intent.putExtra("contents", getString(R.string.violence_or_harmful_behavior));
			intent.putExtra("id", id);
			intent.putExtra("type", 2);
			setResult(RESULT_OK, intent);
			finish();
		} else if( v.getId() == R.id.report_dialog_line_3 ) {
			Intent intent = new Intent();
			intent.putExtra("contents", getString(R.string.spam_or_scam));
			intent.putExtra("id", id);
			intent.putExtra("type", 3);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
