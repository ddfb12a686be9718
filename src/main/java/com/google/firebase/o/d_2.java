package com.google.firebase.o;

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

public class d_2 implements f {

    private static final ThreadFactory b = c_2.a();

    private Provider<g> a;

    /**
     * Single-thread pool: core size 0 and max 1 with an unbounded queue, so tasks run one at a
     * time and the idle thread ends after 30 seconds.
     */
    d_2(Context context, Set<e_2> set) {
        // Fully qualified: inside this class a_2 would resolve to the enum inherited from f.
        this(new Lazy<>(com.google.firebase.o.a_2.a(context)), set, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), b));
    }

    d_2(Provider<g> provider, Set<e_2> set, Executor executor) {
        this.a = provider;
    }

    public static Component<f> b() {
        Component.Builder builder = Component.builder(f.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(e_2.class));
        builder.factory(b_2.b());
        return builder.build();
    }

    static f access$000(ComponentContainer container) {
        return new d_2(container.get(Context.class), container.setOf(e_2.class));
    }

    static g access$100(Context context) {
        return g.a(context);
    }

    /**
     * Named so the heartbeat worker is recognisable in thread dumps.
     */
    static Thread access$200(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    // Combines the per-SDK and the global heartbeat checks into one code.
    @Override
    public f.a_2 a(String str) {
        f.a_2 code;
        long currentTimeMillis = System.currentTimeMillis();
        // Both checks are evaluated before combining, so each runs on every call and both see the
        // same timestamp.
        boolean d = this.a.get().d(str, currentTimeMillis);
        boolean c = this.a.get().c(currentTimeMillis);
        // Both true maps to COMBINED; GLOBAL wins over SDK only when just one holds.
        if (d && c) {
            code = f.a_2.COMBINED;
        } else if (c) {
            code = f.a_2.GLOBAL;
        } else if (d) {
            code = f.a_2.SDK;
        } else {
            code = f.a_2.NONE;
        }
        return code;
    }
}
