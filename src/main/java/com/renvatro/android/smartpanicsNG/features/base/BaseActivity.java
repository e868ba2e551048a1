package com.renvatro.android.smartpanicsNG.features.base;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Screens that implement OnModuleConfigurationListener hear, while resumed, that the module
 * configuration changed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final Set<OnModuleConfigurationListener> listeners = new LinkedHashSet<>();

    public interface OnModuleConfigurationListener {
        void onConfigurationUpdated();
    }

    /**
     * Calls onConfigurationUpdated() of every resumed listening screen, on the main thread.
     */
    public static void notifyModuleConfigurationUpdated() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnModuleConfigurationListener listener : new ArrayList<>(listeners)) {
                listener.onConfigurationUpdated();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof OnModuleConfigurationListener) {
            listeners.add((OnModuleConfigurationListener) this);
        }
    }

    @Override
    protected void onPause() {
        if (this instanceof OnModuleConfigurationListener) {
            listeners.remove(this);
        }
        super.onPause();
    }
}
