/*
 * Names the module and dispatcher classes by marker for the framework to load. Both maps are
 * linkedMapOf, so iteration follows insertion order, and "info" is placed first in each. The
 * dispatcher map has fewer entries than the module map: markers such as "oaid", "ad_report",
 * "webview" and "user_agreement" have a module but no dispatcher. Most dispatchers are nested
 * Dispatcher classes, but "login" maps to AccountDispatcher.
 */
package com.landaren.combo

import com.landaren.combo.base.IComboModuleFactory

/**
 * The module objects and dispatchers of this build, by marker, in the order their init needs:
 * info first, since the others read what its init sets.
 */
class ComboModuleFactoryImpl : IComboModuleFactory {
    /**
     * Class names are strings, so a renamed or moved class is caught only when it is loaded, not
     * when this compiles.
     */
    override fun loadComboModules() = linkedMapOf(
        "info" to "com.torvinor.framework.module.info.InfoModule",
        "all" to "com.torvinor.framework.DispatchModule",
        "plugin" to "com.landaren.combo.plugin.ui.ReplaceableUIModule",
        "launch" to "com.torvinor.framework.LaunchModule",
        "headset_bluetooth" to "com.torvinor.framework.module.launch.HeadsetBluetoothModule",
        "oaid" to "com.landaren.combo.oaid.OaidModule",
        "ad_report" to "com.landaren.combo.adreport.AdReportModule",
        "dns" to "com.landaren.combo.dns.CNDnsModule",
        "report" to "com.torvinor.framework.module.report.ReportModule",
        "push" to "com.torvinor.module.push.impl.JPushPush",
        "share" to "com.torvinor.module.share.ShareModule",
        "webview" to "com.landaRen.sdk.webview.module.WebViewModule",
        "notice" to "com.torvinor.module.notice.NoticeModule",
        "login" to "com.landaren.combo.account.AccountModule",
        "user_agreement" to "com.torvinor.module.ua.UAModule",
    )

    /**
     * The backslash keeps $Dispatcher literal in the Kotlin string, giving the nested class's
     * binary name.
     */
    override fun loadDispatchers() = linkedMapOf(
        "info" to "com.torvinor.framework.module.info.InfoModule\$Dispatcher",
        "all" to "com.torvinor.framework.DispatchModule\$Dispatcher",
        "plugin" to "com.landaren.combo.plugin.ui.ReplaceableUIModule\$Dispatcher",
        "launch" to "com.torvinor.framework.LaunchModule\$Dispatcher",
        "dns" to "com.landaren.combo.dns.CNDnsModule\$Dispatcher",
        "report" to "com.torvinor.framework.module.report.ReportModule\$Dispatcher",
        "push" to "com.torvinor.module.push.impl.JPushPush\$Dispatcher",
        "share" to "com.torvinor.module.share.ShareModule\$Dispatcher",
        "notice" to "com.torvinor.module.notice.NoticeModule\$Dispatcher",
        "login" to "com.landaren.combo.account.AccountDispatcher",
    )
}
