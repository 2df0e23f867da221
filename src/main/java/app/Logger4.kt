/*
 * Routes log calls at five levels to a pluggable LogReceiver, or to standard output when none is
 * set. Each public overload fills in a missing tag from the calling class name and a null
 * throwable, then ends in dispatch or dispatchThrowable, which pass the arguments array unchanged
 * to the receiver's matching method. The receiver is one shared field, so setReceiver must run
 * before any message that should reach it. Exceptions thrown while logging are caught and printed
 * instead of reaching the caller.
 */
package app

import java.util.regex.Pattern

object Logger4 {
    /** Told of the warnings that screens log themselves (the file browser's); none by default. */
    @JvmField
    var listener: common.LogListener? = null

    /**
     * Matches one or more trailing groups of $ plus digits, so MainScreen$1$2 loses both groups,
     * while a named part such as $onCreate is kept.
     */
    private val anonymousClassSuffix = Pattern.compile("(\\$\\d+)+$")
    /**
     * Read on every call; while it is null, output goes to printFallback.
     */
    private var receiver: LogReceiver? = null

    // Without a receiver, messages are printed to the console.
    fun setReceiver(receiver: LogReceiver) {
        Logger4.receiver = receiver
    }

    /**
     * Methods with a throwable may receive null; args are the raw vararg values, left for the
     * receiver to apply to msg.
     */
    interface LogReceiver {
        fun logV(tag: String, msg: String, vararg args: Any?)

        fun logI(tag: String, msg: String, vararg args: Any?)

        fun logD(throwable: Throwable?, tag: String, msg: String, vararg args: Any?)

        fun logW(throwable: Throwable?, tag: String, msg: String, vararg args: Any?)

        fun logE(throwable: Throwable?, tag: String, msg: String, vararg args: Any?)
    }

    @JvmStatic
    fun v(tag: String, msg: String, vararg args: Any?) {
        dispatch(
            receiver,
            LogReceiver::logV,
            tag,
            msg,
            args
        )
    }

    @JvmStatic
    fun i(tag: String, msg: String, vararg args: Any?) {
        dispatch(
            receiver,
            LogReceiver::logI,
            tag,
            msg,
            args
        )
    }

    /** Same as [d] (a debug message with the caller's tag). */
    @JvmStatic
    fun log(msg: String) = d(callerTag(), msg)

    @JvmStatic
    fun d(msg: String, vararg args: Any?) {
        d(callerTag(), msg, *args)
    }

    @JvmStatic
    fun d(tag: String, msg: String, vararg args: Any?) {
        d(null, tag, msg, *args)
    }

    @JvmStatic
    fun d(throwable: Throwable?, tag: String, msg: String, vararg args: Any?) {
        // The throwable only reaches a receiver; the console fallback prints the tag and message
        // alone.
        dispatchThrowable(
            receiver,
            LogReceiver::logD,
            throwable,
            tag,
            msg,
            args
        )
    }

    @JvmStatic
    fun w(msg: String, vararg args: Any?) {
        w(callerTag(), msg, *args)
    }

    @JvmStatic
    fun w(tag: String, msg: String, vararg args: Any?) {
        w(null, tag, msg, *args)
    }

    @JvmStatic
    fun w(throwable: Throwable?, msg: String, vararg args: Any?) {
        w(throwable, callerTag(), msg, *args)
    }

    @JvmStatic
    fun w(throwable: Throwable?, tag: String, msg: String, vararg args: Any?) {
        dispatchThrowable(
            receiver,
            LogReceiver::logW,
            throwable,
            tag,
            msg,
            args
        )
    }

    @JvmStatic
    fun e(throwable: Throwable?, msg: String, vararg args: Any?) {
        e(throwable, callerTag(), msg, *args)
    }

    @JvmStatic
    fun e(throwable: Throwable?, tag: String, msg: String, vararg args: Any?) {
        dispatchThrowable(
            receiver,
            LogReceiver::logE,
            throwable,
            tag,
            msg,
            args
        )
    }

    /** Tag of the calling class (as [callerTag]). */
    @JvmStatic
    fun createTag(): String = callerTag()

    // Tag from the calling class name, without anonymous-class suffixes and cut to 23 characters.
    @JvmStatic
    fun callerTag(adjust: Int = 1): String {
        // A new Throwable captures the current stack; the frame at index adjust + 2 is taken as
        // the caller, past the frames between it and here.
        val elements = Throwable().stackTrace
        // A stack with fewer than adjust + 3 frames yields Unknown instead of an index error.
        if (elements.size <= adjust + 2) {
            return "Unknown"
        }
        var caller = elements[adjust + 2].className
        val m = anonymousClassSuffix.matcher(caller)
        if (m.find()) {
            caller = m.replaceAll("")
        }
        // Drops the package, so app.ui.MainScreen$1$2 becomes app.ui.MainScreen after the regex
        // and then MainScreen.
        caller = caller.substring(caller.lastIndexOf('.') + 1)
        // Names longer than 23 characters keep only their first 23.
        if (caller.length > 23) {
            caller = caller.substring(0, 23)
        }
        return caller
    }

    // Internals

    private fun dispatch(
        receiver: LogReceiver?,
        logCall: (LogReceiver, String, String, Array<out Any?>) -> Unit,
        tag: String,
        msg: String,
        args: Array<out Any?>
    ) {
        // Catches any Exception from the receiver or from formatting; Errors still propagate to
        // the caller.
        try {
            if (receiver != null) {
                logCall.invoke(receiver, tag, msg, args)
            } else {
                printFallback(tag, msg, args)
            }
            return
        } catch (ex: Exception) {
            // Prints the unformatted msg, so a bad format pattern can still be reported, followed
            // by the stack trace.
            printException(tag, msg, ex)
            return
        }
    }

    private fun dispatchThrowable(
        receiver: LogReceiver?,
        logCall: (LogReceiver, Throwable?, String, String, Array<out Any?>) -> Unit,
        throwable: Throwable?,
        tag: String,
        msg: String,
        args: Array<out Any?>
    ) {
        try {
            if (receiver != null) {
                logCall.invoke(receiver, throwable, tag, msg, args)
            } else {
                printFallback(tag, msg, args)
            }
        } catch (ex: Exception) {
            printException(tag, msg, ex)
        }
    }

    private fun printFallback(tag: String, msg: String, args: Array<out Any?>, e: Exception? = null) {
        if (e == null) {
            // msg is a format pattern: format("%d files", 3) gives "3 files", printed as "Tag, 3
            // files"; a stray % can throw, and the dispatcher catches that.
            val formattedMessage = String.format(msg, *args)
            println("$tag, $formattedMessage")
        } else {
            System.err.println("$tag, ${String.format(msg, *args)}, ex:${e.message}")
        }
        e?.printStackTrace()
    }

    private fun printException(tag: String, msg: String, ex: Exception?) {
        println("$tag, $msg")
        ex?.printStackTrace()
    }
}
