package com.lanvelor.fnsdk.unity.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for the FN SDK's Unity activity: the Unity player activity that hands itself to the FN
 * host when created and forwards its lifecycle to the host's platform adapter.
 */
public class FNUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SsjjFNSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SsjjFNSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SsjjFNSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SsjjFNSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SsjjFNSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SsjjFNSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SsjjFNSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
