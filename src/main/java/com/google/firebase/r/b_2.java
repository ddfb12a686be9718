package com.google.firebase.r;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Builds the user-agent publisher component.
 */
final class b_2 implements ComponentFactory<i> {

    static ComponentFactory<i> b() {
        return new b_2();
    }

    @Override
    public i create(ComponentContainer container) {
        return c_2.access$000(container);
    }
}
