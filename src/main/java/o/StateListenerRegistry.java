/*
 * Groups listeners by integer key and holds each through a WeakReference, so registration does not
 * keep a listener reachable.
 */
package o;

import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

public class StateListenerRegistry {
  private HashMap<Integer, HashSet<WeakReference<Listener>>> listeners = new HashMap<Integer, HashSet<WeakReference<Listener>>>();
  private SparseIntArray keys = new SparseIntArray();

  public static interface Listener {

  }

  public void register(int key, Listener listener) {
    HashSet<WeakReference<Listener>> hs = listeners.get(key);

    if (hs == null) {
      hs = new HashSet<WeakReference<StateListenerRegistry.Listener>>();
      listeners.put(key, hs);
    }
    // WeakReference compares by identity, so registering the same listener twice under one key
    // stores two entries.
    hs.add(new WeakReference<Listener>(listener));
  }

}
