/*
 * Runtime-visible annotation for methods that carries one setTextColor.IconCompatParcelizer value,
 * which reflection can read.
 */
package o;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ColorLevel {
   setTextColor.IconCompatParcelizer value();
}
