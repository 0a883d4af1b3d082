package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import b.d.f_2;

/**
 * Keys may be any Object; values are always Drawables.
 */
public final class zaj extends f_2<Object, Drawable> {
   public zaj() {
      super(10);
   }
}
