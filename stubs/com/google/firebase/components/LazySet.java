// Stand-in for Firebase's LazySet: a set whose values come from the providers added to it, asked
// when the set is read.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

final class LazySet<T> implements Provider<Set<T>> {
    private final Set<Provider<T>> providers = new HashSet<>();

    synchronized void add(Provider<T> provider) {
        providers.add(provider);
    }

    @Override
    public synchronized Set<T> get() {
        Set<T> values = new HashSet<>();
        for (Provider<T> provider : providers) values.add(provider.get());
        return values;
    }
}
