package com.google.firebase.r;

import java.util.HashSet;
import java.util.Set;

/**
 * The library versions registered globally, outside the components.
 */
final class d_2 {

    private static final d_2 instance = new d_2();
    private final Set<f> versions = new HashSet<>();

    static d_2 a() {
        return instance;
    }

    Set<f> b() {
        return versions;
    }
}
