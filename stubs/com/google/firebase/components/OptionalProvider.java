// Stand-in for Firebase's OptionalProvider: a provider whose source is set later; until then it
// gives null.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class OptionalProvider<T> implements Provider<T> {
    private volatile Provider<T> delegate;

    void set(Provider<T> provider) {
        delegate = provider;
    }

    @Override
    public T get() {
        Provider<T> provider = delegate;
        return provider == null ? null : provider.get();
    }
}
