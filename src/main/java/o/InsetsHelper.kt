/*
 * Resolves screen insets inside its own composer group, closing the group before returning the
 * result.
 */
package o

object InsetsHelper {

    fun getInsets(
        composer: GroupComposer,
        width: Int
    ): ScreenInsets {
        // resolve insets inside a composer group
        composer.startGroup(757124140)
        val result = InsetsResolver.resolve(ScreenInsets.Companion, composer, 8)
        composer.endGroup()
        return result
    }
}
