/*
 * Builds the user-agent publisher through a component runtime with one library version registered.
 * It checks the user-agent string, then checks it again after another version is added to the
 * global registrar.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;

import org.junit.Test;

public class UserAgentPublisherTest {

    @Test
    public void userAgentNamesTheRegisteredLibraryVersions() {
        UserAgentPublisher publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(), DefaultUserAgentPublisher.component(),
                Component.intoSet(LibraryVersion.create("fire-core", "19.3.0"), LibraryVersion.class)).get(UserAgentPublisher.class);
        assertEquals("fire-core/19.3.0", publisher.getUserAgent());

        // A version registered later still appears, placed after fire-core/19.3.0.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("fire-fcm", "20.1.5");
        assertEquals("fire-core/19.3.0 fire-fcm/20.1.5", publisher.getUserAgent());
    }
}
