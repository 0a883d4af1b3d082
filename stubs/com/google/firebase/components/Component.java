// Stand-in for Firebase's Component: a component and the factory that builds it.
package com.google.firebase.components;

public final class Component<T> {
    private final ComponentFactory<T> factory;

    Component(ComponentFactory<T> factory) {
        this.factory = factory;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }
}
