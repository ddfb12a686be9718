package com.google.firebase.o;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatInfoTest {

    @Test
    public void heartBeatCodeFollowsWhichHeartBeatsAreDue() {
        Context context = RuntimeEnvironment.getApplication();
        f info = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), d_2.b()).get(f.class);

        assertEquals(f.a_2.COMBINED, info.a("fire-iid"));
        assertEquals(f.a_2.NONE, info.a("fire-iid"));
        assertEquals(f.a_2.SDK, info.a("fire-fcm"));
        // the global heartbeat was last sent more than a day ago
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE).edit().putLong("fire-global", 0).commit();
        assertEquals(f.a_2.GLOBAL, info.a("fire-fcm"));
    }
}
