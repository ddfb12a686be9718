package com.google.firebase.o;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the heartbeat worker thread.
 */
final class c_2 implements ThreadFactory {

    static ThreadFactory a() {
        return new c_2();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return d_2.access$200(runnable);
    }
}
