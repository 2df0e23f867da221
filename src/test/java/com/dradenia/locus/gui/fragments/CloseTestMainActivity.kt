package com.dradenia.locus.gui.fragments

import android.os.Bundle
import o.ActivityBase
import o.AppCore

/**
 * Main activity of the tests of the close path: it attaches itself to the application core and
 * hands the back press to the close dialog, as the program's main activity does.
 */
class CloseTestMainActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCore.attach(this)
    }

    override fun handleBackPress(type: BackPressType): Boolean {
        return MainCloseDialog.handleCloseRequest(this)
    }
}
