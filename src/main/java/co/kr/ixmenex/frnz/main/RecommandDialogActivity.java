/*
 * A dialog-styled activity, started by MainTabActivity, where the user enters a recommender's user
 * code to claim a reward. A non-blank code runs RecommendRewardTask; on success the preference
 * field inherited from BaseActivity is updated and the activity finishes with RESULT_OK. The close
 * button records a refusal, and the back key does nothing.
 */
package co.kr.ixmenex.frnz.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RecommendRewardTask;

public class RecommandDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recommander);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Width is four fifths of the screen, for example 1080 px becomes 864 px; height wraps the
        // content, and the window behind is dimmed to 0.7.
        getWindow().setLayout((width*4/5), LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().dimAmount = 0.7f;
        getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);

        ((ImageView)findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
        ((TextView)findViewById(R.id.recom_reward_btn)).setOnClickListener(this);
        ((TextView)findViewById(R.id.recommender_guide_tv)).setText(this.getString(R.string.app_name)+getString(R.string.recommander_guide));
        // Assigned here; the field is declared below the click handler.
        recomInput = (EditText) findViewById(R.id.edit_recommander_usercode);

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.recom_reward_btn:
                // Blank or whitespace-only codes are ignored without feedback; the code is trimmed
                // before it is sent.
                if(!recomInput.getText().toString().trim().equals("")) {
                    new RecommendRewardTask(this, recomInput.getText().toString().trim(), new RecommendRewardListener()).showProgress(true).execute();
                }
                break;

            case R.id.dialog_finish_btn:
                // MainTabActivity checks this flag and stops launching this dialog once it is
                // true.
                preference.setRejectInvited(true);
                finish();
                break;
        }
    }

    EditText recomInput;

    class RecommendRewardListener extends PostTaskListener {
        @Override
        public void onSuccess(Object obj) {
            String currentBeans = (String) obj;
            // Setting useInvited to "y" also stops MainTabActivity from showing this dialog; the
            // reward task returns the new bean total as a string.
            preference.setUseInvited( "y" );
            preference.setBeans( currentBeans );

            Intent intent = new Intent();

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
