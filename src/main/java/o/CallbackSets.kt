package o

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions

// uses the same handler for every callback of the set
fun (KeyboardActionScope.() -> Unit).toCallbackSet(): KeyboardActions {
    // KeyboardActions takes six callbacks here; passing this six times fills every slot.
    return KeyboardActions(this, this, this, this, this, this)
}
