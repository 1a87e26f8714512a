/*
 * Maps the generic SsjjFN adapter calls onto the 4399 OperateCenter SDK. init builds the
 * OperateCenterConfig from FNConfig4399Hezi. login first tries the SDK's init, which can restore a
 * session, and falls back to the SDK login screen. pay first gets an order id from
 * SsjjFNLogManager and only then calls recharge. Login state is held in mIsLogin, mUser and mUid
 * and is changed by the login, switch, logout and exit-dialog callbacks. Results reach the game
 * only through mUserListener, so setUserListener must be called before login. Methods without an
 * activity parameter use mActivity, which only init, login and pay set.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.SsjjFNSplashManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAdapter4399Hezi extends SsjjFNAdapter {
    /**
     * Last activity passed to init, login or pay; showPlatformExitDialog, logSelectServer, exit
     * and startPay use it.
     */
    private Activity mActivity;
    /**
     * Server order id with "_" and the product uid appended; startPay reads only the part before
     * the first "_".
     */
    private String mFNSDKOrderId;
    /**
     * Uid from the last login or switch, or the one passed to logLoginFinish; sent with the role
     * and server log calls.
     */
    private String mUid;
    /**
     * Converted user from the last login or switch; login replays it to the listener while
     * mIsLogin is set.
     */
    SsjjFNUser mUser;
    private SsjjFNUserListener mUserListener;
    /**
     * Set true by every successful login or switch; cleared by logout, a failed login, a confirmed
     * exit and onDestroy.
     */
    private boolean mIsLogin = false;
    /**
     * At most one dialog is kept here, because showLoadingDialog hides any previous one first.
     */
    private ProgressDialog mLoadingDialog = null;

    /**
     * Copies the 4399 ids into the global FNConfig; init later overwrites the platform id and tag.
     */
    FNAdapter4399Hezi() {
        FNConfig.fn_gameId = FNConfig4399Hezi.fn_gameId;
        FNConfig.fn_platformId = FNConfig4399Hezi.fn_platformId;
        FNConfig.fn_platformTag = FNConfig4399Hezi.fn_platformTag;
    }

    @Override
    public boolean isSurportFunc(String func) {
        // Only logout, the platform exit dialog and switching users are reported as supported.
        return isIn(func, SsjjFNTag.FUNC_logout, SsjjFNTag.FUNC_showPlatformExitDialog, SsjjFNTag.FUNC_switchUser);
    }

    @Override
    public void init(final Activity activity, final SsjjFNInitListener listener) {
        this.mActivity = activity;
        SsjjFNLogManager.getInstance().logAppOpen(activity);
        // toUser reads FNConfig at conversion time, so every user converted after init carries
        // these two values.
        FNConfig.fn_platformId = "1";
        FNConfig.fn_platformTag = "4399";
        // The splash, the SDK config and the success callback all run on the UI thread, in that
        // order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FNAdapter4399Hezi.this.mActivity = activity;
                SsjjFNSplashManager.showSplash(activity);
                int orientation = FNConfig4399Hezi.orientation;
                OperateCenterConfig.PopLogoStyle popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE;
                // 2, 3 and 4 pick styles TWO to FOUR; 1 and any other value keep ONE. For example,
                // popLogoStyle 3 gives POPLOGOSTYLE_THREE.
                switch (FNConfig4399Hezi.popLogoStyle) {
                    case 2:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_TWO;
                        break;
                    case 3:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_THREE;
                        break;
                    case 4:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_FOUR;
                        break;
                }
                OperateCenterConfig.PopWinPosition popWinPosition = OperateCenterConfig.PopWinPosition.POS_LEFT;
                // 2 to 4 pick top, right or bottom; 1 and any other value keep POS_LEFT.
                switch (FNConfig4399Hezi.popWinPosition) {
                    case 2:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_TOP;
                        break;
                    case 3:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_RIGHT;
                        break;
                    case 4:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_BOTTOM;
                        break;
                }
                OperateCenterConfig config = new OperateCenterConfig.Builder(FNAdapter4399Hezi.this.mActivity).setDebugEnabled(FNConfig4399Hezi.debugEnabled).setOrientation(orientation).setPopLogoStyle(popLogoStyle).setPopWinPosition(popWinPosition).setSupportExcess(FNConfig4399Hezi.supportExcess).setGameKey(FNConfig4399Hezi.gameKey).setSMEnable(FNConfig4399Hezi.smEnable).build();
                OperateCenter.getInstance().setConfig(config);
                LogUtil.log("== hezi init finish ==");
                // The listener may be null; init still completes.
                if (listener != null) {
                    listener.onSucceed();
                }
            }
        });
    }

    @Override
    public void login(final Activity activity) {
        LogUtil.log("== hezi login1 ==");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FNAdapter4399Hezi.this.mActivity = activity;
                SsjjFNLogManager.getInstance().logBeforeLogin();
                // While logged in with a cached user, the user is replayed to the listener with no
                // SDK call. If the flag is set but no user is cached, the flag is cleared and
                // login runs again, which then reaches startAutoLogin.
                if (FNAdapter4399Hezi.this.mIsLogin) {
                    if (FNAdapter4399Hezi.this.mUser != null) {
                        if (FNAdapter4399Hezi.this.mUserListener != null) {
                            LogUtil.i("已经登录，不重复登录");
                            FNAdapter4399Hezi.this.mUserListener.onLoginSucceed(FNAdapter4399Hezi.this.mUser);
                            return;
                        }
                        return;
                    }
                    FNAdapter4399Hezi.this.mIsLogin = false;
                    FNAdapter4399Hezi.this.login(FNAdapter4399Hezi.this.mActivity);
                    return;
                }
                FNAdapter4399Hezi.this.startAutoLogin();
            }
        });
    }

    /**
     * The listener given to OperateCenter init also receives the SDK's later logout and
     * account-switch events, so it keeps updating the login state after login has finished.
     */
    private void startAutoLogin() {
        LogUtil.log("== hezi login2 ==");
        OperateCenter.getInstance().init(this.mActivity, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isInit, User account) {
                LogUtil.i("onInitFinished: " + isInit);
                // isInit true means the SDK restored a session, and it counts as a successful
                // login without any UI; when false, control falls through to the login screen.
                if (isInit) {
                    FNAdapter4399Hezi.this.mIsLogin = true;
                    SsjjFNUser user = FNAdapter4399Hezi.this.toUser(account);
                    FNAdapter4399Hezi.this.mUser = user;
                    FNAdapter4399Hezi.this.mUid = user.uid;
                    if (FNAdapter4399Hezi.this.mUserListener != null) {
                        LogUtil.i("AutoLogin onLoginSucceed");
                        FNAdapter4399Hezi.this.mUserListener.onLoginSucceed(user);
                        return;
                    } else {
                        Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                        return;
                    }
                }
                FNAdapter4399Hezi.this.startNormalLogin();
            }

            @Override
            public void onUserAccountLogout(boolean isDestroyWin) {
                // Only the flag is cleared; mUser and mUid keep the old account until the next
                // login or switch.
                FNAdapter4399Hezi.this.mIsLogin = false;
                if (FNAdapter4399Hezi.this.mUserListener != null) {
                    FNAdapter4399Hezi.this.mUserListener.onLogout();
                } else {
                    Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                }
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isDestroyWin, User account) {
                LogUtil.i("fnsdk: onSwitchUserAccountFinished, fromUserCenter: " + isDestroyWin + " ,userInfo: " + account.toString());
                // Sets the same state as a normal login but reports it through onSwitchUser.
                SsjjFNUser user = FNAdapter4399Hezi.this.toUser(account);
                FNAdapter4399Hezi.this.mUid = user.uid;
                FNAdapter4399Hezi.this.mUser = user;
                FNAdapter4399Hezi.this.mIsLogin = true;
                if (FNAdapter4399Hezi.this.mUserListener != null) {
                    LogUtil.i("UserCenter onSwitchUserAccountFinished");
                    FNAdapter4399Hezi.this.mUserListener.onSwitchUser(user);
                } else {
                    Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                }
            }
        });
    }

    private void startNormalLogin() {
        OperateCenter.getInstance().login(this.mActivity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean succ, int code, User user) {
                // The flag is cleared only when a listener exists. The failure text is the SDK's
                // message for the code followed by the code, e.g. "<message> (16)".
                if (!succ) {
                    if (FNAdapter4399Hezi.this.mUserListener != null) {
                        FNAdapter4399Hezi.this.mIsLogin = false;
                        FNAdapter4399Hezi.this.mUserListener.onLoginFailed(OperateCenter.getResultMsg(code) + " (" + code + ")");
                        return;
                    } else {
                        Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                        return;
                    }
                }
                FNAdapter4399Hezi.this.mIsLogin = true;
                SsjjFNUser userResult = FNAdapter4399Hezi.this.toUser(user);
                FNAdapter4399Hezi.this.mUid = userResult.uid;
                FNAdapter4399Hezi.this.mUser = userResult;
                if (FNAdapter4399Hezi.this.mUserListener != null) {
                    LogUtil.i("NormalLogin onLoginSucceed");
                    FNAdapter4399Hezi.this.mUserListener.onLoginSucceed(userResult);
                } else {
                    Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                }
            }
        });
    }

    /**
     * Builds the user's ext JSON from the 4399 account fields, the raw platform ids held by
     * SsjjFNLogManager and the current FNConfig ids. uid and name are also copied straight onto
     * the result.
     */
    private SsjjFNUser toUser(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", user.getUid());
            json.put("state", user.getState());
            json.put("name", user.getName());
            json.put("nick", user.getNick());
            json.put("fnpidraw", SsjjFNLogManager.fnPlatId);
            json.put("fntagraw", SsjjFNLogManager.fnPlatTag);
            json.put("fnpid", FNConfig.fn_platformId);
            json.put("fngid", FNConfig.fn_gameId);
            json.put("fntag", FNConfig.fn_platformTag);
        } catch (Exception e) {
            // If a put throws, the ext string keeps only the keys added before it, and the user is
            // still returned.
            e.printStackTrace();
        }
        SsjjFNUser userResult = new SsjjFNUser();
        userResult.uid = user.getUid();
        userResult.name = user.getName();
        userResult.ext = json.toString();
        return userResult;
    }

    @Override
    public void logout(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK is logged out first; the flag is cleared and onLogout fired only when a
                // listener is set.
                OperateCenter.getInstance().logout();
                if (FNAdapter4399Hezi.this.mUserListener != null) {
                    FNAdapter4399Hezi.this.mIsLogin = false;
                    FNAdapter4399Hezi.this.mUserListener.onLogout();
                    return;
                }
                Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
            }
        });
    }

    @Override
    public void setUserListener(SsjjFNUserListener listener) {
        this.mUserListener = listener;
    }

    @Override
    public void pay(final Activity activity, final SsjjFNProduct productInfo, final SsjjFNPayListener payListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FNAdapter4399Hezi.this.mActivity = activity;
                // Example: callbackInfo "abc", serverId 5 and uid "u1" give "c__abcs__5u__u1",
                // which is sent to the order service as {"callback": ...}.
                String externInfo = "c__" + productInfo.callbackInfo + "s__" + productInfo.serverId + "u__" + productInfo.uid;
                JSONObject jsonExt = new JSONObject();
                try {
                    jsonExt.put("callback", externInfo);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // This runnable already runs on the UI thread, so runOnUiThread runs the dialog
                // action right away rather than queuing it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FNAdapter4399Hezi.this.showLoadingDialog(FNAdapter4399Hezi.this.mActivity, "正在生成订单...");
                    }
                });
                // The dialog blocks the UI until the order request calls back, either with an
                // order id or with an exception.
                SsjjFNLogManager.getInstance().getOrderId(productInfo, jsonExt.toString(), new SsjjFNOrderListener() {
                    @Override
                    public void onCompleted(final Bundle bundle) {
                        // Appending "_" and the uid means an order id that itself contains "_" is
                        // cut at its first "_" in startPay.
                        FNAdapter4399Hezi.this.mFNSDKOrderId = bundle.getString("orderId") + "_" + productInfo.uid;
                        LogUtil.i("蜂鸟生成订单号： " + FNAdapter4399Hezi.this.mFNSDKOrderId);
                        // Callbacks may arrive off the UI thread, so the dialog and startPay are
                        // posted back to it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FNAdapter4399Hezi.this.hideLoadingDialog();
                                FNAdapter4399Hezi.this.startPay(productInfo, payListener);
                            }
                        });
                    }

                    @Override
                    public void onException(final SsjjFNException exception) {
                        Log.d("fnsdk", "order fail: " + exception.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FNAdapter4399Hezi.this.hideLoadingDialog();
                                if (payListener != null) {
                                    payListener.onFailed("下单失败！\n" + exception.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A price that is not a decimal integer string fails the pay. The listener must not be null
     * here.
     */
    private void startPay(SsjjFNProduct productInfo, final SsjjFNPayListener listener) {
        try {
            // This parse only validates; the result is dropped and the price is parsed again for
            // recharge. A value past the int range, such as "3000000000", also fails here.
            Integer.parseInt(productInfo.price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            listener.onFailed("商品价格必须为整数");
            return;
        }
        // Example: "ABC123456WXYZ_u1" splits to "ABC123456WXYZ", and dropping the first 3 and last
        // 4 characters leaves "123456". An order id shorter than 7 characters makes substring
        // throw.
        String new_Orderid = this.mFNSDKOrderId.split("_")[0];
        String tmpSplit = new_Orderid.substring(3, new_Orderid.length() - 4);
        // For example, "123456" and a product callbackInfo of "abc" give "123456_abc".
        String callbackInfo = tmpSplit + "_" + productInfo.callbackInfo;
        // Login is checked only after the order id has been fetched, so a failure here comes after
        // the order request.
        if (!OperateCenter.getInstance().isLogin()) {
            listener.onFailed("用户未登录");
            return;
        }
        String productAmount = productInfo.price;
        String productName = productInfo.productName;
        // The name is cut to its first 8 chars, e.g. "ABCDEFGHIJ" becomes "ABCDEFGH".
        if (productName.length() > 8) {
            String newProductName = productName.substring(0, 8);
            Log.i("fnsdk", "fnsdk: productName长度超过8个字符，已被截断: " + productInfo.productName + " -> " + newProductName);
            productName = newProductName;
        }
        // The cut to 32 chars can drop the end of the product's callbackInfo, since the order id
        // part comes first.
        if (callbackInfo.length() > 32) {
            String newCallbackInfo = callbackInfo.substring(0, 32);
            Log.i("fnsdk", "fnsdk: callbackInfo长度超过32个字符，已被截断: " + callbackInfo + " -> " + newCallbackInfo);
            callbackInfo = newCallbackInfo;
        }
        // The excess flag and the server are set on the SDK right before each recharge, so they
        // always match this product.
        OperateCenter.getInstance().setSupportExcess(FNConfig4399Hezi.supportExcess);
        OperateCenter.getInstance().setServer(productInfo.serverId + "");
        // Integer.valueOf cannot fail here, because the same string already parsed above. The
        // listener gets success, or the SDK message with the code in brackets.
        OperateCenter.getInstance().recharge(this.mActivity, Integer.valueOf(productAmount), callbackInfo, productName, new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean succ, int code, String message) {
                if (succ) {
                    listener.onSucceed();
                } else {
                    listener.onFailed(message + " (" + code + ")");
                }
            }
        });
    }

    @Override
    public void switchUser(final Activity activity) {
        // The base implementation runs first; the SDK account switch is then started on the UI
        // thread.
        super.switchUser(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OperateCenter.getInstance().switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {
                    @Override
                    public void onLoginFinished(boolean succ, int code, User user) {
                        Log.d("", "switchAccount: " + succ + ", " + code + ": " + user.toString());
                        if (!succ) {
                            // On failure only a toast is shown; the listener is not told, and the
                            // current login state is kept.
                            Toast.makeText(activity, "切换帐号失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        FNAdapter4399Hezi.this.mIsLogin = true;
                        SsjjFNUser userResult = FNAdapter4399Hezi.this.toUser(user);
                        FNAdapter4399Hezi.this.mUser = userResult;
                        FNAdapter4399Hezi.this.mUid = userResult.uid;
                        if (FNAdapter4399Hezi.this.mUserListener != null) {
                            LogUtil.i("normal switchUser");
                            FNAdapter4399Hezi.this.mUserListener.onSwitchUser(userResult);
                        } else {
                            Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showFloatBar(Activity activity) {
    }

    @Override
    public void showPlatformExitDialog(final SsjjFNExitDialogListener listener) {
        // Uses mActivity, so init, login or pay must have run first. The listener is called
        // without a null check: onExit when the SDK confirms quitting, which also clears the login
        // flag, and onCancel otherwise.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OperateCenter.getInstance().shouldQuitGame(FNAdapter4399Hezi.this.mActivity, new OperateCenter.OnQuitGameListener() {
                    @Override
                    public void onQuitGame(boolean shouldQuitGame) {
                        if (shouldQuitGame) {
                            FNAdapter4399Hezi.this.mIsLogin = false;
                            listener.onExit();
                        } else {
                            listener.onCancel();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void logLoginFinish(String uid) {
        // Replaces the uid from the last login, and later role and server log calls send this
        // value.
        this.mUid = uid;
        SsjjFNLogManager.getInstance().logLoginFinish(uid);
    }

    @Override
    public void logEnterGame(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        super.logEnterGame(serverId, serverName, roleId, roleName, roleLevel);
        // After the base logging, real-name info is requested through SsjjFNSpecial; its result is
        // only logged.
        SsjjFNSpecial.getInstance().invoke(this.mActivity, "getRealNameInfo", null, new SsjjFNListener() {
            @Override
            public void onCallback(int code, String result, SsjjFNParams params) {
                LogUtil.i("============fn r n===========" + code);
            }
        });
    }

    @Override
    public void logSelectServer(String roleId, String serverName, final String serverId) {
        // The selection is logged with mUid before the server id is passed to the SDK on the UI
        // thread.
        SsjjFNLogManager.getInstance().logSelectServer(roleId, this.mUid, serverName, serverId);
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OperateCenter.getInstance().setServer(serverId + "");
            }
        });
    }

    @Override
    public void logCreateRole(String serverId, String roleId, String roleName, String roleLevel) {
        SsjjFNLogManager.getInstance().logCreateRole(roleId, this.mUid, roleName);
    }

    @Override
    public void logRoleLevel(String roleId, String roleLevel) {
        SsjjFNLogManager.getInstance().logRoleLevel(roleId, this.mUid, roleLevel);
    }

    @Override
    public void exit(final SsjjFNExitListener listener) {
        // Completes the listener on the UI thread without any SDK call; a null listener is
        // skipped.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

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
        // Only the flag is cleared, so the next login goes through startAutoLogin instead of
        // replaying mUser.
        this.mIsLogin = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
        Log.i("fnsdk", "fnsdk: check update");
        super.checkAndUpdateVersion(activity, listener);
    }

    private void showLoadingDialog(Activity activity, String msg) {
        showLoadingDialog(activity, msg, null);
    }

    /**
     * Without a cancel listener the dialog cannot be cancelled by the user; pay uses that form, so
     * only hideLoadingDialog removes it.
     */
    private void showLoadingDialog(Activity activity, String msg, DialogInterface.OnCancelListener cancelListener) {
        hideLoadingDialog();
        this.mLoadingDialog = new ProgressDialog(activity);
        this.mLoadingDialog.setMessage(msg);
        this.mLoadingDialog.show();
        if (cancelListener == null) {
            this.mLoadingDialog.setCancelable(false);
            return;
        }
        this.mLoadingDialog.setCancelable(true);
        this.mLoadingDialog.setOnCancelListener(cancelListener);
    }

    private void hideLoadingDialog() {
        if (this.mLoadingDialog != null) {
            if (this.mLoadingDialog.isShowing()) {
                this.mLoadingDialog.dismiss();
            }
            // The reference is dropped even when the dialog was not showing, so repeated calls do
            // nothing.
            this.mLoadingDialog = null;
        }
    }
}
