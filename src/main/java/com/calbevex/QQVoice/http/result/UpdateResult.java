/*
 * The answer to a version check: forced, version and url on top of BaseResult.
 */
package com.calbevex.QQVoice.http.result;

public class UpdateResult extends BaseResult {
	/** 1 when the update is forced. */
	private int forced;
	private String version;
	private String url;

	/**
	 * CheckVersionThread treats any value but 1, including the default 0, as an optional update.
	 */
	public int getForced() {
		return forced;
	}

	public void setForced(int forced) {
		this.forced = forced;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
