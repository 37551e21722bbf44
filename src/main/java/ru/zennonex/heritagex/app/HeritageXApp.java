/*
 * Creates the shared PrefManager when the process starts and publishes the application through a
 * static field, so getInstance returns null until onCreate has run and no caller may use it
 * earlier.
 */
package ru.zennonex.heritagex.app;

import android.app.Application;

import ru.zennonex.heritagex.app.utils.PrefManager;

/**
 * The application: holds the one PrefManager that the screens share.
 */
public class HeritageXApp extends Application {

    private static HeritageXApp instance;

    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new PrefManager(this);
    }

    public static HeritageXApp getInstance() {
        return instance;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }
}
