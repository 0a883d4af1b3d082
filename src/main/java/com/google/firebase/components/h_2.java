package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Deferred step that adds the captured provider to the LazySet when the task runs.
 */
public final class h_2 implements Runnable {
   public final LazySet e;
   public final Provider f;

   @Override
   public final void run() {
      LazySet lazySet = this.e;
      Provider provider = this.f;
      // Reads a ComponentRuntime static; the value is unused.
      int runtimeFlag = ComponentRuntime.a;
      lazySet.add(provider);
   }

   public h_2(LazySet lazySet, Provider provider) {
      this.e = lazySet;
      this.f = provider;
   }
}
