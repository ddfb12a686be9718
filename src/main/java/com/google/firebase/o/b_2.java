package com.google.firebase.o;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Builds the heartbeat info component.
 */
final class b_2 implements ComponentFactory<f> {

    static ComponentFactory<f> b() {
        return new b_2();
    }

    @Override
    public f create(ComponentContainer container) {
        return d_2.access$000(container);
    }
}
