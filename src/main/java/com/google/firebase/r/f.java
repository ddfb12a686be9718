package com.google.firebase.r;

/**
 * A library name and its version.
 */
final class f {

    private final String name, version;

    f(String name, String version) {
        this.name = name;
        this.version = version;
    }

    String b() {
        return name;
    }

    String c() {
        return version;
    }
}
