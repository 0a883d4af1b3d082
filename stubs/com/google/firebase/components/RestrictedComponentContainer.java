// Stand-in for Firebase's RestrictedComponentContainer: the container a component's factory gets,
// standing for the runtime on behalf of that one component.
package com.google.firebase.components;

final class RestrictedComponentContainer implements ComponentContainer {
    RestrictedComponentContainer(Component<?> component, ComponentContainer delegate) {
    }
}
