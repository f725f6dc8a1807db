package com.landaren.torvinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.landaren.combo.framework.ActivityStatus;
import com.landaren.combo.framework.LifecycleManager;
import com.torvinor.openapi.ComboApplication;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

/**
 * The game's activity: the engine's activity, with the SDK joined to its lifecycle.
 */
public class TorviNorActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComboApplication.setCurrentActivity(this);
        report(ActivityStatus.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        report(ActivityStatus.ON_START);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        report(ActivityStatus.ON_RESTART);
    }

    @Override
    protected void onResume() {
        super.onResume();
        report(ActivityStatus.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        report(ActivityStatus.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        report(ActivityStatus.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        report(ActivityStatus.ON_DESTROY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityStatus.ON_NEW_INTENT.setIntentData(new ActivityStatus.IntentData(intent));
        report(ActivityStatus.ON_NEW_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityStatus.ON_ACTIVITY_RESULT.setActivityResultData(new ActivityStatus.ActivityResultData(requestCode, resultCode, data));
        report(ActivityStatus.ON_ACTIVITY_RESULT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityStatus.ON_REQUEST_PERMISSION_RESULT.setRequestPermissionResultData(
                new ActivityStatus.RequestPermissionResultData(requestCode, Arrays.asList(permissions), grantResults));
        report(ActivityStatus.ON_REQUEST_PERMISSION_RESULT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityStatus.ON_SAVE_INSTANCE_STATE.setOnSaveInstanceStateData(new ActivityStatus.OnSaveInstanceStateData(outState));
        report(ActivityStatus.ON_SAVE_INSTANCE_STATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityStatus.ON_CONFIGURATION_CHANGED.setOnConfigurationChangedData(new ActivityStatus.OnConfigurationChanged(newConfig));
        report(ActivityStatus.ON_CONFIGURATION_CHANGED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    private void report(ActivityStatus status) {
        LifecycleManager.INSTANCE.notifyActivity(status);
    }
}
