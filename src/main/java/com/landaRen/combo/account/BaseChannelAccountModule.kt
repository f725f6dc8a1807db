/*
 * Builds channel account behaviour on top of BaseAccountModule, drawing login data from the shared
 * SDKData user record. Logout without confirmation is the plain logout. The anti-addiction check
 * always reports success with an empty JSONObject. QR-code data is an empty map and the
 * anti-addiction interval is -1.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject
import java.util.HashMap

internal abstract class BaseChannelAccountModule : BaseAccountModule(), ICNChannelModule {
    override fun getLoginData(): IAccountModule.LoginData? {
        // With no stored user this returns null, and a null heartBeat is passed on as false.
        SDKData.getInstance().userData ?: return null
        return SDKData.getInstance().userData?.run {
            IAccountModule.LoginData(
                comboId, openId, token,
                heartBeat ?: false,
                guest,
                isNewAccount,
                accountType,
                channelToken,
                data
            )
        }
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) = logout(callback)

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        callback.onSuccess(JSONObject())
    }

    override fun getQrCodeRawData():HashMap<String,Any>{
        return hashMapOf()
    }

    override fun antiAddictionIntervalTime():Long{
        return -1L
    }
}
