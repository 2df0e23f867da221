package app

import android.content.Context
import com.dradenia.android.library.core.R
import o.ErrorResult

/**
 * Present to user option to send error result to us.
 */
fun ErrorResult.addSupportMailOption() {
    setIcon(R.drawable.ic_email)
    // The action mails the error's title, details text and payload through SupportMail.
    setAction { sendSupportMail() }
}

/**
 * Send error result to us via support mail.
 */
private fun ErrorResult.sendSupportMail() {
    SupportMail.send(
        AppContextHolder.get() as Context,
        title(),
        details().toString(),
        payload()
    )
}
