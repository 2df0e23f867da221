/*
 * Wraps a provider so that the result of its first get call is computed once and returned on later
 * calls.
 */
package o;

import javax.inject.Provider;

public final class LazySingleton implements Provider<java.lang.Object> {
  private volatile java.lang.Object instance = null;
  private final java.lang.Object lock = new java.lang.Object();
  private final Provider<java.lang.Object> provider;

  public LazySingleton(Provider<java.lang.Object> provider) {
    this.provider = provider;
  }

  // Double-checked lazy initialisation.
  @Override
  public java.lang.Object get() {
    if (instance == null) {
      synchronized (lock) {
        // The second check under the lock stops two threads that both saw null from both calling
        // the provider.
        if (instance == null) {
          instance = provider.get();
        }
      }
    }
    return instance;
  }
}
