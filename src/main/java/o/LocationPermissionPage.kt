package o

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.dradenia.android.library.core.features.startScreen.StartScreen
import com.dradenia.android.library.permissions.PermissionsFragment
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import util.PermissionsResult

/**
 * Start screen page asking for the location permission; required until it is granted. Shown, it
 * asks at once (through [PermissionsFragment]); granted, the start screen goes on.
 */
class LocationPermissionPage : StartScreenPage.Base() {

    override fun isRequired(certApiRelease: Boolean, isIme: Boolean): Boolean =
        ContextCompat.checkSelfPermission(AppContext.context, PERMISSIONS[0]) !=
            PackageManager.PERMISSION_GRANTED

    @Composable
    override fun Content(screen: StartScreen) {
        DisposableEffect(screen) {
            val receiver = Receiver(screen)
            EventBus.getDefault().register(receiver)
            onDispose { EventBus.getDefault().unregister(receiver) }
        }
        LaunchedEffect(screen) { ask(screen) }
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(UiText.Resource(R.string.permission_location_start).get())
            Spacer(modifier = Modifier.height(16.dp))
            Button(onClick = { ask(screen) }) {
                Text(UiText.Resource(R.string.grant_permission).get())
            }
        }
    }

    private fun ask(screen: StartScreen) {
        PermissionsFragment.request(screen, PERMISSIONS, REQUEST_CODE)
    }

    /** Answer of the permission request: granted, the next page follows. */
    class Receiver(private val screen: StartScreen) {
        @Subscribe
        fun onResult(result: PermissionsResult) {
            if (result.requestCode == REQUEST_CODE && result.isGranted) {
                screen.pages.next()
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 31001
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
