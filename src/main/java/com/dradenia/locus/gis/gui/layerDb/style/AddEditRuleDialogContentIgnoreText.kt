package com.dradenia.locus.gis.gui.layerDb.style

/**
 * Callback that ignores the entered text.
 */
internal object AddEditRuleDialogContentIgnoreText : Function1<String, Unit> {

    /**
     * Fills a required text callback where input must not change any state.
     */
    override fun invoke(text: String) {
        // text is ignored
    }
}
