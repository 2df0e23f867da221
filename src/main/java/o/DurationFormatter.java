/*
 * Formats a millisecond duration as compact units from days down to milliseconds, omitting zero
 * units: 90061001 gives 1d1h1m1s1ms and 3600000 gives 1h. formatDuration reuses one shared builder
 * under its lock, while appendDuration writes into the caller's builder.
 */
package o;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DurationFormatter {
   private static final SimpleDateFormat preciseFormat;
   private static final SimpleDateFormat secondsFormat;
   private static final StringBuilder sharedBuilder;

   static {
      preciseFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
      secondsFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
      sharedBuilder = new StringBuilder(33);
   }

   public static String formatDuration(long duration) {
      synchronized(sharedBuilder) {
         StringBuilder builder = sharedBuilder;
         builder.setLength(0);
         appendDuration(duration, builder);
         return builder.toString();
      }
   }

   public static void appendDuration(long duration, StringBuilder builder) {
      // Zero is the only input that yields 0s; any other input produces at least one unit.
      if (duration == 0L) {
         builder.append("0s");
      } else {
         builder.ensureCapacity(builder.length() + 27);
         boolean overflowed = false;
         // Negative values get a leading minus and are formatted by magnitude, so -1500 gives
         // -1s500ms.
         if (duration < 0L) {
            builder.append("-");
            if (duration != Long.MIN_VALUE) {
               duration = -duration;
            } else {
               duration = Long.MAX_VALUE;
               overflowed = true;
            }
         }

         if (duration >= 86400000L) {
            builder.append(duration / 86400000L);
            builder.append("d");
            duration %= 86400000L;
         }

         long remaining = duration;
         // Long.MIN_VALUE cannot be negated; use the exact remainder of its magnitude.
         if (overflowed) {
            // Long.MAX_VALUE yields the same day count as the magnitude of Long.MIN_VALUE, so only
            // the remainder needs replacing; the full result is -106751991167d7h12m55s808ms.
            remaining = 25975808L;
         }

         if (remaining >= 3600000L) {
            builder.append(remaining / 3600000L);
            builder.append("h");
            remaining %= 3600000L;
         }

         if (remaining >= 60000L) {
            builder.append(remaining / 60000L);
            builder.append("m");
            remaining %= 60000L;
         }

         if (remaining >= 1000L) {
            builder.append(remaining / 1000L);
            builder.append("s");
            remaining %= 1000L;
         }

         if (remaining > 0L) {
            builder.append(remaining);
            builder.append("ms");
         }
      }

   }
}
