/*
 * Runnable that, when run, sets the stored provider on its OptionalProvider, so the assignment can
 * be passed elsewhere and done later.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class i_2 implements Runnable {
   public final OptionalProvider optionalProvider;
   public final Provider provider;

   @Override
   public final void run() {
      optionalProvider.set(provider);
   }

   public i_2(OptionalProvider optionalProvider, Provider provider) {
      this.optionalProvider = optionalProvider;
      this.provider = provider;
   }
}
