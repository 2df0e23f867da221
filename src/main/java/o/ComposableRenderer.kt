package o

/**
 * The composable is stored unchanged in content, and each override hands this instance to a static
 * helper.
 */
internal open class ComposableRenderer(
    block: Function1<in AddEditRuleDialog, Unit>,
    composable: Function3<in getValidTillDefined, in getPreferredLanguageCode, in Int, out getValidTillDefined>,
) : ChangeStyleModeDialog(block), getValidTillDefined.read {
    val content: Function3<getValidTillDefined, getPreferredLanguageCode, Int, getValidTillDefined> =
        composable

    override fun IconCompatParcelizer(defined: getValidTillDefined): getValidTillDefined =
        setCreated.IconCompatParcelizer(this, defined)

    override fun RemoteActionCompatParcelizer(effectName: Any?, effectContext: Function2<*, *, *>): Any? =
        setValidFromDefined.RemoteActionCompatParcelizer(this, effectName, effectContext)

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(value: Function1<*, *>): Boolean =
        setValidFromDefined.IconCompatParcelizer(this, value)
}
