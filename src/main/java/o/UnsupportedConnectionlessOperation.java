package o;

/**
 * Holds a fixed message for operations a connectionless client does not support.
 */
public class UnsupportedConnectionlessOperation extends UnsupportedOperationException {
   private final String message;

   // The given text is ignored; the fixed message is always used.
   public UnsupportedConnectionlessOperation(String text) {
      super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
      this.message = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
   }
}
