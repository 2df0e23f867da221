/*
 * Inserts a reorder or inorder barrier into a Canvas. On Q and later it hands the call to
 * BarrierSupport.impl. Below Q it invokes Canvas methods found by reflection. The lookup runs only
 * on the first call below Q, and the two Method fields keep its result for every later call.
 */
package o

import android.graphics.Canvas
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Inserts reorder and inorder barriers into a [Canvas].
 * Below SDK 29 the hidden [Canvas] methods are looked up through reflection.
 */
object CanvasBarrier {

    /**
     * Set after the first lookup attempt whether it succeeded or not, so a failed lookup is never
     * retried.
     */
    private var reflectionInitialized = false
    /**
     * Stays null when its lookup fails, and the null-checked invoke below then makes setBarrier do
     * nothing for that barrier kind.
     */
    private var reorderMethod: Method? = null
    private var inorderMethod: Method? = null

    /**
     * Inserts a reorder barrier when [isReorder] is true, an inorder barrier otherwise.
     */
    fun setBarrier(canvas: Canvas, isReorder: Boolean) {
        // Q and later return here and never read or fill the reflection fields.
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            BarrierSupport.impl.setBarrier(canvas, isReorder)
            return
        }

        if (!reflectionInitialized) {
            try {
                // On P the lookup goes through the reflected getDeclaredMethod; older levels call
                // getDeclaredMethod directly.
                if (SDK_INT == Build.VERSION_CODES.P) {
                    // Call getDeclaredMethod itself through reflection
                    val getDeclaredMethodMethod = Class::class.java.getDeclaredMethod(
                        "getDeclaredMethod",
                        String::class.java, emptyArray<Class<*>>().javaClass
                    )
                    reorderMethod = getDeclaredMethodMethod.invoke(
                        Canvas::class.java, "insertReorderBarrier",
                        emptyArray<Class<*>>()
                    ) as Method?
                    inorderMethod = getDeclaredMethodMethod.invoke(
                        Canvas::class.java, "insertInorderBarrier",
                        emptyArray<Class<*>>()
                    ) as Method?
                } else {
                    reorderMethod = Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                    inorderMethod = Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                }
                reorderMethod?.isAccessible = true
                inorderMethod?.isAccessible = true
            } catch (e: IllegalAccessException) {
                // Do nothing
            } catch (e: InvocationTargetException) {
                // Do nothing
            } catch (e: NoSuchMethodException) {
                // Do nothing
            }
            // Reached after any caught exception too, so later calls reuse whatever fields were
            // set before the failure.
            reflectionInitialized = true
        }
        // Exceptions from invoke are swallowed, so a failed call inserts no barrier and the caller
        // is not told.
        try {
            if (isReorder) {
                reorderMethod?.invoke(canvas)
            }
            if (!isReorder) {
                inorderMethod?.invoke(canvas)
            }
        } catch (e: IllegalAccessException) {
            // Do nothing
        } catch (e: InvocationTargetException) {
            // Do nothing
        }
    }
}
