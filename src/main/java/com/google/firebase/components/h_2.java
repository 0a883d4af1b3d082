/*
 * Runnable that, when run, adds its stored provider to its LazySet, so the add can be handed off
 * and done later.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class h_2 implements Runnable {
   public final LazySet lazySet;
   public final Provider provider;

   @Override
   public final void run() {
      lazySet.add(provider);
   }

   public h_2(LazySet lazySet, Provider provider) {
      this.lazySet = lazySet;
      this.provider = provider;
   }
}
