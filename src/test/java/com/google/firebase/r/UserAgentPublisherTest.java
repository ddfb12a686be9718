package com.google.firebase.r;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;

import org.junit.Test;

public class UserAgentPublisherTest {

    @Test
    public void userAgentNamesTheRegisteredLibraryVersions() {
        i publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(), c_2.b(),
                Component.intoSet(new f("fire-core", "19.3.0"), f.class)).get(i.class);
        assertEquals("fire-core/19.3.0", publisher.a());

        f global = new f("fire-fcm", "20.1.5");
        d_2.a().b().add(global);
        try {
            assertEquals("fire-core/19.3.0 fire-fcm/20.1.5", publisher.a());
        } finally {
            d_2.a().b().remove(global);
        }
    }
}
