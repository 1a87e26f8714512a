/*
 * Tests the FN SDK adapter for the 4399 game center against the OperateCenter test double. The
 * double logs in whichever account the "operate.account" property names, as "uid,name,nick", or
 * the one set in signedIn. The adapter reports results to the user and pay listeners, which record
 * them as strings in events, while SsjjFNLogManager's logs list captures the SDK's event logs. The
 * tests cover init configuration, the style and position mapping, login, logout and switching,
 * payment, the exit dialog, event logs, supported functions and the special game-center APIs.
 */
package com.lanvelor.fnsdk.platform;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.SsjjFNSplashManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.mitator.poolgame.maingame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig.PopLogoStyle;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;

@RunWith(RobolectricTestRunner.class)
public class FNAdapter4399HeziTest {
    private final List<String> events = new ArrayList<>();
    private final OperateCenter center = OperateCenter.getInstance();
    /**
     * This list is shared by the singleton log manager, so it is cleared in start() before every
     * test.
     */
    private final List<String> logs = SsjjFNLogManager.getInstance().logs;
    private ActivityController<maingame> controller;
    private maingame activity;
    private SsjjFNAdapter adapter;
    private SsjjFNUser user;

    private final SsjjFNUserListener userListener = new SsjjFNUserListener() {
        public void onLoginSucceed(SsjjFNUser u) { user = u; events.add("login " + u.uid); }
        public void onLoginFailed(String msg) { events.add("failed " + msg); }
        public void onLogout() { events.add("logout"); }
        public void onSwitchUser(SsjjFNUser u) { user = u; events.add("switch " + u.uid); }
    };

    private final SsjjFNPayListener payListener = new SsjjFNPayListener() {
        public void onSucceed() { events.add("paid"); }
        public void onFailed(String msg) { events.add("unpaid " + msg); }
    };

    @Before
    public void start() {
        // The center is a singleton, so a signed-in user left by an earlier test would otherwise
        // let login succeed without an account.
        center.signedIn = null;
        logs.clear();
        System.setProperty("operate.account", "10001,player,Player");
        controller = Robolectric.buildActivity(maingame.class).setup();
        activity = controller.get();
        adapter = SsjjFNSDK.getInstance().getAdapter();
        adapter.setUserListener(userListener);
    }

    @After
    public void clear() {
        System.clearProperty("operate.account");
    }

    /**
     * Logs in with the property's account, then clears events so the test sees only what follows.
     */
    private void login() {
        adapter.init(activity, null);
        adapter.login(activity);
        events.clear();
    }

    @Test
    public void initConfiguresTheGameCenter() {
        // Taken before init so the assertion can check that init shows exactly one more splash.
        int splashes = SsjjFNSplashManager.shown;
        adapter.init(activity, () -> events.add("init"));
        // init logs one appOpen line carrying the game id, the raw platform id 176 and the tag
        // 4399hezi, while FNConfig keeps the mapped id "1" and tag "4399".
        assertEquals(asList("appOpen YOUR_FN_GAME_ID 176 4399hezi"), logs);
        assertEquals(asList("YOUR_FN_GAME_ID", "1", "4399"), asList(FNConfig.fn_gameId, FNConfig.fn_platformId, FNConfig.fn_platformTag));
        assertEquals(splashes + 1, SsjjFNSplashManager.shown);
        assertEquals(asList(0, PopLogoStyle.POPLOGOSTYLE_ONE, PopWinPosition.POS_LEFT, false, "YOUR_GAME_KEY", true, false),
                asList(center.config.orientation, center.config.popLogoStyle, center.config.popWinPosition,
                        center.config.supportExcess, center.config.gameKey, center.config.smEnable, center.config.debugEnabled));
        assertEquals(asList("init"), events);
    }

    @Test
    public void initMapsPopLogoStyleAndPosition() {
        int style = FNConfig4399Hezi.popLogoStyle, position = FNConfig4399Hezi.popWinPosition;
        try {
            // Values 2 to 4 select the enum at index value minus one, and 5 falls back to index 0.
            // For example, 3 gives values()[2] and 5 gives values()[0].
            for (int i = 2; i <= 5; i++) {
                FNConfig4399Hezi.popLogoStyle = FNConfig4399Hezi.popWinPosition = i;
                adapter.init(activity, null);
                assertEquals(PopLogoStyle.values()[i % 5 == 0 ? 0 : i - 1], center.config.popLogoStyle);
                assertEquals(PopWinPosition.values()[i % 5 == 0 ? 0 : i - 1], center.config.popWinPosition);
            }
        } finally {
            // The config values are static, so they are restored even on failure to keep the
            // defaults that other tests assert.
            FNConfig4399Hezi.popLogoStyle = style;
            FNConfig4399Hezi.popWinPosition = position;
        }
    }

    @Test
    public void loginReportsTheGameCenterAccount() {
        adapter.init(activity, null);
        adapter.login(activity);
        assertEquals(asList("login 10001"), events);
        assertEquals("player", user.name);
        // The ext JSON holds both the raw platform values (176, 4399hezi) and the mapped ones (1,
        // 4399), plus the account fields from the property.
        assertEquals("{\"uid\":\"10001\",\"state\":\"1\",\"name\":\"player\",\"nick\":\"Player\",\"fnpidraw\":\"176\","
                + "\"fntagraw\":\"4399hezi\",\"fnpid\":\"1\",\"fngid\":\"YOUR_FN_GAME_ID\",\"fntag\":\"4399\"}", user.ext);
        SsjjFNUser first = user;
        System.clearProperty("operate.account");
        center.signedIn = null;
        // With no account and signedIn null, a second login still reports the very same user
        // object, so the adapter reuses the user it already logged in.
        adapter.login(activity);
        assertSame(first, user);
        assertEquals(asList("login 10001", "login 10001"), events);
    }

    @Test
    public void loginBranches() {
        System.clearProperty("operate.account");
        adapter.init(activity, null);
        // With no account available the center fails with code 18. Setting signedIn directly then
        // lets login succeed as 10003 without the property.
        adapter.login(activity);
        assertEquals(asList("failed 没有可登录的帐号 (18)"), events);
        center.signedIn = new cn.m4399.operate.User("10003", "silent", "Silent", "1");
        adapter.login(activity);
        assertEquals(asList("failed 没有可登录的帐号 (18)", "login 10003"), events);
    }

    @Test
    public void logoutAndAccountEvents() {
        login();
        adapter.logout(activity);
        assertFalse(center.isLogin());
        adapter.login(activity);
        // Logout and switch started from the user center reach the listener as logout and switch,
        // just like the adapter's own switchUser.
        center.logoutFromUserCenter();
        System.setProperty("operate.account", "10002,other,Other");
        center.switchFromUserCenter();
        System.setProperty("operate.account", "10004,third,Third");
        adapter.switchUser(activity);
        assertEquals(asList("logout", "login 10001", "logout", "switch 10002", "switch 10004"), events);
        System.clearProperty("operate.account");
        // With no account, switching shows a failure toast and adds no listener event, so the
        // count stays at 5.
        adapter.switchUser(activity);
        assertEquals("切换帐号失败", ShadowToast.getTextOfLatestToast());
        assertEquals(5, events.size());
    }

    @Test
    public void destroyClearsTheLoginFlag() {
        login();
        // Destroying the activity clears the adapter's login, so the next login asks the center
        // and fails for lack of an account.
        controller.pause().stop().destroy();
        center.signedIn = null;
        System.clearProperty("operate.account");
        adapter.login(activity);
        assertEquals(asList("failed 没有可登录的帐号 (18)"), events);
    }

    private SsjjFNProduct product(String price) {
        SsjjFNProduct product = new SsjjFNProduct();
        product.uid = "10001";
        product.price = price;
        product.productName = "一袋钻石加赠金币礼包";
        product.callbackInfo = "game-callback-0123456789";
        product.serverId = "5";
        return product;
    }

    @Test
    public void payGoesToTheGameCenterWhichAnswersUnpaid() {
        login();
        adapter.pay(activity, product("6"), payListener);
        // An order-generation progress dialog is shown and already dismissed by the time the order
        // has reached the center.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("正在生成订单...", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
        // The last log line carries the order id in field 1 and the callback JSON in field 2. The
        // callback is built as "c__" + callbackInfo + "s__" + serverId + "u__" + uid.
        String[] order = logs.get(logs.size() - 1).split(" ");
        assertEquals("{\"callback\":\"c__game-callback-0123456789s__5u__10001\"}", order[2]);
        // The center gets a callbackInfo made from the order field with its first 3 and last 4
        // characters removed, joined by "_" to the game's callback info.
        String callbackInfo = order[1].substring(3, order[1].length() - 4) + "_game-callback-0123456789";
        assertTrue(((String) center.recharged[1]).endsWith("_game-callback-0123456789"));
        // The price reaches the center as the integer 6, and the product name arrives two
        // characters shorter. The stub answers unpaid with code 21.
        assertEquals(asList(6, callbackInfo, "一袋钻石加赠金币", "5"), asList(center.recharged));
        assertEquals(asList("unpaid 充值未完成 (21)"), events);
    }

    @Test
    public void payBranches() {
        login();
        // Makes the center's next recharge succeed, so only the first pay below reports paid.
        center.payNextRecharge();
        adapter.pay(activity, product("6"), payListener);
        // A null price fails while the order is created, and "6.5" is refused because the price
        // must be an integer.
        adapter.pay(activity, product(null), payListener);
        adapter.pay(activity, product("6.5"), payListener);
        center.logout();
        center.recharged = null;
        // After logout, pay is refused with "not logged in" before the center is asked, so
        // recharged stays null.
        adapter.pay(activity, product("6"), payListener);
        assertNull(center.recharged);
        assertEquals(asList("paid", "unpaid 下单失败！\n商品价格为空", "unpaid 商品价格必须为整数", "unpaid 用户未登录"), events);
    }

    @Test
    public void exitDialogAndExit() {
        login();
        SsjjFNExitDialogListener exitListener = new SsjjFNExitDialogListener() {
            public void onExit() { events.add("exit"); }
            public void onCancel() { events.add("cancel"); }
        };
        adapter.showPlatformExitDialog(exitListener);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        adapter.showPlatformExitDialog(exitListener);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The exit callback is expected to run on the main thread. Exiting also drops the login,
        // so the following login fails.
        adapter.exit(() -> events.add("completed " + (Looper.myLooper() == Looper.getMainLooper())));
        center.signedIn = null;
        System.clearProperty("operate.account");
        adapter.login(activity);
        assertEquals(asList("cancel", "exit", "completed true", "failed 没有可登录的帐号 (18)"), events);
    }

    private static void clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling lets the callbacks posted by the dialog button run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventLogsCarryTheUid() {
        adapter.init(activity, null);
        logs.clear();
        adapter.logLoginFinish("10001");
        adapter.logSelectServer("r1", "S1", "7");
        adapter.logCreateRole("7", "r1", "Ann", "1");
        adapter.logRoleLevel("r1", "2");
        adapter.logEnterGame("7", "S1", "r1", "Ann", "2");
        // Every event log after logLoginFinish carries uid 10001. logEnterGame adds no line here,
        // but it passes server "7" to the center and logs the real-name code 0 under the fnsdk
        // tag.
        assertEquals(asList("loginFinish 10001", "selectServer r1 10001 S1 7", "createRole r1 10001 Ann", "roleLevel r1 10001 2"), logs);
        assertEquals("7", center.server);
        assertTrue(ShadowLog.getLogsForTag("fnsdk").stream().anyMatch(l -> l.msg.equals("============fn r n===========0")));
    }

    @Test
    public void supportedFunctions() {
        SsjjFNSDK sdk = SsjjFNSDK.getInstance();
        // The adapter reports logout, the exit dialog and user switching as supported, and pay as
        // not supported.
        assertEquals(asList(true, true, true, false),
                asList(sdk.isSurportFunc("logout"), sdk.isSurportFunc("showPlatformExitDialog"), sdk.isSurportFunc("switchUser"), sdk.isSurportFunc("pay")));
    }

    @Test
    public void specialApisReachTheGameCenterWithTheSavedActivity() {
        // The names mix upper and lower case and still reach their game-center pages.
        String[][] calls = {{"4399HZ_SHOWGAMEFORUM", "showGameForum"}, {"4399hz_startgamebox", "startGameBox"}, {"4399hz_showGameCommentArea", "showGameCommentArea"}};
        for (String[] call : calls) {
            center.pageActivity = null;
            // No activity is passed, so the center must receive the activity the adapter saved
            // when maingame was set up.
            SsjjFNSpecial.getInstance().invoke(null, call[0], new SsjjFNParams(), null);
            assertEquals(call[1], center.page);
            assertSame(activity, center.pageActivity);
        }
        // The shop API answers its callback with code 1.
        SsjjFNSpecial.getInstance().invoke(activity, "4399hz_showGameShop", new SsjjFNParams(), (code, msg, p) -> events.add("code " + code));
        assertEquals(asList("code 1"), events);
    }
}
