package o;

/**
 * Marks the package-private constructor of {@link SplitInstallRequest.Builder}, so that only
 * {@link SplitInstallRequest#newBuilder()} makes builders.
 */
final class BuilderToken {
   private BuilderToken() {
   }
}
