package com.landaren.combo.interf

interface IUAModule {
    /**
     * A skipped agreement needs nothing from the player, so it answers like a success.
     */
    interface IUACallback {
        fun onResult(code: Int, message: String?) {}

        fun onShown() {}

        fun onSkip(scopeGroup: String) = onResult(0, scopeGroup)

        fun onAccept() = onResult(0, "accept")

        fun onRefuse() = onResult(-1, "refuse")
    }
}
