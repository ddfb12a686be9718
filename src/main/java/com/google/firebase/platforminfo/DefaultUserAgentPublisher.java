/*
 * Builds a user-agent string from the library versions registered as components. That part is
 * fixed once, in the constructor, and each call to getUserAgent appends any versions the global
 * registrar holds at that moment. The component depends only on the set of LibraryVersion entries.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {

    private final String userAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
        this.userAgent = toUserAgent(set);
        this.registrar = registrar;
    }

    public static Component<UserAgentPublisher> component() {
        Component.Builder builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(DefaultUserAgentPublisher::create);
        return builder.build();
    }

    static UserAgentPublisher create(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    // Joins the entries as "name/version" pairs separated by spaces.
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion entry = it.next();
            sb.append(entry.getLibraryName());
            sb.append('/');
            sb.append(entry.getVersion());
            // The space is added only between entries, so an empty set gives "" and {a 1, b 2}
            // gives "a/1 b/2", in the set's iteration order.
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        // Without registered versions the cached string is returned unchanged; otherwise a space
        // and the registrar's pairs are appended, e.g. "a/1 x/9", and an empty component set
        // leaves a leading space.
        if (this.registrar.getRegisteredVersions().isEmpty()) {
            return this.userAgent;
        }
        return this.userAgent + " " + toUserAgent(this.registrar.getRegisteredVersions());
    }
}
