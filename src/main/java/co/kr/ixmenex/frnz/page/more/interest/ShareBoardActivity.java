/*
 * Receives content that another app shares and forwards it to BoardWriteActivity. A MIME type
 * containing "text" sends the EXTRA_TEXT string with share_type share_text, and any other type
 * sends the EXTRA_STREAM Uri with share_type share_image. Both paths set from_share to true.
 * onCreate starts the write screen and finishes at once. onItemClick builds the same intent and
 * adds interest_id for a chosen row, taking ids from the parallel lists in items that
 * makeMyInterest fills.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.main.BaseActivity;

import java.util.ArrayList;

/**
 * 다른 앱에서 프리엔즈의 관심사 게시판으로 공유가 왔을경우<br>
 *
 * 어느 관심사에 공유 할 것인지를 프리엔즈 내에서 선택 할 수 있다.<br>
 *
 * 여기서 공유란, 다른 App에서 자신의 타임라인으로 전달되는 이벤트를 '공유'라 칭함.<br>
 *
 * 예를 들면, 유투브영상 등의 타임라인에 유투브 URL을 붙여서 프리엔즈 선택창까지 가게 되는데<br>
 *
 * 이는 일반적인 의미의 공유와 다르다.
 *
 */
public class ShareBoardActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Two parallel lists: the label at index i in name belongs to the interest whose id is at
	 * index i in id, so rows must always be appended to both together.
	 */
	class InterestItem {
		ArrayList<String> name;
		ArrayList<String> id;

		InterestItem() {
			name = new ArrayList<String>();
			id = new ArrayList<String>();
		}
	}

	InterestItem items = new InterestItem();

	ArrayAdapter<String> adapter;
	ListView shareList;

	/**
	 * Only whether this MIME type contains "text" is used, and it decides which one of youtubeArg
	 * and receivedUri is set.
	 */
	String shareType;
	String youtubeArg;
	Uri receivedUri;
	Dialog mDialog;

	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_to_interest_select);

		// 다른 앱에서 타임라인으로 넘어온 정보를 확인하고 필요한 생성자를 넘겨주면서 글쓰기로 이동.
		Intent i = getIntent();
		// For example, text/plain takes the text path and image/jpeg takes the stream path.
		shareType = i.getType();

		if (shareType.contains("text"))
			youtubeArg = i.getStringExtra(Intent.EXTRA_TEXT);
		else
			receivedUri = (Uri)i.getParcelableExtra(Intent.EXTRA_STREAM);

		Intent intent = new Intent(ShareBoardActivity.this, BoardWriteActivity.class);
		intent.putExtra("from_share", true);

		if (shareType.contains("text")) {
			intent.putExtra("share_type", "share_text");
			intent.putExtra("share_content", youtubeArg);
		}
		else {
			intent.putExtra("share_type", "share_image");
			intent.putExtra("share_content", receivedUri);
		}

		startActivity(intent);

		// Finishing takes this screen off the back stack, so pressing back on the write screen
		// does not return here.
		finish();

	}

	/**
	 * Adds a placeholder row with an empty id first, so list position 0 means no interest and the
	 * stored interest at index i lands at row i + 1. Rows are appended without clearing, so each
	 * call adds them again.
	 */
	private void makeMyInterest() {
		Interests interests = preference.getMyInterests();
		// The size comes from interestId while subject is read at the same indices, so both stored
		// lists must be the same length.
		int size = interests.interestId.size();

		items.name.add(getString(R.string.not_yet));
		items.id.add("");

		for (int i = 0; i < size; i++) {
			items.name.add(interests.subject.get(i));
			items.id.add(interests.interestId.get(i));
		}
	}


	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		Intent intent = new Intent(ShareBoardActivity.this, BoardWriteActivity.class);

		// Row 0 is the placeholder, so it sends no interest_id; tapping row 2 sends
		// items.id.get(2), which is the second stored interest.
		if (position > 0) {
			intent.putExtra("interest_id", items.id.get(position));
		}

		intent.putExtra("from_share", true);

		if (shareType.contains("text")) {
			intent.putExtra("share_type", "share_text");
			intent.putExtra("share_content", youtubeArg);
		}
		else {
			intent.putExtra("share_type", "share_image");
			intent.putExtra("share_content", receivedUri);
		}

		startActivity(intent);

		finish();
	}


	@Override
	public void onStart() {
		super.onStart();

		trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interest_share_youtube, 0);
	}

}
