package o

/**
 * Inserts the given text. When the session has device data it is written through
 * [Storage.writer]; otherwise the [span]'s offset range is replaced and the new value
 * is passed to the session's result callback.
 * Returns false without doing anything unless [canWrite] is set and [isFlag] is not.
 */
internal class UploadResultHandler(
    private val isFlag: Boolean,
    private val canWrite: Boolean,
    private val session: Session,
    private val config: Config,
    private val span: TextSpan,
) : (Item) -> Boolean {

    override fun invoke(e: Item): Boolean {
        return if (isFlag || !canWrite) {
            false
        } else {
            // With device data the change goes through Storage.writer and span is left untouched;
            // onResult is then not called here.
            session.deviceData?.let { deviceData ->
                Storage.writer.write(listOf(PermissionChange(), ReleaseChange(e, 1)), session.id, session.onResult, deviceData)
            } ?: run {
                val newText =
                    span.text.replaceRange(span.offset.start, span.offset.end, e)
                        .toString()
                // Cursor lands just after the inserted text, e.g. start 3 and a two-character e
                // gives 5.
                val cursor = Cursor(span.offset.start + e.length)
                session.onResult(
                    TextSpan(
                        newText,
                        cursor,
                    ),
                )
            }
            // Both write paths report true.
            true
        }
    }
}
