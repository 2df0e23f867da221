/*
 * Fluent builder for the split-install component: set the app context holder with appContext, then
 * call build, which passes that holder to BuilderChecks before creating a SplitInstallComponent
 * from it.
 */
package o;

public final class ComponentBuilder {
   private AppContextHolder appContextHolder;

   private ComponentBuilder() {
   }

   public final ComponentBuilder appContext(AppContextHolder contextHolder) {
      this.appContextHolder = contextHolder;
      return this;
   }

   public final InstallComponent build() {
      BuilderChecks.checkBuilderRequirement(this.appContextHolder, AppContextHolder.class);
      return new SplitInstallComponent(this.appContextHolder, null);
   }

   /**
    * Takes a SplitInstallSupport but does not store it, and only runs the private constructor.
    */
   ComponentBuilder(SplitInstallSupport splitInstallSupport) {
      this();
   }
}
