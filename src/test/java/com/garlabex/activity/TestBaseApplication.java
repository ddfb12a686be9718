package com.garlabex.activity;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * What Robolectric runs in place of BaseApplication (it picks "Test" + the application's name): as
 * Android does, it starts the manifest's content providers (Firebase's init provider, the file
 * provider) before the application's onCreate.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        try {
            int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), flags).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
