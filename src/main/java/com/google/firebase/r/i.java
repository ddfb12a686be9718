package com.google.firebase.r;

/**
 * Publishes the user agent: the registered library names and versions.
 */
public interface i {
    String a();
}
