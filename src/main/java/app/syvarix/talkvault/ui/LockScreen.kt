/*
 * Shown instead of the app while the app lock is on: unlocking asks for the device credential, and
 * a device without a secure lock has nothing to confirm, so it unlocks at once.
 */
package app.syvarix.talkvault.ui

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun LockScreen(onUnlock: () -> Unit) {
    val context = LocalContext.current
    val confirm = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) onUnlock()
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        Box(contentAlignment = Alignment.Center) {
            Button(
                onClick = {
                    // null when the device has no secure lock
                    val intent = (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                        .createConfirmDeviceCredentialIntent(null, null)
                    if (intent == null) onUnlock() else confirm.launch(intent)
                },
                content = ComposableSingletonsLockScreenKt.unlockText,
            )
        }
    }
}
