/*
 * Static pass-throughs, grouped by target type, forward calls unchanged to platform Drawable,
 * TypedArray, ObjectAnimator and Resources methods. Only createFromXmlInner adds behavior. It
 * hides the checked exceptions that Drawable.createFromXmlInner declares by rethrowing them
 * unchecked through rethrow, so callers need no try block or throws clause.
 */
package o;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class DrawableCompatHelper {

    public static class DrawableHelper {
        public static void inflate(Drawable drawable, Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws XmlPullParserException, IOException {
            drawable.inflate(resources, xmlPullParser, attributeSet, theme);
        }

        public static int getChangingConfigurations(TypedArray typedArray) {
            return typedArray.getChangingConfigurations();
        }

        public static Drawable createFromXmlInner(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) {
            try {
                return Drawable.createFromXmlInner(resources, xmlPullParser, attributeSet, theme);
            } catch (Throwable thrown) {
                // Writing throw around the call lets the compiler treat the catch as ending the
                // method; rethrow itself throws the original throwable before returning anything.
                throw rethrow(thrown);
            }
        }

        // rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased at runtime, so the exact original throwable
            // propagates, checked or not, without wrapping.
            throw (T) thrown;
        }
    }

    public static class ObjectAnimatorHelper {
        public static void setAutoCancel(ObjectAnimator objectAnimator, boolean autoCancel) {
            objectAnimator.setAutoCancel(autoCancel);
        }
    }

    public static class ResourcesHelper {
        public static void getValueForDensity(Resources resources, int id, int density, TypedValue typedValue, boolean resolveRefs) {
            resources.getValueForDensity(id, density, typedValue, resolveRefs);
        }
    }
}
