package com.u8.sdk;

import android.app.Activity;

/**
 * The channel's pay plugin.
 */
public interface IPay {

	void pay(Activity context, PayParams data);
}
