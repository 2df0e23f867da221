package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda

import androidx.compose.runtime.MutableState

import androidx.fragment.app.FragmentManager
import o.AudioAttributesCompatParcelizer
import o.CompositeArray
import o.aWF
import o.aWz
import o.aYE
import o.aYM
import o.aYS
import o.aYZ
import o.aZr
import o.getOffscreenPreRaster
import o.getSafeBrowsingEnabled
import o.getSafeBrowsingPrivacyPolicyUrl
import o.isActivityInOnResume
import o.isAlgorithmicDarkeningAllowed
import o.setDividerEndVisibility
import o.setDrawingCacheEnabled
import o.setHeight
import o.setHighlights
import o.setInputExtras
import o.setKeyline
import o.setLineSpacing
import o.setMin
import o.setOnConstraintsChanged
import o.setTextMetricsParamsCompat

class AddEditRuleDialog : setLineSpacing() {

    /**
     * Supported tokens
     */
    enum class Token(
        private val textRes: Int,
        private val codeCreator: aYZ<Token, setOnConstraintsChanged, setHeight, setInputExtras,
                AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>
    ) {
        ;

        /**
         * Each token draws its content through its own codeCreator. The flag word handed on is
         * rebuilt from changedFlags so that every argument's bits sit where that creator expects
         * them.
         */
        fun render(
            scope: setOnConstraintsChanged,
            model: setHeight,
            extras: setInputExtras,
            attributes: AudioAttributesCompatParcelizer,
            fragmentManager: FragmentManager,
            parentComposer: Composer,
            changedFlags: Int
        ) {
            // Every function in this file opens its group with a different constant key, so the
            // keys must stay distinct.
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(612203414)
            val shiftedFlags = changedFlags shl 3
            // Worked example: for changedFlags = 0x6, shiftedFlags is 0x30. The 0x70 mask keeps
            // 0x30, the 0xe000 and 0x1c00 masks keep nothing, and (changedFlags shr 15 and 0xe) is
            // 0, so the creator receives 0x40230.
            codeCreator.`MediaBrowserCompat$CustomActionResultReceiver`(this, scope, model, extras, attributes,
                fragmentManager, composer,
                (shiftedFlags and 0xe000) or
                    ((changedFlags shr 15 and 0xe) or 0x40200 or (shiftedFlags and 0x70) or (shiftedFlags and 0x1c00)))
            // re-runs this content when a recomposition is requested
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            // A re-run is registered only when a scope comes back. The re-run takes its composer
            // from p1 and adds bit value 1 to the original changedFlags.
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        render(scope, model, extras, attributes, fragmentManager, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Draws the attribute selector, then every section in this fixed order. None of these
         * calls is conditional here.
         */
        private fun ruleEditor(
            scope: setOnConstraintsChanged,
            model: setHeight,
            fragmentManager: FragmentManager,
            parentComposer: Composer,
            changedFlags: Int
        ) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(-822517717)
            // Moves bits 10–12 of changedFlags down into bits 4–6 (0x1c00 shr 6 = 0x70) and always
            // sets 8.
            attributeSelector(model, composer, (changedFlags shr 6 and 0x70) or 8)
            val scopeFlags = changedFlags and 0xe
            // Keeps bits 1–3 in place, moves bits 10–12 down to 7–9 (0x1c00 shr 3 = 0x380) and
            // adds 0x40. Every section except dateSection receives this same word.
            val sectionFlags = scopeFlags or 0x40 or (changedFlags shr 3 and 0x380)
            textConditionSection(scope, model, composer, sectionFlags)
            numberSection(scope, model, composer, sectionFlags)
            booleanSection(scope, model, composer, sectionFlags)
            // dateSection also receives fragmentManager, so it gets its own word. Bits 10–12 stay
            // unshifted and 0x240 replaces the 0x40 constant.
            dateSection(scope, model, fragmentManager, composer, scopeFlags or 0x240 or (changedFlags and 0x1c00))
            choiceSection(scope, model, composer, sectionFlags)
            listSection(scope, model, composer, sectionFlags)
            resultSection(scope, model, composer, sectionFlags)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        ruleEditor(scope, model, fragmentManager, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        private fun attributeSelector(model: setHeight, parentComposer: Composer, changedFlags: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(406417922)
            // Three states are collected from model: the attribute list, the selected attribute
            // and that attribute's detail.
            val attributesState = setDividerEndVisibility.write(model.read(), null, composer, 8, 1)
            val selectedState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.write(), null, composer, CompositeArray.RemoteActionCompatParcelizer, 1)
            val detailState = setDividerEndVisibility.write(
                model.write().`MediaBrowserCompat$CustomActionResultReceiver`(), null, composer, 8, 1)
            val attributes = attributeList(attributesState)
            val selected = attributeValue(selectedState)
            // remembers the selection callback as long as the selected state stays the same
            composer.RemoteActionCompatParcelizer(1157296644)
            val selectedChanged = composer.RemoteActionCompatParcelizer(selectedState)
            var onSelect = composer.initViewTreeOwners()
            // A new callback is built when the selected state differs from the stored one, or when
            // nothing has been stored yet. Otherwise the stored callback is reused, so the list
            // does not get a new lambda on every pass.
            if (selectedChanged || onSelect == Composer.Empty) {
                onSelect = `AddEditRuleDialog$Token$read`(selectedState)
                composer.write(onSelect)
            }
            // Closes the group opened with key 1157296644 above, so the two calls must stay
            // paired.
            composer.MediaDescriptionCompat()
            getOffscreenPreRaster.RemoteActionCompatParcelizer(attributes, selected, onSelect as aYE,
                `AddEditRuleDialog$Token$IconCompatParcelizer`.RemoteActionCompatParcelizer, false,
                setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnTrimMemoryListener(),
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.attribute),
                attributeDetail(detailState), false, false, null, composer,
                (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` shl 18) or
                    0x30c48 or (isAlgorithmicDarkeningAllowed.write shl 21),
                0, 1808)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        attributeSelector(model, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Shows up to three blocks in the same scope: the operator picker for String attributes, a
         * text input for CONTAINS, and a second text input for MATCHES.
         */
        private fun textConditionSection(
            scope: setOnConstraintsChanged,
            model: setHeight,
            parentComposer: Composer,
            changedFlags: Int
        ) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(1044426853)
            val attributeFlow = model.write()
            val attributeState = setDividerEndVisibility.write(attributeFlow, null, composer,
                CompositeArray.RemoteActionCompatParcelizer, 1)
            // The operator state is read here because two of the three visibility conditions below
            // depend on it.
            val operatorState = setDividerEndVisibility.write(model.getOnBackPressedDispatcher(), null, composer, 8, 1)
            // operator selection is shown only for text attributes
            val isText = currentAttribute(attributeState)?.`MediaBrowserCompat$SearchResultReceiver`()
                ?.`MediaBrowserCompat$ItemReceiver`() == String::class
            // Passes bits 7–9 of changedFlags down as bits 4–6 (0x380 shr 3 = 0x70) to
            // operatorSelector.
            val operatorContent = composableLambda(composer, 1530164541, true, object : aZr(3), aYS {
                override fun RemoteActionCompatParcelizer(p1: Any?, p2: Any?, p3: Any?): Any? {
                    operatorSelector(model, p2 as Composer, (changedFlags shr 3 and 0x70) or 8)
                    return Unit
                }
            }) as aYS
            // Keeps bits 1–3 of changedFlags and adds 0x180000. All three blocks use this same
            // word.
            val visibilityFlags = (changedFlags and 0xe) or 0x180000
            setTextMetricsParamsCompat.read(scope, isText, null, null, null, null, operatorContent, composer,
                visibilityFlags, 30)
            // The condition is rebuilt from attributeState rather than reusing isText. With a null
            // attribute it is false, because null never equals String::class.
            setTextMetricsParamsCompat.read(scope,
                currentAttribute(attributeState)?.`MediaBrowserCompat$SearchResultReceiver`()
                    ?.`MediaBrowserCompat$ItemReceiver`() == String::class &&
                    currentOperator(operatorState) == setMin.read.CONTAINS,
                null, null, null, null,
                composableLambda(composer, -1362276108, true, object : aZr(3), aYS {
                    override fun RemoteActionCompatParcelizer(p1: Any?, p2: Any?, p3: Any?): Any? {
                        // CONTAINS edits model.ensureViewModelStore() and MATCHES edits
                        // model.getActivityResultRegistry(), so each operator keeps its own text.
                        // The last argument is 8.
                        textInput(model.ensureViewModelStore(),
                            getSafeBrowsingEnabled.RemoteActionCompatParcelizer(0, 0, 0, null, 15, null),
                            com.dradenia.locus.core.gis.R.string.text, null, p2 as Composer,
                            CompositeArray.RemoteActionCompatParcelizer or
                                (getSafeBrowsingEnabled.RemoteActionCompatParcelizer.IconCompatParcelizer shl 3) or
                                ((changedFlags shl 6) and 0xe000), 8)
                        return Unit
                    }
                }) as aYS,
                composer, visibilityFlags, 30)
            setTextMetricsParamsCompat.read(scope,
                currentAttribute(attributeState)?.`MediaBrowserCompat$SearchResultReceiver`()
                    ?.`MediaBrowserCompat$ItemReceiver`() == String::class &&
                    currentOperator(operatorState) == setMin.read.MATCHES,
                null, null, null, null,
                composableLambda(composer, -1112997707, true, object : aZr(3), aYS {
                    override fun RemoteActionCompatParcelizer(p1: Any?, p2: Any?, p3: Any?): Any? {
                        textInput(model.getActivityResultRegistry(),
                            getSafeBrowsingEnabled.RemoteActionCompatParcelizer(0, 0, 0, null, 15, null),
                            com.dradenia.locus.core.gis.R.string.text, null, p2 as Composer,
                            CompositeArray.RemoteActionCompatParcelizer or
                                (getSafeBrowsingEnabled.RemoteActionCompatParcelizer.IconCompatParcelizer shl 3) or
                                ((changedFlags shl 6) and 0xe000), 8)
                        return Unit
                    }
                }) as aYS,
                composer, visibilityFlags, 30)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        textConditionSection(scope, model, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Lists operators for text conditions. Its label comes from R.string.operator and it shows
         * no detail text.
         */
        private fun operatorSelector(model: setHeight, parentComposer: Composer, changedFlags: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(2067611763)
            // Unlike the states in textConditionSection, this one is collected through the helper
            // that also serves the selected attribute, so operatorValue can read it.
            val operatorState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.getOnBackPressedDispatcher(), null, composer, 8, 1)
            // all operators except STARTS_WITH and ENDS_WITH
            val operators = aWF.`MediaBrowserCompat$CustomActionResultReceiver`(
                aWz.`MediaSessionCompat$ResultReceiverWrapper`(setMin.read.values()),
                aWF.`MediaBrowserCompat$CustomActionResultReceiver`(setMin.read.STARTS_WITH, setMin.read.ENDS_WITH))
            val selected = operatorValue(operatorState)
            composer.RemoteActionCompatParcelizer(1157296644)
            val operatorChanged = composer.RemoteActionCompatParcelizer(operatorState)
            var onSelect = composer.initViewTreeOwners()
            // Same reuse rule as in attributeSelector: the callback is rebuilt only when
            // operatorState changes or nothing is stored.
            if (operatorChanged || onSelect == Composer.Empty) {
                onSelect = `AddEditRuleDialog$Token$R$interpolator`(operatorState)
                composer.write(onSelect)
            }
            composer.MediaDescriptionCompat()
            getOffscreenPreRaster.RemoteActionCompatParcelizer(operators, selected, onSelect as aYE,
                `AddEditRuleDialog$Token$setHasDecor`.RemoteActionCompatParcelizer, false,
                setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.ensureViewModelStore(),
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.operator),
                null, false, false, null, composer,
                0x30c08 or (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` shl 18),
                0, 1936)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        operatorSelector(model, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        companion object {

            /**
             * Casts the state to setKeyline to read its current value. A state of any other type
             * fails the cast. A null result means no attribute is selected.
             */
            private fun attributeValue(state: MutableState<setDrawingCacheEnabled>): setDrawingCacheEnabled? {
                return (state as setKeyline<*>).IconCompatParcelizer() as setDrawingCacheEnabled?
            }

            /**
             * Same cast rule as attributeValue. A null result means no operator is selected.
             */
            private fun operatorValue(state: MutableState<setMin.read>): setMin.read? {
                return (state as setKeyline<*>).IconCompatParcelizer() as setMin.read?
            }
        }
    }
}
