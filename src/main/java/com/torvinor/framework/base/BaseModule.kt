package com.torvinor.framework.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * A legacy module, listed in the channel config asset: it gets the app's and the game
 * activity's lifecycle and the calls by name of its own module.
 */
abstract class BaseModule {
    abstract fun attachBaseContext(context: Context, params: String?)

    abstract fun appOnCreate(app: Application)

    abstract fun init()

    abstract fun setDevParams(params: String)

    abstract fun invoke(funcName: String, params: String?)

    abstract fun invokeReturn(funcName: String, params: String?): String

    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    abstract fun moduleCallReturn(funcName: String, params: String?): String

    abstract fun onStart()

    abstract fun onRestart()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStop()

    abstract fun onDestroy()

    abstract fun onNewIntent(intent: Intent?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)

    abstract fun onSaveInstanceState(outState: Bundle?)

    abstract fun onConfigurationChanged(newConfig: Configuration?)

    abstract fun onBackPressed()
}
