package com.landaren.torvinor;

import android.os.Bundle;

import com.torvinor.openapi.ComboApplication;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: the engine's activity, with the SDK joined to its lifecycle.
 */
public class TorviNorActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComboApplication.setCurrentActivity(this);
    }
}
