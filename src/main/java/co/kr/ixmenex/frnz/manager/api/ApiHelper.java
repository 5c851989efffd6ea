package co.kr.ixmenex.frnz.manager.api;

import android.content.Context;
import android.text.TextUtils;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.encryption.EncryptManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the API clients. A request is an AES-encrypted JSON body, posted as a form to
 * API_URL + lang + path; the reply is plain JSON with result_code, message and result_set.
 */
public class ApiHelper {

	public static final String API_URL = "https://api.service.example:8443/";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	protected Context mContext;
	protected PreferencesManager preference;
	/** Path segment after API_URL, e.g. "ko": the device language. */
	protected String lang;

	/**
	 * Requests share this one field, so calls on the same instance must run one at a time.
	 * setConnection sets it, and jsonParamsToStringReturn uses and disconnects it.
	 */
	private HttpURLConnection conn;

	public ApiHelper(Context context){
		mContext = context;
		preference = new PreferencesManager(context);
		// The language is read once, here. A later change of the device locale does not reach an
		// existing instance.
		lang = Locale.getDefault().getLanguage();
	}

	protected void setConnection(URL url, String method) throws IOException{
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		String token = preference.getSSOAccessToken();
		// TextUtils.isEmpty covers both null and "". Without a token the request goes out with no
		// Authorization header.
		if(!TextUtils.isEmpty(token)){
			conn.setRequestProperty("Authorization", "Bearer " + token);
		}
	}

	/**
	 * Form body "data=<AES(json)>&key=<RSA(AES key)>&iv=<RSA(IV)>", each value Base64 with only
	 * '+' escaped (EncryptManager).
	 */
	protected String encrypt(String json) throws Exception{
		EncryptManager.recreate();
		return "data=" + EncryptManager.AESencode(json)
				+ "&key=" + EncryptManager.RSAencryptPassword(mContext)
				+ "&iv=" + EncryptManager.RSAencryptIV(mContext);
	}

	/**
	 * Sends params on the connection opened by setConnection and returns the reply text.
	 */
	protected String jsonParamsToStringReturn(String params) throws IOException{
		try{
			OutputStream os = conn.getOutputStream();
			// The body is written and its stream closed before getInputStream, which sends the
			// request and waits for the reply.
			os.write(params.getBytes("UTF-8"));
			os.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while((line = br.readLine()) != null){
				// readLine drops the line breaks, so a multi-line reply is joined into one line.
				// JSON parsing does not depend on them.
				sb.append(line);
			}
			br.close();
			return sb.toString();
		}finally{
			// The disconnect is in finally, so the connection is released even when writing or
			// reading throws.
			conn.disconnect();
		}
	}

	/**
	 * Posts the JSON object of the name/value pairs in fields, plus my_user_id, to path. The map
	 * holds result_code, message, result_set as JSON text and, when result_set is an object, each
	 * of its non-null fields as text. A timeout gives SOCKETTIME_ERROR with the network error
	 * message; any other failure gives null.
	 */
	protected Map<String, String> request(String path, Object... fields){
		Map<String, String> result = new HashMap<String, String>();
		try{
			// The URL is API_URL + lang + path, with no separator added. For lang "ko" and path
			// "/user/login", the URL ends in "ko/user/login".
			setConnection(new URL(API_URL + lang + path), "POST");
			JSONObject json = new JSONObject();
			// fields must alternate name, value. An odd count throws
			// ArrayIndexOutOfBoundsException, which the catch below turns into null.
			for(int i = 0; i < fields.length; i += 2){
				// Numbers, booleans and JSONArrays go in as JSON values, not text. A null value
				// leaves the name out of the body.
				json.put((String) fields[i], fields[i + 1]);
			}
			// my_user_id is put last, so it replaces any field of that name.
			json.put("my_user_id", preference.getMyUserId());

			JSONObject obj = new JSONObject(jsonParamsToStringReturn(encrypt(json.toString())));
			// A reply without result_code throws here, and the call returns null. A missing
			// message becomes "".
			result.put("result_code", obj.getString("result_code"));
			result.put("message", obj.optString("message"));

			Object set = obj.opt("result_set");
			// A null or absent result_set leaves both it and its fields out of the map.
			if(set != null && set != JSONObject.NULL){
				result.put("result_set", set.toString());
				if(set instanceof JSONObject){
					JSONObject values = (JSONObject) set;
					Iterator<String> keys = values.keys();
					while(keys.hasNext()){
						String key = keys.next();
						// Null fields are skipped, so get() gives null for both null and absent
						// fields. These fields are put after result_code and message and replace
						// them when result_set uses the same names.
						if(!values.isNull(key))
							result.put(key, values.getString(key));
					}
				}
			}
		}catch(SocketTimeoutException e){
			// Only a timeout yields a map on failure. Callers can tell it apart by this
			// result_code.
			result.put("result_code", RequestResult.SOCKETTIME_ERROR);
			result.put("message", mContext.getString(R.string.network_error_msg));
		}catch(Exception e){
			return null;
		}
		return result;
	}
}
