/*
 * Hosts the photo-picker grid and returns the chosen file paths to its caller. onCreate reads the
 * "count" limit and attaches an ImageGridFragment under TAG. Camera results arrive here and are
 * converted directly into a one-path result. Every other result is forwarded to the fragment.
 */
package co.kr.ixmenex.frnz.util.AsyncImageLoader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.UriToFile;

import java.util.ArrayList;

public class ImageGridActivity extends FragmentActivity {

	private static final String TAG = "ImageGridActivity";

	public static final int PICK_FROM_CUSTOM_GALLERAY = 10030;

	final CharSequence itemList[] = {"사진 찍기","사진 선택 하기"};
	
	public final static String SELECTED_FILE_LIST = "FILE_LIST";

	private int 	_max_count;

	private Fragment _fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the caller passes no "count", and the fragment then finishes this
		// activity.
		_max_count = getIntent().getIntExtra("count", 0);

		_fragment = getSupportFragmentManager().findFragmentByTag(TAG);
		// After recreation the fragment manager already holds the tagged fragment, so a second one
		// is not added.
		if (_fragment == null) {
			Log.e(TAG, "_fragment is null");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, new ImageGridFragment(_max_count), TAG);
			ft.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-resolves the fragment so later results are forwarded to the instance that is
		// currently attached.
		_fragment = getSupportFragmentManager().findFragmentByTag(TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {

		case MESSAGE_TYPE.RESULTCODE_TAKE_IMAGE: {

			// A cancelled or empty capture finishes without calling setResult.
			if (null == intent || RESULT_OK != resultCode) {
				finish();
				return;
			}

			ArrayList<String> fileList = new ArrayList<String>();
			fileList.clear();

			UriToFile _uriTofile = new UriToFile(this);
			// The capture URI is resolved to a file path, and the result list holds only that one
			// entry.
			fileList.add(_uriTofile.uriToFileConvert(intent.getData()).toString());

			// Reuses the launching intent, so its original extras travel back alongside
			// SELECTED_FILE_LIST.
			Intent sendIntent = getIntent();
			sendIntent.putExtra(SELECTED_FILE_LIST, fileList);
			setResult(RESULT_OK, sendIntent);
			finish();
			break;
		}

		default:
			if (_fragment != null) {
				_fragment.onActivityResult(requestCode, resultCode, intent);
			}
			break;
		}
	};

}
