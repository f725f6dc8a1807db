/*
 * Static helpers for a plugin login and payment flow, plus fallbacks for game role data.
 * loginVerify and iapVerify each build a parameter map from InfoModuleHandler values and sign it
 * with the app key. Each then posts the map with OkhttpHelper and reports to a caller callback
 * from the SimpleCallback UI methods. The GameData helpers replace empty server names, role names
 * and levels with fixed defaults.
 */
package com.torvinor.module.platform.pluginUtils;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.framework.base.H;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.module.platform.utils.PlatformTools;
import com.landaRen.sdk.userpermission.UserAgreementSDK;
import com.landaRen.sdk.userpermission.internal.LoadCallback;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PluginUtils {
    public static Activity getActivity() {
        return SDKConfig.Companion.getInstance().getActivity();
    }

    /**
     * The sign covers app_id, channel_id, device and data, the fields put before it. The callback
     * fires at most once: onFailure on a null entity, an HTTP failure or a refusal, and onSuccess
     * only from onAccept. onShow only reports analytics.
     */
    public static void loginVerify(JSONObject tokenJsobObj, LoginCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
        params.put("channel_id", InfoModuleHandler.Companion.getInstance().getChannelId());
        params.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
        params.put("data", tokenJsobObj.toString());
        params.put("sign", Tools.signNew(params, InfoModuleHandler.Companion.getInstance().getAppKey()));
        OkhttpHelper.post(H.base + "combo/granter/login/v2/login", params, new SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {
            @Override
            public void onUiSuccess(final PlatformApiServer.LoginVerifyEntity loginVerifyEntity) {
                // A null body counts as failure with code -1, before any user data is touched.
                if (loginVerifyEntity == null) {
                    callback.onFailure(-1, "loginVerifyEntity is null");
                    return;
                }
                // User data is stored before the agreement check, so it is already set when the
                // agreement UI appears; a refusal clears it again.
                UserData userData = loginVerifyEntity.toUserData();
                SDKData.Companion.getInstance().setUserData(userData);

                UserAgreementSDK.load(false, loginVerifyEntity.getOpenId(), new LoadCallback() {
                    @Override
                    public void onRefuse() {
                        PlatformTools.analysisReport("agreement_refuse");
                        SDKData.Companion.getInstance().setUserData(null);
                        callback.onFailure(-1, "do not accept user agreement,login cancel");
                    }

                    @Override
                    public void onAccept() {
                        PlatformTools.analysisReport("agreement_agree");
                        callback.onSuccess(loginVerifyEntity);
                    }

                    @Override
                    public void onShow() {
                        PlatformTools.analysisReport("agreement_show");
                    }
                });
            }

            @Override
            public void onUiFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Failure codes are either the HTTP layer's code or -1 for the local null-entity and refusal
     * cases.
     */
    public interface LoginCallback {
        void onSuccess(PlatformApiServer.LoginVerifyEntity user);

        void onFailure(int code, String msg);
    }

    /**
     * Any successful reply counts as verified. The returned transaction ids are not read, and the
     * callback gets back the same receipt it was given.
     */
    public static void iapVerify(String receipt, String signature, IapVerifyCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("receipt", receipt);
        map.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
        map.put("client_type", 2);
        map.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
        map.put("receipt_sign", signature);
        String sign = Tools.sign(map, InfoModuleHandler.Companion.getInstance().getAppKey());
        map.put("sign", sign);
        // pay_plat is put after the sign is computed, so it is sent but is not one of the signed
        // fields.
        map.put("pay_plat", "huawei");
        OkhttpHelper.post(H.base + "combo/cashier/cashier/verify", map, H.getHeader(), new SimpleCallback<IapVerifyEntity>() {
            @Override
            public void onUiSuccess(IapVerifyEntity iapVerifyEntity) {
                callback.onSuccess(receipt);
            }

            @Override
            public void onUiFailure(int code, String msg) {
                ComboLog.e("iap verify receipt failed:" + receipt);
                callback.onFailed(code, msg);
            }
        }, false);
    }

    public interface IapVerifyCallback {
        void onFailed(int code, String message);

        void onSuccess(String receipt);
    }

    public class IapVerifyEntity {
        public List<String> txids;
    }

    /**
     * A null or empty server name becomes the fixed default 1_region.
     */
    public static String getServerName(GameData gameData) {
        String serverName = gameData.getServerName();
        if (TextUtils.isEmpty(serverName)) {
            serverName = "1_region";
        }
        return serverName;
    }

    /**
     * Falls back to server name, underscore and role id. With no server name and role id 42, this
     * gives 1_region_42.
     */
    public static String getRoleName(GameData gameData) {
        String name = gameData.getRoleName();
        if (TextUtils.isEmpty(name)) {
            name = getServerName(gameData) + "_" + gameData.getRoleId();
        }
        return name;
    }

    /**
     * Defaults to 1 for an empty level or one Integer.parseInt rejects: "7" gives 7, while "7a" or
     * "" give 1.
     */
    public static int getRoleLevel(GameData gameData) {
        String levelStr = gameData.getRoleLevel();
        int level = 1;
        if (!TextUtils.isEmpty(levelStr)) {
            try {
                level = Integer.parseInt(levelStr);
            } catch (Exception ignored) {
            }
        }
        return level;
    }
}
