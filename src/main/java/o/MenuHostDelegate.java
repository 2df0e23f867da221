package o;

/**
 * Lets a host add and later remove a menu provider.
 */
public interface MenuHostDelegate {
   void addMenuProvider(setStaticLayoutBuilderConfigurer provider);

   void removeMenuProvider(setStaticLayoutBuilderConfigurer provider);
}
