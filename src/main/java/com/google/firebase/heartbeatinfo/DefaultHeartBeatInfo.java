/*
 * Supplies a Firebase component that tells, for an SDK tag, which heartbeat is due at the current
 * time. The component needs a Context and a set of heartbeat consumers. create builds the instance
 * from the container and wraps the storage singleton lookup in a Lazy, so the storage is fetched
 * only when a code is first asked for.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultHeartBeatInfo implements HeartBeatInfo {

    /**
     * Worker threads made by this factory carry a fixed name, which makes them easy to spot in
     * thread dumps.
     */
    private static final ThreadFactory THREAD_FACTORY = DefaultHeartBeatInfo::newWorkerThread;

    private Provider<HeartBeatInfoStorage> storageProvider;

    DefaultHeartBeatInfo(Context context, Set<HeartBeatConsumer> consumers) {
        this(new Lazy<>(() -> getStorage(context)), consumers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY));
    }

    DefaultHeartBeatInfo(Provider<HeartBeatInfoStorage> storageProvider, Set<HeartBeatConsumer> consumers, Executor executor) {
        this.storageProvider = storageProvider;
    }

    public static Component<HeartBeatInfo> component() {
        Component.Builder builder = Component.builder(HeartBeatInfo.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(HeartBeatConsumer.class));
        builder.factory(DefaultHeartBeatInfo::create);
        return builder.build();
    }

    static HeartBeatInfo create(ComponentContainer container) {
        return new DefaultHeartBeatInfo(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
    }

    static HeartBeatInfoStorage getStorage(Context context) {
        return HeartBeatInfoStorage.getInstance(context);
    }

    static Thread newWorkerThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    // Combines the per-SDK and the global heartbeat checks into one code.
    @Override
    public HeartBeat getHeartBeatCode(String heartBeatTag) {
        HeartBeat code;
        long currentTimeMillis = System.currentTimeMillis();
        // Both checks are given the same timestamp so that they judge one instant, and both always
        // run because neither call short-circuits the other.
        boolean sdkDue = this.storageProvider.get().shouldSendSdkHeartBeat(heartBeatTag, currentTimeMillis);
        boolean globalDue = this.storageProvider.get().shouldSendGlobalHeartBeat(currentTimeMillis);
        // For example, SDK due and global not due gives SDK (code 1); both due gives COMBINED (3);
        // neither due gives NONE (0).
        if (sdkDue && globalDue) {
            code = HeartBeat.COMBINED;
        } else if (globalDue) {
            code = HeartBeat.GLOBAL;
        } else if (sdkDue) {
            code = HeartBeat.SDK;
        } else {
            code = HeartBeat.NONE;
        }
        return code;
    }
}
