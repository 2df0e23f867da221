/*
 * Static callbacks grouped as prepare, execute, update, load and store. Each takes an
 * EventListener and an EventContext followed by callback-specific arguments. Every body is empty,
 * so a call has no effect and returns nothing. Overloads are told apart only by parameter types,
 * and the Object-typed ones catch any argument that matches no more specific overload.
 * Initialising the class also initialises EventListener through its Companion field.
 */
package o;

import android.graphics.Bitmap;

// Empty default implementations of the listener callbacks
public final class SqlHooks {
   static {
      // Reading the static Companion field into an unused local forces EventListener's class
      // initialisation whenever SqlHooks itself is initialised.
      EventListener.Companion companion = EventListener.Companion;
   }

   public static final void prepare(EventListener listener, EventContext context) {
   }

   public static final void prepare(EventListener listener, EventContext context, EventTarget target, EventPayload payload) {
   }

   public static final void execute(EventListener listener, EventContext context, Object value) {
   }

   public static final void execute(EventListener listener, EventContext context, EventRecord record) {
   }

   public static final void update(EventListener listener, EventContext context, String text) {
   }

   public static final void update(EventListener listener, EventContext context, EventTarget target, EventPayload payload, EventExtra extra) {
   }

   public static final void update(EventListener listener, EventContext context, EventBinding binding) {
   }

   public static final void update(EventListener listener, EventContext context, EventResult result) {
   }

   public static final void update(EventListener listener, EventContext context, EventError error) {
   }

   public static final void load(EventListener listener, EventContext context) {
   }

   public static final void load(EventListener listener, EventContext context, Bitmap bitmap) {
   }

   /**
    * An argument statically typed as Bitmap or EventBinding resolves to its own overload, so only
    * other types land here.
    */
   public static final void load(EventListener listener, EventContext context, Object value) {
   }

   public static final void load(EventListener listener, EventContext context, EventHandler handler, EventPayload payload) {
   }

   public static final void load(EventListener listener, EventContext context, EventHandler handler, EventPayload payload, EventState state) {
   }

   public static final void load(EventListener listener, EventContext context, EventBinding binding) {
   }

   public static final void store(EventListener listener, EventContext context) {
   }

   public static final void store(EventListener listener, EventContext context, Bitmap bitmap) {
   }

   /**
    * An argument statically typed as Bitmap resolves to the Bitmap overload above, so only other
    * types land here.
    */
   public static final void store(EventListener listener, EventContext context, Object value) {
   }
}
