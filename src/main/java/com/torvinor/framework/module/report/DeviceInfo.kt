/*
 * Holds the device fields of one report, which Gson writes under the JSON keys given by
 * @SerializedName, or under the property name where there is none. ReportHandler.reportEvent
 * creates one per event and sets some of the fields.
 */
package com.torvinor.framework.module.report

import com.torvinor.support.base.info.SDKInfo
import com.google.gson.annotations.SerializedName

class DeviceInfo {

    // 外网IP
    var ip: String = ""

    // 客户端平台类型
    var plat: String = SDKInfo.getClientType().toString()

    // 注册渠道号
    @SerializedName("register_cps")
    var registerCps: String = ""

    // 当前渠道号
    @SerializedName("current_cps")
    var currentCps: String = ""

    // 子渠道号
    @SerializedName("channel_subid")
    var channelSubid: Int = SDKInfo.subChannelId()

    // 大渠道号
    @SerializedName("channel_id")
    var channelId: String = SDKInfo.getChannelId().toString()

    // wifi mac地址
    @SerializedName("wmac")
    var wmac: String = ""

    // 网络类型
    @SerializedName("network_type")
    var networkType: String = "unknown"

    // 系统版本
    var os: String = ""

    // 设备id
    @SerializedName("device_id")
    var deviceId: String = ""

    // 包名
    @SerializedName("bundle_id")
    var bundleId: String = ""

    // 设备名（手机名字）
    @SerializedName("device_name")
    var deviceName: String = ""

    // 设备型号
    @SerializedName("device_model")
    var deviceModel: String = ""

    // 设备指纹标识
    @SerializedName("device_fp")
    var deviceFp: String = ""

    // CPU类型
    @SerializedName("processor_type")
    var processorType: String = ""

    // CPU核心数量
    @SerializedName("processor_count")
    var processorCount: Int = 0

    // 内存容量
    @SerializedName("ram_capacity")
    var ramCapacity: Long = 0

    // 剩余内存（MB）
    @SerializedName("ram_remaining")
    var ramRemaining: Long = 0

    // 设备屏幕尺寸-X轴
    @SerializedName("device_sciX")
    var deviceSciX = 0

    // 设备屏幕尺寸-Y轴
    @SerializedName("device_sciY")
    var deviceSciY = 0
}
