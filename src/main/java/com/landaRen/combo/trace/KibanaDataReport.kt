package com.landaren.combo.trace

/**
 * The combo layer's name for the SDK's telemetry.
 */
typealias KibanaDataReport = com.torvinor.support.base.KibanaDataReport
