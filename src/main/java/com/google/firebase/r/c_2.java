package com.google.firebase.r;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {

    private final String a;
    private final d_2 b;

    c_2(Set<f> set, d_2 b) {
        // Built once here; later changes to the set are not reflected.
        this.a = d(set);
        this.b = b;
    }

    public static Component<i> b() {
        Component.Builder builder = Component.builder(i.class);
        builder.add(Dependency.setOf(f.class));
        builder.factory(b_2.b());
        return builder.build();
    }

    static i access$000(ComponentContainer container) {
        return new c_2(container.setOf(f.class), d_2.a());
    }

    // Joins the entries as "b/c" pairs separated by spaces.
    private static String d(Set<f> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<f> it = set.iterator();
        while (it.hasNext()) {
            f entry = it.next();
            sb.append(entry.b());
            sb.append('/');
            sb.append(entry.c());
            // Separator only between entries, so no trailing space; an empty set gives "". Order
            // follows the set's iterator, e.g. "x/1 y/2".
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        // Read on every call; the space is added only when there is something to append.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + " " + d(this.b.b());
    }
}
