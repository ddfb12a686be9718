package com.google.firebase.o;

/**
 * Heartbeat consumer: an SDK that registers one of these as a component takes part in heartbeats.
 */
public interface e_2 {
}
