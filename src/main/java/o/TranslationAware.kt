package o

import androidx.lifecycle.LifecycleOwner

/** An owner with a lifecycle; [BackPressedOwner] extends it as the back-press dispatcher owner does. */
typealias TranslationAware = LifecycleOwner
