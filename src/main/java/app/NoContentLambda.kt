package app

import o.getPreferredLanguageCode

/**
 * Composable content without any output.
 */
internal object NoContentLambda : (getPreferredLanguageCode, Int) -> Unit {

    override fun invoke(code: getPreferredLanguageCode, changed: Int) {
        // Nothing is emitted either way; only the skip check runs.
        if ((changed and 0xb) == 2 && code.addContentView()) {
            code.addMenuProvider()
        }
    }
}
