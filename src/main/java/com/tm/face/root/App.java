/*
 * Stores the application object as Super.context in onCreate, before any activity is created, so
 * static helpers can reach the app context.
 */
package com.tm.face.root;

import android.app.Application;

import com.tm.face.utils.Super;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Super.context = this;
    }
}
