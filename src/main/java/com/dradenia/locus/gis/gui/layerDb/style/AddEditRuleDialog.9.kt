package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

import androidx.compose.runtime.MutableState

import androidx.fragment.app.FragmentManager
import java.util.Date
import o.AudioAttributesCompatParcelizer
import o.CompositeArray
import o.ParentSizeElement
import o.aYE
import o.aYG
import o.aYM
import o.aYZ
import o.aZr
import o.de
import o.getSafeBrowsingEnabled
import o.getSafeBrowsingPrivacyPolicyUrl
import o.isActivityInOnResume
import o.isAlgorithmicDarkeningAllowed
import o.setAlgorithmicDarkeningAllowed
import o.setDividerEndVisibility
import o.setDrawingCacheEnabled
import o.setForceDarkBehavior
import o.setFreezesText
import o.setHeight
import o.setHighlights
import o.setInputExtras
import o.setKeyline
import o.setLineSpacing
import o.setMin
import o.setOnCapturedPointerListener
import o.setOnConstraintsChanged
import o.setOnItemClickListener
import o.setOnItemLongClickListener

/**
 * The only members shown are in Token; this class body adds nothing beyond what setLineSpacing
 * provides.
 */
class AddEditRuleDialog : setLineSpacing() {

    enum class Token(
        private val tag: Int,
        private val content: aYZ<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>
    ) {
        /**
         * The lone semicolon closes an empty constant list. Kotlin requires it before any members
         * in an enum body.
         */
        ;

        /**
         * Builds one row whose trailing content and click handler both wrap the same enabledState,
         * so the row and its handler always track one value.
         */
        private fun showRuleEditor(clipboardManager: setFreezesText, composer: Composer, changed: Int) {
            // Each show function opens with its own constant (266167089, 1979602072, 984872717,
            // 1511326887). The result must be used for every call below and in the restart lambda.
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(266167089)
            val enabledState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                clipboardManager.`MediaBrowserCompat$ItemReceiver`(), null, restartComposer, 8, 1)
            val headline = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.skipToGroupEnd()
            val supporting = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnMultiWindowModeChangedListener()
            val trailing = composableLambda(restartComposer, -1630316294, true,
                `AddEditRuleDialog$Token$RuleEditorContent`(enabledState))
            val modifier = Modifier
            // The same constant 1157296644 opens the cached-handler block in every function here,
            // and MediaDescriptionCompat() closes it. Keep the two calls paired around the lookup.
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val stateChanged = restartComposer.RemoteActionCompatParcelizer(enabledState)
            // This reads the value stored by write() on an earlier pass. If it matches the
            // sentinel below, a new handler is also built, so the first pass always creates one
            // even when stateChanged is false.
            var onClick = restartComposer.initViewTreeOwners()
            // create the click handler again only when the observed state changed
            if (stateChanged || onClick === Composer.Empty) {
                onClick = `AddEditRuleDialog$Token$RuleEditorClick`(enabledState)
                restartComposer.write(onClick)
            }
            restartComposer.MediaDescriptionCompat()
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(headline, null, supporting, trailing, 0.0f, false,
                ParentSizeElement.read(modifier, false, null, null, onClick as aYG<Unit>, 7, null), restartComposer, 3462, 50)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showRuleEditor(clipboardManager, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Emits the title and then the body for the same model. Both children get identical flags.
         */
        private fun showHeader(model: setHeight, composer: Composer, changed: Int) {
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(1979602072)
            // Keeps only bits 4–6 of changed and always sets bit 3. For example, changed = 0x7F
            // gives 0x70 | 0x08 = 0x78, and changed = 0 gives 8.
            val childChanged = (changed and 0x70) or 8
            showTitle(model, restartComposer, childChanged)
            showBody(model, restartComposer, childChanged)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showHeader(model, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Shows a text field whose value and supporting text both come from
         * model.getFullyDrawnReporter(). The change callback is a String handler built over
         * nameState.
         */
        private fun showTitle(model: setHeight, composer: Composer, changed: Int) {
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(984872717)
            // Unlike the other state reads here, this one passes
            // CompositeArray.RemoteActionCompatParcelizer instead of 8 in the fourth argument.
            val nameState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.getFullyDrawnReporter(), null, restartComposer, CompositeArray.RemoteActionCompatParcelizer, 1)
            val supportingState = setDividerEndVisibility.write(
                model.getFullyDrawnReporter().`MediaBrowserCompat$CustomActionResultReceiver`(), null, restartComposer, 8, 1)
            val label: isAlgorithmicDarkeningAllowed =
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.name)
            // The name is read once per pass, and the field shows this snapshot until the next
            // pass reads nameState again.
            val name = readString(nameState)
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val stateChanged = restartComposer.RemoteActionCompatParcelizer(nameState)
            var onNameChange = restartComposer.initViewTreeOwners()
            // create the change handler again only when the observed state changed
            if (stateChanged || onNameChange === Composer.Empty) {
                // The handler captures nameState itself rather than the string read above, so it
                // always writes to the current state object.
                onNameChange = `AddEditRuleDialog$Token$TitleChange`(nameState)
                restartComposer.write(onNameChange)
            }
            restartComposer.MediaDescriptionCompat()
            // The cast to aYE<String, Unit> holds only while the slot receives the TitleChange
            // written above.
            setAlgorithmicDarkeningAllowed.IconCompatParcelizer(label, name, onNameChange as aYE<String, Unit>, false, false, null,
                setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnNewIntentListener(), null, null,
                storedUiText(supportingState),
                getSafeBrowsingEnabled.RemoteActionCompatParcelizer(0, 0, 0, null, 15, null), null, false, false, false,
                null, null, null, restartComposer,
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or 0x180000 or (isAlgorithmicDarkeningAllowed.write shl 27),
                getSafeBrowsingEnabled.RemoteActionCompatParcelizer.IconCompatParcelizer, 260536)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showTitle(model, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Mirrors showRuleEditor but reads model.addOnConfigurationChangedListener() and uses its
         * own group and lambda keys.
         */
        private fun showBody(model: setHeight, composer: Composer, changed: Int) {
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(1511326887)
            val enabledState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.addOnConfigurationChangedListener(), null, restartComposer, 8, 1)
            val headline = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnPictureInPictureModeChangedListener()
            val supporting = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnContextAvailableListener()
            val trailing = composableLambda(restartComposer, -704785552, true,
                `AddEditRuleDialog$Token$BodyContent`(enabledState))
            val modifier = Modifier
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val stateChanged = restartComposer.RemoteActionCompatParcelizer(enabledState)
            var onClick = restartComposer.initViewTreeOwners()
            // create the click handler again only when the observed state changed
            if (stateChanged || onClick === Composer.Empty) {
                onClick = `AddEditRuleDialog$Token$BodyClick`(enabledState)
                restartComposer.write(onClick)
            }
            restartComposer.MediaDescriptionCompat()
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(headline, null, supporting, trailing, 0.0f, false,
                ParentSizeElement.read(modifier, false, null, null, onClick as aYG<Unit>, 7, null), restartComposer, 3462, 50)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showBody(model, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        companion object {

            /**
             * The cast throws ClassCastException for any state that is not a setKeyline.
             * isTrueValue, readString and isBodyTrueValue all share this rule.
             */
            private fun isTrueValue(state: MutableState<Boolean>): Boolean {
                return (state as setKeyline<Boolean>).IconCompatParcelizer()
            }

            private fun readString(state: MutableState<String>): String {
                return (state as setKeyline<String>).IconCompatParcelizer()
            }

            private fun isBodyTrueValue(state: MutableState<Boolean>): Boolean {
                return (state as setKeyline<Boolean>).IconCompatParcelizer()
            }

            /**
             * The readers that take setKeyline directly need no cast. Each one returns the value
             * exactly as IconCompatParcelizer() gives it.
             */
            private fun readDrawingCacheList(keyline: setKeyline<out List<setDrawingCacheEnabled>>): List<setDrawingCacheEnabled> {
                return keyline.IconCompatParcelizer()
            }

            /**
             * Each setter here forwards straight to write() with no check or conversion, so a null
             * or repeated value reaches the state unchanged.
             */
            private fun setDrawingCache(state: MutableState<setDrawingCacheEnabled>, value: setDrawingCacheEnabled) {
                state.write(value)
            }

            private fun readUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun readDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun readMinValue(keyline: setKeyline<out setMin.read>): setMin.read {
                return keyline.IconCompatParcelizer()
            }

            private fun setMinValue(state: MutableState<setMin.read>, value: setMin.read) {
                state.write(value)
            }

            private fun currentDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun readLongClickResult(keyline: setKeyline<out setOnItemLongClickListener.CustomActionResultReceiver>): setOnItemLongClickListener.CustomActionResultReceiver {
                return keyline.IconCompatParcelizer()
            }

            private fun selectedDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun currentLongClickResult(keyline: setKeyline<out setOnItemLongClickListener.CustomActionResultReceiver>): setOnItemLongClickListener.CustomActionResultReceiver {
                return keyline.IconCompatParcelizer()
            }

            private fun setLongClickResult(
                state: MutableState<setOnItemLongClickListener.CustomActionResultReceiver>,
                value: setOnItemLongClickListener.CustomActionResultReceiver
            ) {
                state.write(value)
            }

            private fun setString(state: MutableState<String>, value: String) {
                state.write(value)
            }

            private fun shownDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun readClickResult(keyline: setKeyline<out setOnItemClickListener.CustomActionResultReceiver>): setOnItemClickListener.CustomActionResultReceiver {
                return keyline.IconCompatParcelizer()
            }

            private fun setClickResult(
                state: MutableState<setOnItemClickListener.CustomActionResultReceiver>,
                value: setOnItemClickListener.CustomActionResultReceiver
            ) {
                state.write(value)
            }

            private fun setDate(state: MutableState<Date>, date: Date) {
                state.write(date)
            }

            private fun storedDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
                state.write(value)
            }

            private fun latestDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun setPointerListener(state: MutableState<setOnCapturedPointerListener>, listener: setOnCapturedPointerListener) {
                state.write(listener)
            }

            private fun currentUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun loadedDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun setDeValue(state: MutableState<de>, value: de) {
                state.write(value)
            }

            private fun shownUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun readIllegalAccessList(keyline: setKeyline<out List<o.IllegalAccessException>>): List<o.IllegalAccessException> {
                return keyline.IconCompatParcelizer()
            }

            private fun readEnumConstantList(keyline: setKeyline<out List<o.EnumConstantNotPresentException>>): List<o.EnumConstantNotPresentException> {
                return keyline.IconCompatParcelizer()
            }

            private fun isKeylineTrue(keyline: setKeyline<Boolean>): Boolean {
                return keyline.IconCompatParcelizer()
            }

            private fun readIllegalArgumentList(keyline: setKeyline<out List<o.IllegalArgumentException>>): List<o.IllegalArgumentException> {
                return keyline.IconCompatParcelizer()
            }

            private fun setIndexValue(state: MutableState<o.IndexOutOfBoundsException>, value: o.IndexOutOfBoundsException) {
                state.write(value)
            }

            private fun updateFlag(state: MutableState<Boolean>, value: Boolean) {
                state.write(value)
            }

            private fun updateString(state: MutableState<String>, value: String) {
                state.write(value)
            }

            private fun storedUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun storeFlag(state: MutableState<Boolean>, value: Boolean) {
                state.write(value)
            }
        }
    }
}
