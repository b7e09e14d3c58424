package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent (device registration with Umeng's push service),
 * which can't be had here. It only holds the on/off switch, in memory; push starts on.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private boolean enabled = true;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
