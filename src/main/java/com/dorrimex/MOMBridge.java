package com.dorrimex;

/**
 * The game's side of the bridge, handed to MOMBase.setCallback. The game implements it; results
 * and events arrive on the thread that called setCallback.
 */
public interface MOMBridge {
    void onCallback(int callback, String args);

    void onEvent(String eventType, String args);
}
