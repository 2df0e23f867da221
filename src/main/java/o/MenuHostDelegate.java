/*
 * Registers and unregisters androidx MenuProvider instances on behalf of a menu host.
 */
package o;

import androidx.core.view.MenuProvider;

public interface MenuHostDelegate {
   void addMenuProvider(MenuProvider provider);

   void removeMenuProvider(MenuProvider provider);
}
