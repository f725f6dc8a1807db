/*
 * Connects order creation to payment for an invoke caller. Once ComboLoginManager creates an
 * order, onSuccess starts AccountModule.pay with the returned order id and amount, plus the
 * product details kept from the original request. Payment results become invoke callbacks, and an
 * order-creation failure is reported directly with its own code.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class PayForInvokeCallback(
    private val gameProductId: String?,
    private val productName: String?,
    private val productDesc: String?,
    private val expend: String?,
    private val currency: String?,
    private val callback: IInvokeCallback
) : ComboLoginManager.ICreateOrderIdCallback {

    /**
     * realOrderId and realAmount from order creation are what pay receives, not the values the
     * game originally sent.
     */
    override fun onSuccess(
        realOrderId: String?,
        realAmount: Int?,
        foreignSerial: String?,
        encodeOrder: String?
    ) {
        AccountModule.pay(
            realAmount,
            gameProductId,
            productName,
            productDesc,
            expend,
            realOrderId, // 真实订单号
            currency,
            foreignSerial,
            encodeOrder,
            object : IAccountModule.IPayCallback {

                override fun onSuccess(
                    message: String,
                    orderId: String?,
                    updateUserData: Map<String, Any>
                ) {
                    // 回调给外部游戏
                    callback.callbackSuccess("$message orderId: $orderId", *updateUserData.map {
                        // Each map entry becomes a Pair spread as varargs. For example, {gold=10}
                        // gives callbackSuccess(msg, Pair("gold", 10)), and an empty map sends
                        // only the message.
                        Pair(it.key, it.value)
                    }.toTypedArray())
                }

                // The channel's code is dropped; the caller always gets PAY_FAILED with the
                // exception's message.
                override fun onFailure(code: Int, e: Exception) {
                    callback.callback(
                        IAccountModule.PAY_FAILED,
                        "mdk pay failed cause: ${e.message}."
                    )
                }

                override fun onCancel(message: String?) {
                    callback.callback(IAccountModule.PAY_CANCEL, "mdk pay cancel: $message")
                }

                override fun onUnknown(message: String?) {
                    // An unknown outcome is reported exactly like a cancel, with PAY_CANCEL.
                    callback.callback(IAccountModule.PAY_CANCEL, "mdk pay cancel: $message")
                }
            }
        )
    }

    override fun onFailure(code: Int, message: String) {
        // Order creation failed, so pay is never called, and the manager's code is passed through
        // unchanged.
        callback.callback(code, "mdk pay onFailure: $message")
    }
}
