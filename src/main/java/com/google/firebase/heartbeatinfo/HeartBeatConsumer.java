package com.google.firebase.heartbeatinfo;

/**
 * Heartbeat consumer: an SDK that registers one of these as a component takes part in heartbeats.
 */
public interface HeartBeatConsumer {
}
