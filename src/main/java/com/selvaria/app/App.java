package com.selvaria.app;

import android.app.Application;
import android.content.Context;

/**
 * The Application: keeps the application context for the many classes that have none of their own.
 */
public class App extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
