package com.u8.sdk.utils;

/**
 * The answer to a U8HttpUtils request, called on the main thread.
 */
public interface U8HttpCallback {

	/** responseCode is the HTTP status, or -1 when no answer came */
	void onError(Exception e, int responseCode);

	void onResponse(String res, int responseCode);
}
