/*
 * Holds the unlock label of the lock screen as one shared RowScope composable lambda, resolved
 * from string resources when it composes.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.syvarix.talkvault.R

internal object ComposableSingletonsLockScreenKt {
    val unlockText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.lock_unlock,
            ),
        )
    }
}
