/*
 * Reflection helpers in a companion object: one resolves a class by name and gets an instance
 * through its getInstance method, and two call a named public method that takes a single Map on a
 * given object. Each catches the reflective exceptions it expects, logs a warning plus the stack
 * trace at verbose level, and reports failure as null or false instead of throwing, so callers
 * must check the result. All three are marked deprecated.
 */
package com.torvinor.framework.utils

import android.text.TextUtils
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ClassUtils {

    companion object {

        @Deprecated("将会被移除，不建议使用")
        inline fun <reified T> classLoading(className: String, isKotlin: Boolean): T? {
            ComboLog.d("class loading className : $className,isKotlin : $isKotlin")
            if (TextUtils.isEmpty(className)) {
                ComboLog.w("class name is null")
                return null
            }
            var clazz: Class<*>
            try {
                clazz = Class.forName(className)
            } catch (ex: Exception) {
                ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(ex))
                return null
            }

            var getInstanceMethod: Method? = null
            var companion: Any? = null
            if (isKotlin) {
                try {
                    val field =
                        clazz.getDeclaredField("Companion")
                    // The Companion field may be non-public, so access is forced before the static
                    // read with a null receiver.
                    field.isAccessible = true
                    companion = field.get(null)
                    // getDeclaredMethod only sees methods declared on the companion's class
                    // itself, not inherited ones.
                    getInstanceMethod = companion!!.javaClass.getDeclaredMethod("getInstance")
                } catch (e: NoSuchFieldException) {
                    ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
                    return null
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }
            } else {
                try {
                    getInstanceMethod = clazz.getDeclaredMethod("getInstance")
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }
            }

            var instance: T? = null
            try {
                // companion stays null in the non-Kotlin branch, which Method.invoke accepts for a
                // static method; an exception thrown inside getInstance arrives wrapped as
                // InvocationTargetException and yields null.
                instance = getInstanceMethod?.invoke(companion) as T
            } catch (e: IllegalAccessException) {
                ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return instance
        }

        @Deprecated("不建议使用了，该方法马上就会被移除")
        fun invokeReturn(obj: Any?, funcName: String, params: Map<String?, Any?>?): Any? {
            ComboLog.d("invoke: $funcName,params : $params")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return null
            }
            try {
                // getMethod also finds inherited public methods, but only an overload whose single
                // parameter type is exactly Map matches; params itself may be null.
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    return method.invoke(obj, params)
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return null
        }

        @Deprecated("不建议使用了，该方法马上就会被移除。只在渠道兼容使用几个版本过渡")
        fun invoke(obj: Any?, funcName: String, params: Map<String?, Any?>?): Boolean {
            ComboLog.d("invoke: $funcName")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return false
            }
            try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (method == null) {
                    ComboLog.w("method is null")
                } else {
                    ComboLog.d("invoke success")
                    method.invoke(obj, params)
                    return true
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return false
        }
    }
}
