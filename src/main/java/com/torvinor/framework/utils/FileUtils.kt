/*
 * Loads channel modules listed in a JSON asset and returns them keyed by module name.
 * parseChannelConfig reads the asset through parseConfig, which turns each array element into a
 * ChannelConfigEntity. For each entity, loadModule resolves the class named in it and fetches its
 * singleton through reflection. Each module that loads is added to the result and then attached to
 * the context with its extra parameters. Entries that fail to load are logged and skipped, so the
 * result holds only the modules that loaded.
 */
package com.torvinor.framework.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.entity.ChannelConfigEntity
import com.landaRen.support.utils.Tools
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object FileUtils {
    /**
     * Returns null only when reading the asset throws IOException, and an empty map when the asset
     * is absent. A LinkedHashMap keeps the modules in the config's order. If two entries share a
     * module_name, the later module replaces the earlier one in the map, though both still get
     * attachBaseContext.
     */
    fun parseChannelConfig(context: Context): Map<String, BaseModule>? {
        return try {
            val config = parseConfig(context, "channel_config_v1.5.json")
            val configMap: MutableMap<String, BaseModule> = LinkedHashMap()
            if (config != null) {
                for (entity in config) {
                    ComboLog.d("class loading className : " + entity.modulePath + ",isKotlin : true")
                    val baseModule: BaseModule? = loadModule(entity.modulePath)
                    if (baseModule != null) {
                        // The module is stored before attachBaseContext is called, so it stays in
                        // the result even if attach does not complete normally.
                        configMap[entity.moduleName] = baseModule
                        baseModule.attachBaseContext(context, entity.extParams)
                    }
                }
            }
            ComboLog.d("parse config result --> $configMap")
            configMap
        } catch (e: IOException) {
            ComboLog.d("parse channel config error", e)
            null
        }
    }


    /**
     * Loads the module singleton through its Kotlin companion's getInstance().
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadModule(modulePath: String): BaseModule? {
        if (TextUtils.isEmpty(modulePath)) {
            ComboLog.w("class name is null")
            return null
        }
        // Any failure to find or load the class, such as a missing class or an initializer error,
        // yields null instead of propagating.
        val clazz = try {
            Class.forName(modulePath) as Class<BaseModule>
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return null
        }
        // Reads the static Companion field that Kotlin generates for a companion object. It is
        // read with a null receiver because the field is static.
        val inst: Any = try {
            val companion = clazz.getDeclaredField("Companion")
            companion.isAccessible = true
            companion.get(null)!!
        } catch (e : NoSuchFieldException){
            ComboLog.w("$modulePath NoSuchFieldException ,Failed to invoke, ignored")
            ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
            return null
        }
        // getInstance is looked up on the companion's own class, so the instance getter must be
        // declared on the companion object itself.
        val method = try {
            inst.javaClass.getDeclaredMethod("getInstance")
        } catch (e: NoSuchMethodException) {
            ComboLog.w("$modulePath NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
            return null
        }
        // A getInstance that returns null also yields null here, so parseChannelConfig skips that
        // module.
        return try {
            method.invoke(inst) as BaseModule?
        } catch (e  : IllegalAccessException){
            ComboLog.w("$modulePath IllegalAccessException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        }catch (e  : IllegalArgumentException){
            ComboLog.w("$modulePath IllegalArgumentException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        }catch(e : InvocationTargetException){
            ComboLog.w("$modulePath InvocationTargetException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        }
    }

    /**
     * An IOException from opening or reading the asset propagates to parseChannelConfig.
     */
    @Throws(IOException::class)
    private fun parseConfig(context: Context, configPath: String): List<ChannelConfigEntity>? {
        // A missing asset returns null, not an empty list.
        if (!Tools.isAssetsExits(context, configPath)) {
            return null
        }
        val configString = Tools.readByIs(
            context.assets.open(
                configPath
            )
        )

        ComboLog.d("channel config --> $configString")
        val configs = ArrayList<ChannelConfigEntity>()
        // A JSONException stops parsing at the bad element, and the entries already parsed are
        // still returned. If the text is not a JSON array at all, the list is empty.
        try {
            val jsonArray = JSONArray(configString)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)
                val entity = ChannelConfigEntity()
                // optString gives an empty string for a missing key. An entry with no jar_name
                // therefore reaches loadModule empty and is rejected there.
                entity.moduleName = jsonObject.optString("module_name")
                entity.modulePath = jsonObject.optString("jar_name")
                // A nested params object or array is kept as its JSON text. A missing params key
                // leaves extParams null.
                entity.extParams = jsonObject.opt("params")?.toString()
                configs.add(entity)
            }
        } catch (e: JSONException) {
            ComboLog.e("load config , json exception", e)
        }
        ComboLog.d("parse entity --> $configs")
        return configs
    }

}
