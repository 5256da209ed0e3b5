/*
 * Keeps the fixed icons, labels and placeholder text of the home screen as shared composable
 * lambda values that capture nothing, so each instance is created once and reused on every
 * recomposition. Icons with a null description are left out by accessibility services. The close
 * icon reuses the cancel string as its description.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.syvarix.talkvault.R

internal object ComposableSingletonsHomeScreenKt {
    val lambda_1365640388: @Composable() (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_edit,
            ),
            contentDescription = null,
        )
    }

    /**
     * Takes no receiver, so it fits slots typed as a plain composable function.
     */
    val lambda_611690700: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.search_hint,
            ),
        )
    }

    val lambda_1435372171: @Composable() (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_search,
            ),
            contentDescription = null,
        )
    }

    val lambda_2021140271: @Composable() (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_close,
            ),
            contentDescription = stringResource(
                id = R.string.cancel,
            ),
        )
    }

    val lambda_2083426422: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.filter_all,
            ),
        )
    }

    /**
     * The RowScope receiver lets these labels fill row-based slots, such as the content of a
     * Material3 Button.
     */
    val lambda_41557267: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.setup_permissions_button,
            ),
        )
    }

    val lambda_1402616836: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.setup_accessibility_button,
            ),
        )
    }

    /**
     * Shows the same string as lambda_1402616836 but is a separate value, so editing one leaves
     * the other unchanged.
     */
    val lambda_1041055866: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.setup_accessibility_button,
            ),
        )
    }

    val lambda_319033209: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.missed_calls_dismiss,
            ),
        )
    }

    val lambda_2060197585: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.turn_on,
            ),
        )
    }

    /**
     * The label is read from resources each time it composes, so a locale change shows on the next
     * recomposition.
     */
    val lambda_1340039705: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.show_contact_names,
            ),
        )
    }
}
