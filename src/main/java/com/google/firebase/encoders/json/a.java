/*
 * Shared fallback encoder: every encode call fails with an EncodingException naming the value's
 * canonical class name, and a null value throws NullPointerException instead.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

public final class a implements ObjectEncoder {
   public static final a INSTANCE = new a();

   @Override
   public final void encode(Object value, Object context) {
      StringBuilder message = new StringBuilder("Couldn't find encoder for type ");
      message.append(value.getClass().getCanonicalName());
      throw new EncodingException(message.toString());
   }

   private a() {
   }
}
