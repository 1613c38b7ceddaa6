package com.u8.sdk;

/**
 * Receives every result the SDK sends back to the game.
 */
public interface IU8SDKListener {

	void onCallback(int code, int resultCode, String data);
}
