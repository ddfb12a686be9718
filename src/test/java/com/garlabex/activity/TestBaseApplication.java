package com.garlabex.activity;

import com.google.firebase.provider.FirebaseInitProvider;

/**
 * What Robolectric runs in place of BaseApplication (it picks "Test" + the application's name). As
 * Android does with the manifest's providers, it starts Firebase's init provider before the
 * application's onCreate.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        new FirebaseInitProvider().attachInfo(this, getPackageManager().resolveContentProvider("com.garlabex.firebaseinitprovider", 0));
        super.onCreate();
    }
}
