/*
 * Stand-in for the vendor account SDK's facade (the vendor's sign-in, account centre and payment
 * SDK is not rebuilt). Sign-in is a plain dialog (account, password) checked by the passport
 * endpoint of the stand-in game server (account/login), or the account the game handed on with
 * setAutoLoginTokenAndUid; the account centre and its web pages are plain dialogs; payment answers
 * unpaid, and only a test may set it to paid (testPaid).
 */
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.torvinor.support.base.H;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MiHoYoSDKProxy {
    private static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
    /** Set by tests only: the billing service then reports payments as paid. */
    public static boolean testPaid = false;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity activity;
    private GameConfig config;
    private String[] autoLogin;

    public static MiHoYoSDKProxy getInstance() { return INSTANCE; }

    public void setActivity(Activity activity) { this.activity = activity; }

    public void init(Activity activity, GameConfig config, SDKCallbacks.NormalCallback callback) {
        this.activity = activity;
        this.config = config;
        callback.onSuccess("init success");
    }

    public void setEnv() {}

    public void setAutoLoginTokenAndUid(String uid, String token, String account) {
        autoLogin = new String[]{uid, token, account};
    }

    public void login(SDKCallbacks.LoginCallback callback) {
        if (config == null) {
            callback.onFailed(-1, "sdk not initialized");
            return;
        }
        if (autoLogin != null) {
            MDKConfig.Account account = new MDKConfig.Account(autoLogin[0], autoLogin[1], autoLogin[2], 1);
            MDKConfig.getInstance().setCurrentAccount(account);
            callback.onSuccess(account, false);
            return;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(activity), password = new EditText(activity);
        name.setHint("account");
        password.setHint("password");
        form.addView(name);
        form.addView(password);
        new AlertDialog.Builder(activity).setTitle("Sign in").setView(form).setCancelable(false)
                .setNegativeButton("Cancel", (d, w) -> callback.onCancel())
                .setPositiveButton("Log in", (d, w) -> signIn(name.getText().toString(), password.getText().toString(), callback))
                .show();
    }

    private void signIn(String name, String password, SDKCallbacks.LoginCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(H.INSTANCE.baseFun() + "account/login").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("account", name).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
                }
                String text;
                try (InputStream in = connection.getInputStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JSONObject reply = new JSONObject(text), data = reply.optJSONObject("data");
                main.post(() -> {
                    if (reply.optInt("retcode", -1) != 0 || data == null) {
                        callback.onFailed(reply.optInt("retcode", -1), reply.optString("message"));
                        return;
                    }
                    MDKConfig.Account account = new MDKConfig.Account(data.optString("uid"), data.optString("token"), name, data.optInt("type", 1));
                    account.bindMobile = data.optBoolean("bind_mobile");
                    account.realName = data.optBoolean("real_name");
                    MDKConfig.getInstance().setCurrentAccount(account);
                    callback.onSuccess(account, data.optBoolean("is_new_register"));
                });
            } catch (Exception e) {
                main.post(() -> callback.onFailed(-1, String.valueOf(e)));
            }
        }).start();
    }

    public void logout(SDKCallbacks.NormalCallback callback) {
        MDKConfig.getInstance().clearCurrentAccount();
        autoLogin = null;
        callback.onSuccess("logout success");
    }

    public void switchRole(SDKCallbacks.NormalCallback callback) { callback.onSuccess("switch role success"); }

    /** A guest binds a phone: the bind page, then done. */
    public void bind(SDKCallbacks.NormalCallback callback) {
        page("Bind mobile", result -> callback.onSuccess(result));
    }

    public void openUserCenter() {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        page("User centre: " + (account == null ? "" : account.name), result -> {});
    }

    public void openBindMobileWeb(SDKCallbacks.ResultCallback callback) { page("Bind mobile", callback); }

    public void openBindEmailWeb(SDKCallbacks.ResultCallback callback) { page("Bind email", callback); }

    public void openRealNameWeb(SDKCallbacks.ResultCallback callback) { page("Real name", callback); }

    public void openVerifyEmailWeb(SDKCallbacks.ResultCallback callback) { page("Verify email", callback); }

    /** One of the vendor's web pages, shown as a plain dialog; closing it answers "close". */
    private void page(String title, SDKCallbacks.ResultCallback callback) {
        new AlertDialog.Builder(activity).setTitle(title).setCancelable(false)
                .setPositiveButton("Close", (d, w) -> callback.onResult("close")).show();
    }

    public boolean isCurrentAccountBindMobile() {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        return account != null && account.bindMobile;
    }

    public boolean isCurrentAccountRealName() {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        return account != null && account.realName;
    }

    /** "" signed out, "guest", or "bound". */
    public String getUserState() {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        return account == null ? "" : account.type == 0 ? "guest" : "bound";
    }

    public String getAccountName() {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        return account == null ? "" : account.name;
    }

    /** The name with all but its first and last characters as asterisks. */
    public String getDesenAccountName() {
        String name = getAccountName();
        if (name.length() <= 2) return name;
        return name.charAt(0) + "*".repeat(name.length() - 2) + name.charAt(name.length() - 1);
    }

    public void onEnterGame(String region, String uid) {}

    public void pay(int amount, String productName, String productId, String desc, String orderId, String encodeOrder,
                    String foreignSerial, String expend, SDKCallbacks.PayCallback callback) {
        if (testPaid) callback.onSuccess(orderId);
        else callback.onCancel("payment not completed");
    }
}
