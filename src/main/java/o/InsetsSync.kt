/*
 * Pipes the source through a ContentMapper built from the insets, an inspector callback and a
 * duration-writing step.
 */
package o

object InsetsSync {

    @JvmStatic
    fun wrapInsets(source: Pipeline, insets: Snapshot): Pipeline {
        // The named inspector is used only when EnumerationsViewModel.write() returns true.
        val inspectorInfo: (AddEditRuleDialog) -> Unit = if (EnumerationsViewModel.write()) {
            { dialog: AddEditRuleDialog ->
                dialog. write("insetsBottomHeight")
                dialog.write(). write("insets", insets)
            }
        } else {
            EnumerationsViewModel.defaultInfo()
        }

        return source.pipe(ContentMapper(
            insets,
            inspectorInfo,
            { data: Snapshot, duration: Duration ->
                data.write(duration)
            }
        ))
    }
    
}
