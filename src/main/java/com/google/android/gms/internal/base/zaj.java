/*
 * LRU cache of drawables keyed by any object, holding at most ten entries.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public final class zaj extends LruCache<Object, Drawable> {
   public zaj() {
      super(10);
   }
}
