/*
 * Splits text into tokens at any character of a delimiter set, skipping runs of delimiter
 * characters. The constructor first pads each occurrence of the whole delimiter string with
 * spaces. nextToken and hasMoreElements then walk that padded copy using a shared position:
 * hasMoreElements only peeks, while nextToken advances. The static tokenize drives an instance to
 * the end and trims each token, whereas nextElement returns tokens untrimmed.
 */
package o;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

public class TokenEnumerator implements Enumeration {
   private final String tokenized;
   private final String delimiters;
   private int position;

   @Override
   public Object nextElement() {
      return this.nextToken();
   }

   public static List<String> tokenize(String text, String delimiters) {
      return tokenizeInto(text, delimiters, new ArrayList<>());
   }

   private static List<String> tokenizeInto(String text, String delimiters, List<String> tokens) {
      TokenEnumerator enumerator = new TokenEnumerator(text, delimiters);

      while (enumerator.hasMoreElements()) {
         // Trimming removes the padding, but the space placed between two adjacent delimiters
         // becomes a token of its own. For example, "a,,b" with "," pads to "a , , b" and yields
         // "a", "", "b".
         tokens.add(enumerator.nextToken().trim());
      }

      return tokens;
   }

   private TokenEnumerator(String text, String delimiters) {
      // A null text, or a delimiter string that StringHelper.hasText rejects, causes an
      // IllegalArgumentException.
      if (text != null && StringHelper.hasText(delimiters)) {
         // every occurrence of the whole delimiter sequence is padded with spaces
         this.tokenized = text.replace(delimiters, " " + delimiters + " ");
         this.delimiters = delimiters;
         this.position = 0;
      } else {
         throw new IllegalArgumentException("Input arguments ('" + text + "', '" + delimiters + "'), are not valid");
      }
   }

   public String nextToken() {
      int start = this.position;
      int length = this.tokenized.length();
      if (start < length) {
         // skip leading delimiter characters
         while (start < length && this.delimiters.indexOf(this.tokenized.charAt(start)) >= 0) {
            ++start;
         }

         this.position = start;
         if (start < length) {
            // The token's first character is known not to be a delimiter, so the scan starts after
            // it. position stops on the delimiter that ends the token, and the next call skips
            // that delimiter.
            this.position = start + 1;

            while (this.position < length) {
               if (this.delimiters.indexOf(this.tokenized.charAt(this.position)) >= 0) {
                  return this.tokenized.substring(start, this.position);
               }

               this.position++;
            }

            return this.tokenized.substring(start);
         }
      }

      // Reached when nothing, or only delimiter characters, remain after position.
      throw new NoSuchElementException();
   }

   @Override
   public boolean hasMoreElements() {
      int length = this.tokenized.length();
      // Scans a local copy of position, so asking consumes nothing.
      int index = this.position;
      if (index < length) {
         while (index < length) {
            if (this.delimiters.indexOf(this.tokenized.charAt(index)) == -1) {
               return true;
            }

            index++;
         }
      }

      return false;
   }
}
