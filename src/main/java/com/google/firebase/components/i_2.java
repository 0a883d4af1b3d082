package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Deferred step that hands the captured provider to the OptionalProvider when the task runs.
 */
public final class i_2 implements Runnable {
   public final OptionalProvider e;
   public final Provider f;

   @Override
   public final void run() {
      OptionalProvider optionalProvider = this.e;
      Provider provider = this.f;
      // Reads a ComponentRuntime static; the value is unused.
      int runtimeFlag = ComponentRuntime.a;
      optionalProvider.set(provider);
   }

   public i_2(OptionalProvider optionalProvider, Provider provider) {
      this.e = optionalProvider;
      this.f = provider;
   }
}
