/*
 * Signs requests with the OAuth HMAC-SHA1 method: the key is built from both secrets, the
 * signature base string comes from SignatureBaseBuilder, and the raw MAC is Base64 encoded.
 */
package o;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import oauth.signpost.exception.OAuthMessageSignerException;

public class HmacSha1Signer extends AbstractSigner {
   @Override
   public String sign(HttpRequest request, OAuthParameters requestParameters) throws OAuthMessageSignerException {
      try {
         String escapedConsumerSecret = DebugLog.escape(this.getConsumerSecret());
         String escapedTokenSecret = DebugLog.escape(this.getTokenSecret());
         // The key is the escaped consumer secret, then '&', then the escaped token secret,
         // encoded as UTF-8 bytes for the MAC.
         String key = escapedConsumerSecret + '&' + escapedTokenSecret;
         byte[] keyBytes = key.getBytes("UTF-8");
         SecretKey secret = new SecretKeySpec(keyBytes, "HmacSHA1");
         Mac mac = Mac.getInstance("HmacSHA1");
         mac.init(secret);
         SignatureBaseBuilder builder = new SignatureBaseBuilder(request, requestParameters);
         String sbs = builder.build();
         DebugLog.log("SBS", sbs);
         byte[] text = sbs.getBytes("UTF-8");
         byte[] rawHmac = mac.doFinal(text);
         // Trimming strips any surrounding whitespace from the encoded MAC; algorithm and charset
         // errors are rethrown as OAuthMessageSignerException below.
         String signature = this.encode(rawHmac).trim();
         return signature;
      } catch (GeneralSecurityException e) {
         throw new OAuthMessageSignerException(e);
      } catch (UnsupportedEncodingException e) {
         throw new OAuthMessageSignerException(e);
      }
   }

   @Override
   public String getSignatureMethod() {
      return "HMAC-SHA1";
   }
}
