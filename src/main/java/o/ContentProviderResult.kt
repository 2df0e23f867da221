/*
 * Holds mutable flags, modes, a position and a timestamp for a result, while subclasses supply the
 * extras bundle and the menu-provider check. Writing position also refreshes extraBinderFlag,
 * which no other code can set.
 */
package o

public abstract class ContentProviderResult {
    public open var text: CharSequence? = null
    public var ratingFlag: Boolean = false
    public var metadataFlag: Boolean = false
    public var remoteActionEnabled: Boolean = true
    public var customActionEnabled: Boolean = true
    public var mediaItemFlag: Boolean = false
    public var iconEnabled: Boolean = true
    /**
     * Declared val and not open, so it is false for every instance.
     */
    public val tokenFlag: Boolean = false
    public var searchResultFlag: Boolean = false
    public var itemFlag: Boolean = false
    /**
     * The -1 initializer does not run the setter, so extraBinderFlag stays false until position is
     * first assigned.
     */
    public var position: Long = -1
        set(position) {
            field = position
            // Recomputed from the new position on every update
            extraBinderFlag = Dimensions.isIgnored(position)
        }
    public var extraBinderFlag: Boolean = false
        private set
    /**
     * Like tokenFlag, a fixed val, so always true.
     */
    public val writeEnabled: Boolean = true
    public var timestamp: Long = -1
    public var remoteActionMode: ContentProviderResult.RemoteActionMode = ContentProviderResult.RemoteActionMode.NO
    public var resultWrapperFlag: Boolean = false
    public var iconMode: ContentProviderResult.IconMode = ContentProviderResult.IconMode.SIMPLE
    public var changeMode: ContentProviderResult.FillPolicy = ContentProviderResult.FillPolicy.NO_CHANGE

    /**
     * Returns true unless a subclass overrides it.
     */
    public open fun isSupported(): Boolean {
        return true
    }

    public abstract fun resultExtras(): android.os.Bundle

    public abstract fun addMenuProvider(): Boolean

    public enum class RemoteActionMode {
        NO, ONLY_VIEW, VIEW_AND_CENTER
    }

    public enum class IconMode {
        NO, SIMPLE
    }

    public enum class FillPolicy {
        NO_CHANGE, WHEN_NOT_EXISTS, FORCE_FILL
    }
}
