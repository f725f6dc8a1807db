package com.landaren.combo

import com.landaren.combo.base.IComboModuleFactory

/**
 * The module objects and dispatchers of this build, by marker, in the order their init needs:
 * info first, since the others read what its init sets.
 */
class ComboModuleFactoryImpl : IComboModuleFactory {
    override fun loadComboModules() = linkedMapOf(
        "info" to "com.torvinor.framework.module.info.InfoModule",
        "all" to "com.torvinor.framework.DispatchModule",
        "report" to "com.torvinor.framework.module.report.ReportModule",
    )

    override fun loadDispatchers() = linkedMapOf(
        "info" to "com.torvinor.framework.module.info.InfoModule\$Dispatcher",
        "all" to "com.torvinor.framework.DispatchModule\$Dispatcher",
        "report" to "com.torvinor.framework.module.report.ReportModule\$Dispatcher",
    )
}
