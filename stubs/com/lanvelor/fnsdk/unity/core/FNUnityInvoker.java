package com.lanvelor.fnsdk.unity.core;

import com.unity3d.player.UnityPlayer;

/** Stand-in for the FN SDK's Unity bridge: sends a result back to a method of a game object. */
public class FNUnityInvoker {
    public interface Callback {
        void back(String message);
    }

    private String method;
    private String gameObject;

    public void setCallbackDefault(String method, String gameObject) {
        this.method = method;
        this.gameObject = gameObject;
    }

    public Callback getCallback() {
        return new Callback() {
            @Override
            public void back(String message) {
                UnityPlayer.UnitySendMessage(gameObject, method, message);
            }
        };
    }
}
