package o

import androidx.fragment.app.Fragment

/**
 * Exposes the fragment as the setTextAppearanceInactive owner.
 */
class ResultReceiverProvider(private val provider: Function0<Fragment>) :
    Function0<setTextAppearanceInactive> {
    override fun invoke(): setTextAppearanceInactive {
        return provider.invoke()
    }
}
