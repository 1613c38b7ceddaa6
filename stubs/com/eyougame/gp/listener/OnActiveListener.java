/* Stand-in for the Eyou SDK's listener of server and role registration (see EyouSDK). */
package com.eyougame.gp.listener;

public interface OnActiveListener {

	void onSuccess(boolean isfbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
