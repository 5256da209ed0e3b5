/*
 * Keeps the save and cancel labels and the name placeholder of the name dialog as shared
 * composable lambdas that capture nothing and are reused across compositions.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.syvarix.talkvault.R

internal object ComposableSingletonsNameDialogKt {
    val saveText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.save,
            ),
        )
    }

    val cancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.cancel,
            ),
        )
    }

    /**
     * Takes no receiver, unlike the two RowScope labels above, so it fits plain composable slots.
     */
    val nameHintText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.name_hint,
            ),
        )
    }
}
