/*
 * Composes a layout whose children are built during measurement. The restart group records which
 * of the four arguments changed and skips when none did. Otherwise it fills in defaults and
 * remembers a measure lambda keyed on content and on the policy from rememberColumnPolicy. It then
 * hands that lambda to SubcomposeLayout. Each measure pass wraps the scope and constraints in a
 * ConstraintScopeImpl, subcomposes content with it, and lets the policy measure the result.
 */
package o

import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Measures [content] in a subcomposition, so that it can read the incoming constraints
 * through a [ConstraintScope].
 */
fun ColumnContent(
    modifier: UiModifier,
    alignment: ContentAlignment,
    policyFlag: Boolean,
    content: (ConstraintScope, UiComposer, Int) -> Unit,
    composer: UiComposer,
    changed: Int,
    default: Int
) {
    var modifierValue = modifier
    var alignmentValue = alignment
    var flagValue = policyFlag
    val restartComposer = composer.startRestartGroup(1781813501)

    val modifierDefault = default and 1
    var dirty: Int
    // Each parameter owns three bits of dirty: modifier 0xe, alignment 0x70, flag 0x380 and
    // content 0x1c00. A defaulted parameter is marked 6 in its slot, and an undecided one is
    // compared against the slot table.
    if (modifierDefault != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (restartComposer.changed(modifierValue)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val alignmentDefault = default and 2
    if (alignmentDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or if (restartComposer.changed(alignmentValue)) 32 else 16
    }
    val flagDefault = default and 4
    if (flagDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x380) == 0) {
        dirty = dirty or if (restartComposer.changed(flagValue)) 256 else 128
    }
    if ((default and 8) != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or if (restartComposer.changedInstance(content)) 2048 else 1024
    }

    // The mask keeps part of each slot plus the force bit 0, and 1170 is 2+16+128+1024. So it
    // skips only when every argument reads as unchanged; for example, a defaulted modifier's 6
    // masks to 2.
    if ((dirty and 0x16db) == 1170 && restartComposer.skipping) {
        restartComposer.skipToGroupEnd()
    } else {
        // Defaults are filled in only on the non-skipping path, after the change checks.
        if (modifierDefault != 0) {
            modifierValue = UiModifier
        }
        if (alignmentDefault != 0) {
            alignmentValue = ContentAlignment.start
        }
        if (flagDefault != 0) {
            flagValue = false
        }

        // Shifting by 3 moves the alignment slot into 0xe and the flag slot into 0x70, the
        // positions of rememberColumnPolicy's first two arguments.
        val policyFlags = dirty shr 3
        val columnPolicy = rememberColumnPolicy(
            alignmentValue,
            flagValue,
            restartComposer,
            (policyFlags and 0xe) or (policyFlags and 0x70)
        )

        restartComposer.startReplaceableGroup(511388516)
        val contentChanged = restartComposer.changed(content)
        val policyChanged = restartComposer.changed(columnPolicy)

        var rememberedValue = restartComposer.rememberedValue()
        // A new measure lambda is built when content or the policy changed, or on first
        // composition when nothing is stored yet.
        if (contentChanged or policyChanged || rememberedValue == UiComposer.empty) {
            val contentFlags = dirty
            rememberedValue = { measureScope: UserEntity, constraints: LayoutConstraints ->
                val scope = ConstraintScopeImpl(measureScope, constraints)
                val measurables = measureScope.subcompose(Unit, composableLambdaInstance(-1945019079, true) { innerComposer: UiComposer, innerChanged: Int ->
                    if ((innerChanged and 0xb) == 2 && innerComposer.skipping) {
                        innerComposer.skipToGroupEnd()
                    } else {
                        content(scope, innerComposer, (contentFlags shr 6) and 0x70)
                    }
                })
                columnPolicy.measure(measureScope, measurables, constraints)
            }
            restartComposer.updateRememberedValue(rememberedValue)
        }
        restartComposer.endReplaceableGroup()

        SubcomposeLayout(
            modifierValue,
            rememberedValue as (UserEntity, LayoutConstraints) -> LayoutResult,
            restartComposer,
            dirty and 0xe,
            0
        )

        traceEventEnd()
    }

    val finalModifier = modifierValue
    val finalAlignment = alignmentValue
    val finalFlag = flagValue
    // The force bit 1 makes the rescheduled call recompose, and the captured values already hold
    // the defaults.
    restartComposer.endRestartGroup()?.updateScope { nextComposer: UiComposer, _: Int ->
        ColumnContent(
            finalModifier,
            finalAlignment,
            finalFlag,
            content,
            nextComposer,
            updateChangedFlags(changed or 1),
            default
        )
    }
}
