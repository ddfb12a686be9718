package com.google.firebase.heartbeatinfo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatInfoTest {

    // The library keeps one storage per process; the app's Firebase of an earlier test made it
    // with that test's context and heartbeats.
    @Before
    public void forgetEarlierStorage() throws Exception {
        Field instance = HeartBeatInfoStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void heartBeatCodeFollowsWhichHeartBeatsAreDue() {
        Context context = RuntimeEnvironment.getApplication();
        HeartBeatInfo info = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), DefaultHeartBeatInfo.component()).get(HeartBeatInfo.class);

        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, info.getHeartBeatCode("fire-iid"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, info.getHeartBeatCode("fire-iid"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, info.getHeartBeatCode("fire-fcm"));
        // the global heartbeat was last sent more than a day ago
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE).edit().putLong("fire-global", 0).commit();
        assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, info.getHeartBeatCode("fire-fcm"));
    }
}
