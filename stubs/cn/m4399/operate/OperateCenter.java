package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Stand-in for the 4399 game center (sign-in and billing). Sign-in takes its account from the
 * setting (system property) operate.account, "uid,name,nick"; without it login fails with
 * {@link #CODE_NO_ACCOUNT}. The signed-in account is remembered, so init signs it in silently
 * until logout. Billing answers unpaid ({@link #CODE_UNPAID}) unless a test's own call to
 * {@link #payNextRecharge()} makes the next recharge pay; what recharge received is kept.
 */
public class OperateCenter {
    public static final int CODE_NO_ACCOUNT = 18;
    public static final int CODE_UNPAID = 21;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isInit, User account);

        void onUserAccountLogout(boolean isDestroyWin);

        void onSwitchUserAccountFinished(boolean isDestroyWin, User account);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean succ, int code, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean succ, int code, String message);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuitGame);
    }

    private static OperateCenter instance;

    public OperateCenterConfig config;
    public User signedIn;
    public OnInitGloabListener initListener;
    public boolean supportExcess;
    public String server;
    /** What the last recharge received: amount, callback info, product name, server. */
    public Object[] recharged;
    /** The last game-center page opened and the activity it was given. */
    public String page;
    public Activity pageActivity;
    private boolean payNext;

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    public static String getResultMsg(int code) {
        switch (code) {
            case CODE_NO_ACCOUNT:
                return "没有可登录的帐号";
            case CODE_UNPAID:
                return "充值未完成";
            default:
                return "未知错误";
        }
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public void init(Activity activity, OnInitGloabListener listener) {
        initListener = listener;
        listener.onInitFinished(signedIn != null, signedIn);
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        String account = System.getProperty("operate.account", "");
        String[] parts = account.split(",", -1);
        if (parts.length != 3 || parts[0].isEmpty()) {
            listener.onLoginFinished(false, CODE_NO_ACCOUNT, new User("", "", "", ""));
            return;
        }
        signedIn = new User(parts[0], parts[1], parts[2], "1");
        listener.onLoginFinished(true, 0, signedIn);
    }

    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        signedIn = null;
        login(activity, listener);
    }

    public void logout() {
        signedIn = null;
    }

    public boolean isLogin() {
        return signedIn != null;
    }

    /** The player logs out in the game center's own user center. */
    public void logoutFromUserCenter() {
        signedIn = null;
        initListener.onUserAccountLogout(true);
    }

    /** The player switches to the account of operate.account in the game center's user center. */
    public void switchFromUserCenter() {
        switchAccount(null, new OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean succ, int code, User user) {
                if (succ) {
                    initListener.onSwitchUserAccountFinished(true, user);
                }
            }
        });
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /** Only a test calls this: the next recharge pays. */
    public void payNextRecharge() {
        payNext = true;
    }

    public void recharge(Activity activity, int amount, String callbackInfo, String productName,
                         OnRechargeFinishedListener listener) {
        recharged = new Object[]{amount, callbackInfo, productName, server};
        Log.i("OperateCenter", "recharge " + amount + " " + callbackInfo + " " + productName + " " + server);
        boolean paid = payNext;
        payNext = false;
        listener.onRechargeFinished(paid, paid ? 0 : CODE_UNPAID, paid ? "" : getResultMsg(CODE_UNPAID));
    }

    public void shouldQuitGame(Activity activity, final OnQuitGameListener listener) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(false);
                    }
                }).show();
    }

    private void open(String page, Activity activity) {
        Log.i("OperateCenter", page);
        this.page = page;
        pageActivity = activity;
    }

    public void showGameForum(Activity activity) {
        open("showGameForum", activity);
    }

    public void startGameBox(Activity activity) {
        open("startGameBox", activity);
    }

    public void showGameCommentArea(Activity activity) {
        open("showGameCommentArea", activity);
    }
}
