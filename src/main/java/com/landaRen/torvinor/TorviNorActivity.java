/*
 * Each overridden callback runs the engine's own handling first. It then passes the same event to
 * every legacy module that FrameworkHandler lists, and finally reports it to LifecycleManager.
 * Callbacks that carry data store it on the matching ActivityStatus constant before reporting, so
 * listeners read it from there. onCreate sets things up in order: it registers the current
 * activity, hands FrameworkHandler.init a receiver that forwards results to InvokeNotify, and only
 * then calls init on the modules. The window attach and detach events go only to LifecycleManager.
 */
package com.landaren.torvinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.landaren.combo.framework.ActivityStatus;
import com.landaren.combo.framework.InvokeNotify;
import com.landaren.combo.framework.LifecycleManager;
import com.torvinor.framework.base.BaseModule;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.openapi.ComboApplication;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The game's activity: the engine's activity, with the SDK joined to its lifecycle. Legacy
 * results reach the game as notifications named after the function.
 */
public class TorviNorActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComboApplication.setCurrentActivity(this);
        // Null function names and null data are turned into empty strings, so InvokeNotify only
        // ever receives text.
        FrameworkHandler.Companion.getInstance().init(this, (funcName, data) ->
                InvokeNotify.INSTANCE.notify(funcName == null ? "" : funcName, data == null ? "" : data));
        // Module init runs only after FrameworkHandler.init has returned, and before ON_CREATE is
        // reported.
        legacy(BaseModule::init);
        report(ActivityStatus.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        legacy(BaseModule::onStart);
        report(ActivityStatus.ON_START);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        legacy(BaseModule::onRestart);
        report(ActivityStatus.ON_RESTART);
    }

    @Override
    protected void onResume() {
        super.onResume();
        legacy(BaseModule::onResume);
        report(ActivityStatus.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        legacy(BaseModule::onPause);
        report(ActivityStatus.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        legacy(BaseModule::onStop);
        report(ActivityStatus.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Modules and listeners hear of the destroy only after the engine's own onDestroy has run.
        legacy(BaseModule::onDestroy);
        report(ActivityStatus.ON_DESTROY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        legacy(m -> m.onNewIntent(intent));
        // Listeners receive only the status, so the intent is stored on the shared constant first.
        // The next new intent overwrites it.
        ActivityStatus.ON_NEW_INTENT.setIntentData(new ActivityStatus.IntentData(intent));
        report(ActivityStatus.ON_NEW_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        legacy(m -> m.onActivityResult(requestCode, resultCode, data));
        // The result is stored the same way, and a null data intent is passed on unchanged.
        ActivityStatus.ON_ACTIVITY_RESULT.setActivityResultData(new ActivityStatus.ActivityResultData(requestCode, resultCode, data));
        report(ActivityStatus.ON_ACTIVITY_RESULT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        legacy(m -> m.onRequestPermissionsResult(requestCode, permissions, grantResults));
        ActivityStatus.ON_REQUEST_PERMISSION_RESULT.setRequestPermissionResultData(
                new ActivityStatus.RequestPermissionResultData(requestCode, Arrays.asList(permissions), grantResults));
        report(ActivityStatus.ON_REQUEST_PERMISSION_RESULT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        legacy(m -> m.onSaveInstanceState(outState));
        ActivityStatus.ON_SAVE_INSTANCE_STATE.setOnSaveInstanceStateData(new ActivityStatus.OnSaveInstanceStateData(outState));
        // The bundle stored here is the very one the engine and the modules have just written to.
        report(ActivityStatus.ON_SAVE_INSTANCE_STATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        legacy(m -> m.onConfigurationChanged(newConfig));
        ActivityStatus.ON_CONFIGURATION_CHANGED.setOnConfigurationChangedData(new ActivityStatus.OnConfigurationChanged(newConfig));
        report(ActivityStatus.ON_CONFIGURATION_CHANGED);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, so modules and listeners cannot stop it and only
        // learn that back was pressed.
        super.onBackPressed();
        legacy(BaseModule::onBackPressed);
        report(ActivityStatus.ON_BACK_PRESSED);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        report(ActivityStatus.ON_ATTACHED_TO_WINDOW);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        report(ActivityStatus.ON_DETACHED_TO_WINDOW);
    }

    /**
     * The module list is fetched again on every event, so changes between callbacks take effect.
     * An empty list makes the legacy step do nothing.
     */
    private void legacy(Consumer<BaseModule> call) {
        for (BaseModule module : FrameworkHandler.Companion.getInstance().legacyModules()) {
            call.accept(module);
        }
    }

    /**
     * Where an event also has legacy calls, LifecycleManager listeners run after all modules.
     */
    private void report(ActivityStatus status) {
        LifecycleManager.INSTANCE.notifyActivity(status);
    }
}
