/*
 * Adapts the Eyou game SDK to the U8 user and payment interfaces through a lazily created
 * singleton. initSDK has to run first: it hooks activity lifecycle events into EyouSDK, shows the
 * splash screen and reports initialization to U8SDK. A successful login stores the Eyou uid in
 * userID. Role-data submission, payment, the gift page and customer service all require userID and
 * do nothing before login. Server flags fetched after role data arrive are forwarded to U8SDK as a
 * config map.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

import com.eyougame.gp.EyouSDK;
import com.eyougame.gp.listener.OnActiveListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.model.PayParam;
import com.eyougame.gp.ui.SplashView;
import com.u8.sdk.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class U8EyouSDK implements IUser, IPay {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static U8EyouSDK instance;

    private Boolean _isShowLoginLayer = false;

    private String appKey;
    private int appID;

    /**
     * Null until a login succeeds. It gates submitExtendData, pay, openFacebook and
     * openCustomerService.
     */
    private String userID;

    public static U8EyouSDK getInstance() {
        if (instance == null) {
            instance = new U8EyouSDK();
        }
        return instance;
    }

    /**
     * Reads nothing from params, so the two-argument initSDK behaves the same as initSDK(context).
     */
    private void parseSDKParams(SDKParams params) {

    }


    public void initSDK(Activity context, SDKParams params) {
                parseSDKParams(params);
                initSDK(context);
            }

    public void initSDK(final Activity context) {

        // Replaces the U8SDK activity callback so that onDestroy and onActivityResult reach
        // EyouSDK. The resume, pause and stop hooks are left empty.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {
                EyouSDK.getInstance().onDestroy();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The adapter's own handling runs before the result is passed on to EyouSDK.
                super.onActivityResult(requestCode, resultCode, data);
                EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }

        });
        // 开启欢迎界面
        SplashView.show(context);

        // 初始化SDK
        EyouSDK.sdkInitialize(context);

        // Initialization is flagged and reported to U8SDK through onCallback(0, 1, "{}") as soon
        // as sdkInitialize returns.
        U8SDK.getInstance().setInitSDK(true);
        // 初始化回调
        U8SDK.getInstance().onCallback(0, 1, "{}");
    }

    public void login(Activity context) {
        // 登录
        LogUtil.d("login");
        EyouSDK.getInstance().login(context, new OnLoginListener() {
            @Override
            public void onLoginFailed(String msg) {
                // A failed login is only logged. U8SDK gets no result, and userID keeps whatever
                // value it had before.
                LogUtil.i("UgameSDK onLoginFailed reason:" + msg);
            }

            @Override
            public void onLoginSuccessful(String sdkuid) {
                LogUtil.i("UgameSDK onLoginSuccessful" + sdkuid);

                userID = sdkuid;

                // The Eyou uid is passed as both arguments to onLoginResult.
                U8SDK.getInstance().onLoginResult(sdkuid, sdkuid);

            }

        });

    }

    public void submitExtendData(final Activity context, UserExtraData data) {

        LogUtil.i("submitExtendData dataType: " + data.getDataType());

        // Only data type 3 with a logged-in user triggers the Eyou service-info request; other
        // types are just logged.
        if (data.getDataType() == 3 && userID != null) {

            EyouSDK.getInstance().initEyouServiceInfo(context, data.getServerID(), data.getRoleID(), userID, new OnActiveListener() {

                @Override
                public void onSuccess(boolean isfbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow) {

                    LogUtil.d("isFBshow :" + isfbShow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow );

                    HashMap<String, Object> svrCfgMap = new HashMap<String, Object>();
                    // Each flag is stored as 1 or 0. For example, isfbShow true and isEvalShow
                    // false give is_fb_btn_show 1 and is_eval_show 0.
                    svrCfgMap.put("is_fb_btn_show", isfbShow ? 1 : 0);
                    svrCfgMap.put("is_more_pay_show", isMorePayShow ? 1 : 0);
                    svrCfgMap.put("is_fb_effect_show", isFbEffectShow ? 1 : 0);
                    svrCfgMap.put("is_eval_show", isEvalShow ? 1 : 0);


                    /* 适配台币用 */
                    boolean isTWDBasePay = EyouSDK.getInstance().isTWDCurrency(context);

                    // currency_type and group_tag get the same value: TWD when EyouSDK reports a
                    // TWD currency for this context, otherwise USD.
                    if (isTWDBasePay) {
                        svrCfgMap.put("currency_type", "TWD");
                        svrCfgMap.put("group_tag", "TWD");
                    } else {
                        svrCfgMap.put("currency_type", "USD");
                        svrCfgMap.put("group_tag", "USD");
                    }

                    // The map reaches U8SDK only from this success callback, so if the request
                    // never succeeds no server config is added.
                    U8SDK.getInstance().addSvrCfgMap(svrCfgMap);
                }

            });

        }
    }

    public void pay(final Activity context, PayParams data) {
        // 支付
        if (userID != null){
            PayParam eyouPayParam = new PayParam();
            eyouPayParam.serverId = data.getServerId();
            eyouPayParam.roleid = data.getRoleId();
            eyouPayParam.sdkuid = userID;
            eyouPayParam.product = data.getProductName();
            // The price is divided by 100 before being turned into the amount string.
            eyouPayParam.amount = String.valueOf(data.getPrice() / 100);
            eyouPayParam.googleSku = data.getTdProductId();
            eyouPayParam.cpOrderId = data.getOrderID();
            eyouPayParam.ctext = "";
            // getMorePay picks the route. A value of 1 opens morePay with server, role, uid and
            // order ID and leaves eyouPayParam unused. A value of 2 sends the built param to
            // freePurchase. Any other value runs the normal eyouPay.
            if(data.getMorePay().equals("1")){
                EyouSDK.getInstance().morePay(context, data.getServerId(), data.getRoleId(), userID, data.getOrderID());
            }else if(data.getMorePay().equals("2")){
                EyouSDK.getInstance().freePurchase(context,eyouPayParam);
            } else {
                EyouSDK.getInstance().eyouPay(context, eyouPayParam); // 正常付费
            }
        }

    }

    public void exit(Activity context) {
        // 退出
    }

    /**
     * Logout only turns off Eyou auto-login. userID stays set and U8SDK is not notified.
     */
    public void logout(Activity context) {
        // 登出
        EyouSDK.getInstance().setAutoLoginStauts(context, false);

    }

    public void openFacebook(Activity context,String data) {
        // 打开facebook
        if (userID != null){
            try {

                // data must be a JSON object with string fields server_id and role_id. If parsing
                // or lookup fails, the exception is printed and no gift page opens.
                JSONObject jdata = new JSONObject(data);
                EyouSDK.getInstance().startForGift(context, jdata.getString("server_id"), jdata.getString("role_id"), userID);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Unlike the other entry points, this needs no login and ignores data; it opens the store page
     * for the app's own package name.
     */
    public void evaluate(Activity context,String data) {
        // 评价
        EyouSDK.getInstance().goGooglePlay(context,context.getPackageName());
    }

    public void openCustomerService(Activity context, String data) {
        // 聊天
        if (userID != null){
            try {

                // Takes the same JSON shape as openFacebook; on a JSONException the
                // customer-service screen is not opened.
                JSONObject jdata = new JSONObject(data);

                EyouSDK.getInstance().openCustomerService(jdata.getString("server_id"), jdata.getString("role_id"), userID);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
