/*
 * Runnable that delivers one event to the EventHandler held as a map entry's key; the entry's
 * value is not read here.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

public final class j implements Runnable {
   public final Map.Entry entry;
   public final Event event;

   @Override
   public final void run() {
      ((EventHandler)entry.getKey()).handle(event);
   }

   public j(Map.Entry entry, Event event) {
      this.entry = entry;
      this.event = event;
   }
}
