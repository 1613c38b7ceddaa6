package com.u8.sdk;

/**
 * A plugin that takes the game's calls of U8SDK.callFunction.
 */
public interface IPlugin {

	void callFunction(int funcCode, String arg);
}
