/*
 * Creates dynamic proxies for one interface and checks feature flags against a key set, where
 * debug Android builds also accept a flag's development variant.
 */
package o;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyFactory {
   public static <T> T create(Class<T> intr, InvocationHandler handler) {
      if (handler == null) {
         return null;
      } else {
         ClassLoader loader = ProxyFactory.class.getClassLoader();
         Class[] interfaces = new Class[]{intr};
         Object obj = Proxy.newProxyInstance(loader, interfaces, handler);
         return intr.cast(obj);
      }
   }

   private static boolean isDebugBuild() {
      return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
   }

   public static boolean isEnabled(Collection<String> keys, String flag) {
      // Example: on an eng or userdebug build, keys {"x:dev"} enable flag "x"; on other builds
      // only "x" itself does.
      return keys.contains(flag) || isDebugBuild() && keys.contains(flag + ":dev");
   }
}
