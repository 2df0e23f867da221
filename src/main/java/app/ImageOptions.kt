/*
 * Holds fifteen settings for an image operation and gives them value semantics by hand: copy
 * builds a new instance with chosen fields replaced, equals compares the fields one by one, and
 * hashCode folds their hashes together. Since every field is val, changing an option means
 * copying.
 */
package app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.os.Build

internal class ImageOptions (val context : Context, val config : Bitmap.Config, val colorSpace : ColorSpace?, val dump : DumpOption, val shell : ShellOption, val flagOne : Boolean, val flagTwo : Boolean, val flagThree : Boolean, val name : String?, val target : ImageTarget, val step : StepOption, val authorizer : AuthorizerOption, val error1 : ErrorOption, val error2 : ErrorOption, val error3 : ErrorOption)
{
    /**
     * Each parameter defaults to this instance's value, so copy(flagOne = true) yields a new
     * object that differs only in flagOne.
     */
    fun copy(context : Context = this.context, config : Bitmap.Config = this.config, colorSpace : ColorSpace? = this.colorSpace, dump : DumpOption = this.dump, shell : ShellOption = this.shell, flagOne : Boolean = this.flagOne, flagTwo : Boolean = this.flagTwo, flagThree : Boolean = this.flagThree, name : String? = this.name, target : ImageTarget = this.target, step : StepOption = this.step, authorizer : AuthorizerOption = this.authorizer, error1 : ErrorOption = this.error1, error2 : ErrorOption = this.error2, error3 : ErrorOption = this.error3) : ImageOptions
    {
        return ImageOptions(context, config, colorSpace, dump, shell, flagOne, flagTwo, flagThree, name, target, step, authorizer, error1, error2, error3)
    }

    /**
     * Fields are checked with && in declaration order, stopping at the first mismatch; null or any
     * object of another type yields false.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        // color space is compared only where the platform supports it
        if (other is ImageOptions)
            // Below API 26 the SDK check short-circuits, so two options that differ only in
            // colorSpace count as equal there.
            return context == other.context && config == other.config && (Build.VERSION.SDK_INT < 26 || colorSpace == other.colorSpace) && dump == other.dump && shell == other.shell && flagOne == other.flagOne && flagTwo == other.flagTwo && flagThree == other.flagThree && name == other.name && target == other.target && step == other.step && authorizer == other.authorizer && error1 == other.error1 && error2 == other.error2 && error3 == other.error3

        return false
    }

    /**
     * Folds hashes left to right as h = h * 31 + next, starting from the context hash; a null
     * colorSpace or name adds 0, and Int overflow simply wraps. With only two hashes, 2 and 3,
     * this would give 2 * 31 + 3 = 65.
     */
    override fun hashCode(): Int
    {
        val hashCode1 : Int = context.hashCode()
        val hashCode2 : Int = config.hashCode()
        val hashCode3 : Int = colorSpace?.hashCode() ?: 0
        val hashCode4 : Int = dump.hashCode()
        val hashCode5 : Int = shell.hashCode()
        val hashCode6 : Int = flagOne.hashCode()
        val hashCode7 : Int = flagTwo.hashCode()
        val hashCode8 : Int = flagThree.hashCode()
        val hashCode9 : Int = name?.hashCode() ?: 0
        val hashCode10 : Int = target.hashCode()
        val hashCode11 : Int = step.hashCode()
        val hashCode12 : Int = authorizer.hashCode()
        val hashCode13 : Int = error1.hashCode()
        val hashCode14 : Int = error2.hashCode()
        val hashCode15 : Int = error3.hashCode()

        return ((((((((((((((hashCode1 * 31 + hashCode2) * 31 + hashCode3) * 31 + hashCode4) * 31 + hashCode5) * 31 + hashCode6) * 31 + hashCode7) * 31 + hashCode8) * 31 + hashCode9) * 31 + hashCode10) * 31 + hashCode11) * 31 + hashCode12) * 31 + hashCode13) * 31 + hashCode14) * 31 + hashCode15)
    }
}
