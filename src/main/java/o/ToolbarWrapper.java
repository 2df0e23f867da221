/*
 * Abstracts a bar-like widget behind overloaded methods that share a few names. Callers read its
 * Context, a CharSequence, its Menu and its ViewGroup, and query several boolean and int states.
 * They also pass it drawables, text, int values, a Window.Callback and menu callbacks.
 */
package o;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;

public interface ToolbarWrapper {
   android.content.Context IconCompatParcelizer();

   void IconCompatParcelizer(int value);

   void IconCompatParcelizer(Drawable drawable);

   void IconCompatParcelizer(CharSequence text);

   void IconCompatParcelizer(dispatchKeyEvent.write callback, R$styleable.IconCompatParcelizer menuCallback);

   void MediaBrowserCompat$CustomActionResultReceiver();

   void MediaBrowserCompat$CustomActionResultReceiver(int value);

   void MediaBrowserCompat$CustomActionResultReceiver(Drawable drawable);

   void MediaBrowserCompat$CustomActionResultReceiver(setMenuPrepared container);

   CharSequence MediaBrowserCompat$ItemReceiver();

   void MediaBrowserCompat$ItemReceiver(int value);

   Menu MediaBrowserCompat$MediaItem();

   boolean MediaBrowserCompat$SearchResultReceiver();

   void MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver();

   ViewGroup MediaDescriptionCompat();

   int MediaMetadataCompat();

   boolean MediaSessionCompat$QueueItem();

   boolean MediaSessionCompat$ResultReceiverWrapper();

   boolean MediaSessionCompat$Token();

   boolean RatingCompat();

   int RemoteActionCompatParcelizer();

   void RemoteActionCompatParcelizer(int value);

   void RemoteActionCompatParcelizer(boolean enabled);

   /**
    * The only method here that returns a setFabCradleRoundedCornerRadius; it takes an int value
    * and a long time.
    */
   setFabCradleRoundedCornerRadius read(int value, long time);

   void read();

   void read(int value);

   void read(Drawable drawable);

   void read(Window.Callback callback);

   void write(int value);

   /**
    * Pairs a Menu with the same dispatchKeyEvent.write callback type that the two-argument
    * IconCompatParcelizer overload takes.
    */
   void write(Menu menu, dispatchKeyEvent.write callback);

   void write(CharSequence text);

   boolean write();
}
