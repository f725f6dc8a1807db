/*
 * One invoke's answer: data is null, a map built from pairs, or a String.
 */
package com.landaren.combo.base

data class InvokeResult(val invokeIndex: Int, val returnCode: Int, val returnMessage: String, val data: Any?)
