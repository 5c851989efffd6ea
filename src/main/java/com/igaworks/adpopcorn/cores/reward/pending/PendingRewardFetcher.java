/*
 * Builds the signed URL that requests a user's pending reward items. initialize stores the media
 * code, user number, secret key and context. buildPendingRewardUrl uses the current time in
 * milliseconds as the cv value, stores it in pendingKey and in the static RequestState.pendingKey,
 * signs the media code, user number and cv with RequestSigner, and appends the Base64-encoded
 * query to the fixed endpoint. With no secret key it returns null, and only the local pendingKey
 * is updated.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.common.RequestSigner;
import com.igaworks.adpopcorn.cores.state.RequestState;
import com.igaworks.util.IgawBase64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;

public class PendingRewardFetcher {
	
   private Context context;
   
   protected String getPendingRewardUrl() {
			return "https://live.adbrix.igaworks.com/AdPOPcorn/2/api/Media/MediaService.svc/GetPendingRewardItems?q=";
	}
   
   private String pendingUrl=null;
   private String sdkVersion=APUpdateLog.SDK_VERSION;
   private String mediaCode=null;
	private String userNo=null;
	private String secretKey=null;
	@SuppressWarnings("unused")
	private String reserved1=null;
	@SuppressWarnings("unused")
	private String reserved2=null;
	@SuppressWarnings("unused")
	private String reserved3=null;
	/**
	 * Holds the cv from the latest buildPendingRewardUrl call, set even when that call returns
	 * null.
	 */
	private String pendingKey;
	
	public PendingRewardFetcher() {

	}
	
	  public void setPendingKey(String key){
			this.pendingKey = key;
		}

	public void initialize(String mediaCode,String userNo,String secretKey, Context context) {
		this.mediaCode=mediaCode;
		this.userNo=userNo;
		this.secretKey=secretKey;
		this.context = context;
	}
	  
	  
	    public String getMediaCode()
	    {
	        return mediaCode;
	    }
	    
	    public String buildPendingRewardUrl(String adId) throws InvalidKeyException, NoSuchAlgorithmException
	    {
	        // the current timestamp serves as cv and as the pending key
	        Timestamp ts = new Timestamp((new Date()).getTime());
	        // cv is the millisecond count written as decimal digits, so each call that falls in a
	        // later millisecond yields a different value.
	        String cv = Long.toString(ts.getTime());
	        setPendingKey(cv);
	        
	        // Signing needs the secret key, so a null key ends the call with a null result and no
	        // URL.
	        if(this.getSecretKey() != null)
	        {
	            // Set only on this branch, so RequestState.pendingKey keeps its earlier value
	            // whenever the method returns null.
	            RequestState.pendingKey = cv;
	            
	            // The signed text is the media code, user number and cv joined with no separators;
	            // a null user number is written as "null".
	            String prevString = "" + this.getMediaCode() + this.getUserNo() + "" + cv;
	            String mac = RequestSigner.sign(this.getSecretKey(), prevString);
	            
	            // gusn is sent empty, and adId goes out as adid.
	            String q = String.format("mc=%s&usn=%s&gusn=%s&cv=%s&sign=%s&puid=%s&version=%s&adid=%s", this.getMediaCode(), this.getUserNo(), "", cv, mac, RequestSigner.getPuid(context), this.sdkVersion, adId);
	            
	            q = IgawBase64.encodeString(q);
	            pendingUrl = getPendingRewardUrl() + q;
	            return pendingUrl;
	        }
	        else
	        return null;
	        
	    }
	   
	public String getUserNo() {
		return userNo;
	}

	public String getSecretKey() {
		return secretKey;
	}
}
