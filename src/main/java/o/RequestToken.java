package o;

/**
 * Marks the package-private constructor of {@link SplitInstallRequest}, so that only
 * {@link SplitInstallRequest.Builder#build()} makes requests.
 */
final class RequestToken {
   private RequestToken() {
   }
}
