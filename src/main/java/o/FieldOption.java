/*
 * Runtime-visible annotation for methods, constructors and fields, carrying one include flag that
 * is true unless set.
 */
package o;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface FieldOption {
    boolean include() default true;
}
