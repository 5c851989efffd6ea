/*
 * Builds the signed request URL that reports a pending reward item as completed. initialize must
 * run first to supply the media code, secret key and context. buildCompleteRewardUrl then signs
 * those values together with the reward values through RequestSigner, packs them into a query
 * string, Base64-encodes it with IgawBase64 and appends it to the fixed endpoint.
 */
package com.igaworks.adpopcorn.cores.reward.complete;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.common.RequestSigner;
import com.igaworks.util.IgawBase64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class CompleteRewardUrlBuilder {
	
	private Context context;
	protected String getCompleteRewardUrl() {
		return "https://live.adbrix.igaworks.com/AdPOPcorn/2/api/Media/MediaService.svc/CompletePendingRewardItem?q=";
	}
	
	private String sdkVersion=APUpdateLog.SDK_VERSION;
	private String lastUrl = null;
	private String mediaCode = null;
	private String secretKey = null;
	
	public String buildCompleteRewardUrl(String userId, String itemKey, String cv, String rtId, String puid)
			throws InvalidKeyException, NoSuchAlgorithmException {
		
		// The signed text joins these values with no separators, in this order; a value still
		// null, such as mediaCode before initialize, is written as "null".
		String prevString = mediaCode + userId + itemKey + cv + rtId;
		String mac = RequestSigner.sign(secretKey, prevString);
		
		// itemKey goes out as gusn and rtId as rkey. The puid argument is sent as adid, while the
		// puid field comes from RequestSigner.getPuid(context).
		String q = String.format("mc=%s&usn=%s&gusn=%s&cv=%s&sign=%s&rkey=%s&puid=%s&version=%s&adid=%s",
				mediaCode, userId, itemKey, cv, mac, rtId, RequestSigner.getPuid(context), sdkVersion, puid);
		q = IgawBase64.encodeString(q);
		// lastUrl keeps the most recent URL on the instance.
		lastUrl = getCompleteRewardUrl() + q;
		
		return lastUrl;
	}

	public void initialize(String mediaCode, String secretKey, Context context){
		this.mediaCode = mediaCode;
		this.secretKey = secretKey;
		this.context = context;
	}
}
