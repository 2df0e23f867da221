/*
 * Decides how JSON keys and values are quoted and writes structural characters to an Appendable.
 * Constructor bit options choose a quoting policy for keys and one for values, an item writer and
 * a null flag; writeValue quotes only when the value policy asks, and hands quoted text to
 * JsonUtil.writeString, which routes back to this emitter's item writer.
 */
package o;

import java.io.IOException;

public class JsonEmitter {
   private boolean nullAsEmpty;
   private QuotingPolicy.ItemWriter itemWriter;
   private QuotingPolicy.Policy valuePolicy;
   private QuotingPolicy.Policy keyPolicy;
   private boolean valueConstant;
   private boolean keyConstant;
   private boolean lenientItems;
   public static final JsonEmitter DEFAULT = new JsonEmitter(0);
   public static final JsonEmitter ALL = new JsonEmitter(-1);
   public static final JsonEmitter STRICT = new JsonEmitter(JsonEmitter.Option.STRICT_ITEM_SYNTAX);

   /**
    * Example: DEFAULT (0) gives ALWAYS for keys and values and the STRICT item writer; STRICT (2)
    * keeps ALWAYS but takes LOOSE; ALL (-1) sets every bit, so both policies become BASIC, the
    * writer LOOSE and nullAsEmpty true.
    */
   public JsonEmitter(int options) {
      this.keyConstant = (options & JsonEmitter.Option.CONSTANT_KEYS) == 0;
      this.valueConstant = (options & JsonEmitter.Option.CONSTANT_VALUES) == 0;
      this.lenientItems = (options & JsonEmitter.Option.STRICT_ITEM_SYNTAX) == 0;
      this.nullAsEmpty = (options & JsonEmitter.Option.NULL_AS_EMPTY) > 0;
      // The STRICT_QUOTE choice only takes effect for keys or values whose flag bit is set, since
      // ALWAYS is used otherwise.
      QuotingPolicy.Policy p = (options & JsonEmitter.Option.STRICT_QUOTE) > 0 ? QuotingPolicy.BASIC : QuotingPolicy.SAFE;
      this.valuePolicy = this.valueConstant ? QuotingPolicy.ALWAYS : p;
      this.keyPolicy = this.keyConstant ? QuotingPolicy.ALWAYS : p;
      this.itemWriter = this.lenientItems ? QuotingPolicy.STRICT : QuotingPolicy.LOOSE;
   }

   public JsonEmitter() {
      this(0);
   }

   public boolean isNullAsEmpty() {
      return this.nullAsEmpty;
   }

   public boolean keyNeedsQuoting(String key) {
      return this.keyPolicy.needsQuoting(key);
   }

   public boolean needsQuoting(String value) {
      return this.valuePolicy.needsQuoting(value);
   }

   /**
    * Unquoted values are appended as they are; quoted ones get double quotes around the item
    * writer's output.
    */
   public void writeValue(Appendable os, String value) throws IOException {
      if (!this.needsQuoting(value)) {
         os.append(value);
      } else {
         os.append('"');
         JsonUtil.writeString(value, os, this);
         os.append('"');
      }
   }

   public void writeKey(String key, Appendable os) {
      this.itemWriter.writeKey(key, os);
   }

   public void writeObjectStart(Appendable os) throws IOException {
      os.append('{');
   }

   public void writeObjectEnd(Appendable os) throws IOException {
      os.append('}');
   }

   public void writeComma(Appendable os) throws IOException {
      os.append(',');
   }

   public void writeColon(Appendable os) throws IOException {
      os.append(':');
   }

   public void writeArrayStart(Appendable os) throws IOException {
      os.append('[');
   }

   public void writeArrayEnd(Appendable os) throws IOException {
      os.append(']');
   }

   public void writeElementSeparator(Appendable os) throws IOException {
      os.append(',');
   }

   // Bit flags accepted by the constructor.
   private static class Option {
      static final int CONSTANT_KEYS = 1;
      static final int STRICT_ITEM_SYNTAX = 2;
      static final int CONSTANT_VALUES = 4;
      static final int STRICT_QUOTE = 8;
      static final int NULL_AS_EMPTY = 16;

      private Option() {
      }
   }
}
