package common

interface KeyboardVisibilityListener {

    /**
     * By default this only logs, and only when the logger's level is at or below DEBUG priority.
     */
    fun onKeyboardVisibilityChanged(visible: Boolean) {
        val logger = Logger.get()
        if (logger.getLevel().priority() <= LogLevel.DEBUG.priority()) {
            val tag = LogFormatter.formatter.format(logger, null)
            LogPrinter.log(null, tag, "onKeyboardVisibilityChanged($visible)")
        }
    }
}
