/*
 * Provider that builds a new instance on every get through the component's factory, passing it a
 * RestrictedComponentContainer over the runtime.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class e_2 implements Provider {
   public final ComponentRuntime runtime;
   public final Component component;

   @Override
   public final Object get() {
      return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
   }

   public e_2(ComponentRuntime runtime, Component component) {
      this.runtime = runtime;
      this.component = component;
   }
}
