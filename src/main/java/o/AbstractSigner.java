/*
 * Base class for request signers: subclasses compute a signature string for a request and its
 * OAuth parameters and name their signing method, using the consumer and token secrets held here
 * and the Base64 helper encode.
 */
package o;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import oauth.signpost.exception.OAuthMessageSignerException;

public abstract class AbstractSigner implements Serializable {
   private String consumerSecret;
   private String tokenSecret;
   private transient Base64Encoder base64 = new Base64Encoder();

   public abstract String sign(HttpRequest request, OAuthParameters params) throws OAuthMessageSignerException;

   public abstract String getSignatureMethod();

   public String getConsumerSecret() {
      return this.consumerSecret;
   }

   public String getTokenSecret() {
      return this.tokenSecret;
   }

   public void setConsumerSecret(String consumerSecret) {
      this.consumerSecret = consumerSecret;
   }

   public void setTokenSecret(String tokenSecret) {
      this.tokenSecret = tokenSecret;
   }

   protected String encode(byte[] bytes) {
      return new String(this.base64.encode(bytes));
   }

   /**
    * Default deserialization leaves the transient encoder null, so a fresh one is built here;
    * without it, encode would fail on a deserialized signer.
    */
   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      this.base64 = new Base64Encoder();
   }
}
