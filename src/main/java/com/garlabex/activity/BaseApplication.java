package com.garlabex.activity;

import android.app.Application;

import com.facebook.c0.g;
import com.facebook.j;
import com.facebook.j0.b.a.c_2;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        // Runs once per process before any activity, so the Facebook libraries are ready first.
        super.onCreate();
        c_2.c(this);
        j.z(getApplicationContext());
        g.a(this);
    }
}
