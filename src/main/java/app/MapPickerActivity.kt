package app

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The map picker screen: it hands its request (extras included) to the maps manager that does the
 * picking ([MapPickerLauncher.ACTIVITY]) and closes.
 */
class MapPickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(intent).setClassName(this, MapPickerLauncher.ACTIVITY))
        finish()
    }
}
