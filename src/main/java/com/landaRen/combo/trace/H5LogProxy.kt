package com.landaren.combo.trace

/**
 * Records one SDK event (its name under event_name) in the telemetry.
 */
object H5LogProxy {
    fun recordEvent(event: Map<String, Any?>) {
        KibanaDataReport.getInstance().report(event)
    }
}
