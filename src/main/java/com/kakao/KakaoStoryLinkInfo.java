/*
 * Link information from a story link scrape, bound from JSON by Jackson. Snake-case JSON keys map
 * onto the fields, unknown keys are ignored, and null fields are left out when serialising.
 * isValidResult treats a result as usable only when url and host are both present. toString writes
 * the object back out as JSON through one shared ObjectMapper.
 */
package com.kakao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kakao.helper.Logger;

import java.util.List;

/**
 * 카카오스토리 링크 스크랩 결과로 얻어진 링크 정보
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class KakaoStoryLinkInfo {
	@JsonProperty("requested_url")
	private String requestURL;

	@JsonProperty("url")
	private String url;

	@JsonProperty("host")
	private String host;

	@JsonProperty("title")
	private String title;

	/**
	 * The image key holds a JSON array of strings; it is null when that key is absent.
	 */
	@JsonProperty("image")
	private List<String> image;

	@JsonProperty("description")
	private String description;

	public String getRequestURL() {
		return requestURL;
	}

	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * JsonIgnore stops Jackson from treating this boolean getter as a validResult property when
	 * toString serialises the object.
	 */
	@JsonIgnore
	public boolean isValidResult() {
		return null != url && null != host;
	}

	/**
	 * One static mapper is reused by every instance instead of being built on each toString call.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	@Override
	public String toString() {
		String objAsString;
		try {
			objAsString = objectMapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			Logger.getInstance().e(e);
			// On a serialisation failure the error is logged and toString returns null instead of
			// throwing.
			objAsString = null;
		}

		return objAsString;
	}
}
