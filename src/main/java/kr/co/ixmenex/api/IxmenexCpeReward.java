/*
 * Requests this app's ad reward on a background thread and reports back on the UI thread.
 * execute() starts a thread that builds JSON from the device's ANDROID_ID, the package name and a
 * rooted flag, RSA-encrypts it, Base64-encodes it and posts it as form field q. Each key of the
 * reply's JSON becomes an entry of the response map; any failure replaces the map with an empty
 * RESULT_CODE and the exception text. The status that ResultCode derives is saved through
 * StepStorage before the callback runs, and a positive status counts as success.
 */
package kr.co.ixmenex.api;

import android.app.Activity;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Asks the ad server for the CPE reward of this app (campaign = package name) for the member of
 * this device (ANDROID_ID). The server answers RESULT_CODE/RESULT_MSG; the status of the code is
 * kept as the step and handed to the callback.
 */
public class IxmenexCpeReward {
	private static final String TAG = "IxmenexCpeReward";
	private static final String REWARD_URL = "https://ad.ixmenex.example:8444/cpe/reward";

	public interface IxmenexCpeRewardCallback {
		void onResult(boolean result, Integer step, String message);
	}

	private Activity activity;
	private IxmenexCpeRewardCallback callback;

	public IxmenexCpeReward(Activity activity) {
		this.activity = activity;
		AdLogger.checkDebugMode(activity);
	}

	public void setIxmenexCpeRewardCallback(IxmenexCpeRewardCallback callback) {
		this.callback = callback;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> response = request();
				AdLogger.logMap(0, TAG, response);
				final int status = ResultCode.fromResultCode(response).getStatus();
				// The step is saved on the worker thread before posting to the UI, so it is stored
				// even when no callback is set.
				StepStorage.saveStep(activity, status);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The callback is read only when the UI Runnable runs, so setting it after
						// execute() still takes effect if that happens first.
						if (callback != null) {
							callback.onResult(status > 0, status, response.get("RESULT_MSG"));
						}
					}
				});
			}
		}).start();
	}

	// 루팅 여부는 서버에 함께 보낸다 (거절 코드는 없다).
	private Map<String, String> request() {
		Map<String, String> response = new HashMap<String, String>();
		HttpURLConnection conn = null;
		try {
			JSONObject json = new JSONObject();
			json.put("member", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("app", activity.getPackageName());
			json.put("rooted", RootChecker.isDeviceRooted() ? "y" : "n");
			AdLogger.logDebug(TAG, "request : " + json + ", last step : " + StepStorage.getStep(activity));
			// NO_WRAP keeps the Base64 ciphertext on one line; URLEncoder then escapes its +, /
			// and = characters for the form body.
			String q = Base64.encodeToString(RsaCryptor.encrypt(json.toString()), Base64.NO_WRAP);

			conn = (HttpURLConnection) new URL(REWARD_URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(("q=" + URLEncoder.encode(q, "UTF-8")).getBytes("UTF-8"));
			os.close();

			// The \A delimiter makes next() return the whole stream as one token. An empty body
			// gives "", which JSONObject rejects, and that sends control to the catch block.
			Scanner sc = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			JSONObject result = new JSONObject(sc.hasNext() ? sc.next() : "");
			sc.close();
			Iterator<String> keys = result.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString turns numbers and other JSON values into text, so every value in the
				// map is a string.
				response.put(key, result.getString(key));
			}
			if (!response.containsKey("RESULT_CODE")) {
				throw new IllegalStateException("no RESULT_CODE");
			}
		} catch (Exception e) {
			AdLogger.logError(TAG, "request failed", e);
			// The map is cleared first so that entries read before the failure don't mix with the
			// failure entries.
			response.clear();
			// "" matches only INVALIDDATA
			response.put("RESULT_CODE", "");
			response.put("RESULT_MSG", e.toString());
		} finally {
			if (conn != null) {
				// Disconnect runs on success and failure alike, whenever a connection was opened.
				conn.disconnect();
			}
		}
		return response;
	}
}
