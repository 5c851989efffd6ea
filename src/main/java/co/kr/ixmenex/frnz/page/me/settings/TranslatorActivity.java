/*
 * A voice translation test screen. Each language-pair button stops any speech, stores the pair
 * code in type and starts a SpeechRecognizer with the source language's locale. When results
 * arrive, the first candidate is shown and passed with type to TranslatorTask. TranslatorListener
 * then appends the translation, picks a speech locale from the returned pair code and speaks the
 * text. mTTS lives from onCreate to onDestroy, and type is shared between the tap that starts
 * listening and the callback that sends the text.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.TranslatorTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class TranslatorActivity extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

	Dialog mDialog;
	/**
	 * Created in onCreate with this activity as its init listener and shut down in onDestroy; it
	 * speaks each translation.
	 */
	private TextToSpeech mTTS;
	String text = "21일 경기도 성남시 분당구의 한 신축 공사장에서 불이 나 오후 한때 일대가 검은 연기로 뒤덮였다.";

	ImageView post;
	ImageView comOfCom;
	ImageView friend;
	ImageView request;
	ImageView user;
	ImageView preview;
	ImageView visitor;
	ImageView like;
	ImageView comment;
	ImageView notice;

	String postFlag;
	String comOfComFlag;
	boolean friendFlag;
	String requestFlag;
	boolean userFlag;
	boolean previewFlag;
	String visitorFlag;
	String likeFlag;
	String commentFlag;
	String noticeFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.translator_layout);

		ActionTitle at = new ActionTitle(this, findViewById(R.id.set_alarm_title), ActionTitle.TITLE_THEME_GREEN);
		at.setTitleText("Translator Test");
		at.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTTS = new TextToSpeech(this, this);
		findViewById(R.id.btn_kr_en).setOnClickListener(this);
		findViewById(R.id.btn_kr_jp).setOnClickListener(this);
		findViewById(R.id.btn_kr_chn).setOnClickListener(this);
		findViewById(R.id.btn_kr_es).setOnClickListener(this);
		findViewById(R.id.btn_en_kr).setOnClickListener(this);
		findViewById(R.id.btn_jp_kr).setOnClickListener(this);
		findViewById(R.id.btn_chn_kr).setOnClickListener(this);
		findViewById(R.id.btn_es_kr).setOnClickListener(this);

		recognition = (TextView) findViewById(R.id.input_result);

	}

	@Override
	public void onInit(int status) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the speech engine after the activity itself is torn down.
		mTTS.shutdown();
	}

	@Override
	public void onClick(View v) {
		// Cuts off speech from an earlier translation so it does not overlap the new recording.
		mTTS.stop();
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		// Each button sets type, the pair code later sent with the recognized text, and the
		// recognition locale: Korean for the 1xx pairs, and the foreign language for the 2xx
		// pairs.
		if (v.getId() == R.id.btn_kr_en) {
			type = KOREAN_TO_ENGLISH;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		} else if (v.getId() == R.id.btn_kr_jp) {
			type = KOREAN_TO_JAPANESE;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		} else if (v.getId() == R.id.btn_kr_chn) {
			type = KOREAN_TO_CHINESE;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		} else if (v.getId() == R.id.btn_kr_es) {
			type = KOREAN_TO_SPANISH;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		} else if (v.getId() == R.id.btn_en_kr) {
			type = ENGLISH_TO_KOREAN;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		} else if (v.getId() == R.id.btn_jp_kr) {
			type = JAPANESE_TO_KOREAN;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja-JP");
		} else if (v.getId() == R.id.btn_chn_kr) {
			type = CHINESE_TO_KOREAN;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		} else if (v.getId() == R.id.btn_es_kr) {
			type = SPANISH_TO_KOREAN;
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
		}

		// A new recognizer is made on each tap; its results go to listener, which reads the type
		// set above.
		SpeechRecognizer mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		mRecognizer.setRecognitionListener(listener);
		mRecognizer.startListening(i);
	}

	private RecognitionListener listener = new RecognitionListener() {

		@Override
		public void onBufferReceived(byte[] buffer) {

		}

		@Override
		public void onEvent(int eventType, Bundle params) {

		}

		@Override
		public void onPartialResults(Bundle partialResults) {

		}

		@Override
		public void onResults(Bundle results) {
			String strKey = SpeechRecognizer.RESULTS_RECOGNITION;
			ArrayList<String> mResult = results.getStringArrayList(strKey);

			// Only the first candidate is used, so a list of "hello" and "yellow" yields "hello".
			String[] rs = new String[mResult.size()];
			mResult.toArray(rs);

			String recognizeResult = "";

			recognizeResult += rs[0];
			recognition.setText(recognizeResult);

			// Translates with the type from the latest tap; the result is delivered to
			// TranslatorListener.onSuccess.
			new TranslatorTask(TranslatorActivity.this, recognizeResult, type, new TranslatorListener()).showProgress(true).execute();
		}

		@Override
		public void onBeginningOfSpeech() {

		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onError(int error) {

		}

		@Override
		public void onReadyForSpeech(Bundle params) {

		}

		@Override
		public void onRmsChanged(float rmsdB) {

		}

	};

	private TextView recognition;
	/**
	 * Pair codes: 1xx translate from Korean and 2xx translate into Korean. The code comes back as
	 * text in the "type" entry of the task's result.
	 */
	public static final int KOREAN_TO_ENGLISH = 100;
	public static final int KOREAN_TO_JAPANESE = 101;
	public static final int KOREAN_TO_CHINESE = 102;
	public static final int KOREAN_TO_SPANISH = 103;
	public static final int ENGLISH_TO_KOREAN = 200;
	public static final int JAPANESE_TO_KOREAN = 201;
	public static final int CHINESE_TO_KOREAN = 202;
	public static final int SPANISH_TO_KOREAN = 203;
	public static final int LANGUAGE_AUTO_DETECT = 10000;

	private String result;
	/**
	 * Set in onClick before listening starts and read in onResults.
	 */
	private int type;

	/**
	 * Receives the task result as a map with "text", the translation, and "type", the pair code as
	 * a decimal string.
	 */
	class TranslatorListener extends PostTaskListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>) obj;
			String text = result.get("text");
			// The type value must be decimal integer text, since each branch below parses it with
			// Integer.parseInt.
			String type = result.get("type");

			// Keeps the recognized text and appends the translation, so "hello" turns into "hello
			// -> " followed by the translated text.
			recognition.setText(recognition.getText() + " -> " + text);

			// Picks the speech language from the type of the translated pair.
			if (Integer.parseInt(type) == KOREAN_TO_ENGLISH)
				mTTS.setLanguage(Locale.US);
			else if (Integer.parseInt(type) == KOREAN_TO_JAPANESE)
				mTTS.setLanguage(Locale.JAPANESE);
			else if (Integer.parseInt(type) == KOREAN_TO_CHINESE)
				mTTS.setLanguage(Locale.CHINESE);
			else if (Integer.parseInt(type) == ENGLISH_TO_KOREAN)
				mTTS.setLanguage(Locale.KOREAN);
			else if (Integer.parseInt(type) == JAPANESE_TO_KOREAN)
				mTTS.setLanguage(Locale.KOREAN);
			else if (Integer.parseInt(type) == CHINESE_TO_KOREAN)
				mTTS.setLanguage(Locale.KOREAN);
			else if (Integer.parseInt(type) == KOREAN_TO_SPANISH)
				mTTS.setLanguage(new Locale("es", "ES"));
			else if (Integer.parseInt(type) == SPANISH_TO_KOREAN)
				mTTS.setLanguage(Locale.KOREAN);

			// QUEUE_FLUSH drops anything still queued so only the latest translation is spoken; if
			// no branch above matched, the language set earlier stays in effect.
			mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}

		@Override
		public void onException(Object obj) {

		}

	}

}
