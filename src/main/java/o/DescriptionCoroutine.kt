/*
 * Passes the session's volume info and the action's template, with source, span and target
 * unchanged, on to handle.
 */
package o

internal suspend fun descriptionCoroutine(
    source: Source,
    span: TextSpan,
    session: Session,
    action: TrimStart,
    result: Target
) {
    handle(source, span, session.volumeInfo, action.toTemplate(), result)
}
