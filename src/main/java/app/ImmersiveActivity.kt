package app

import androidx.appcompat.app.AppCompatActivity

/**
 * An activity that may show its content in immersive mode, with the system bars hidden.
 */
abstract class ImmersiveActivity : AppCompatActivity() {

    /** The content is currently shown in immersive mode. */
    abstract val isImmersiveMode: Boolean
}
