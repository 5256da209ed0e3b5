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
    val editIcon: @Composable (() -> Unit) = {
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
    val searchHintText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.search_hint,
            ),
        )
    }

    val searchIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_search,
            ),
            contentDescription = null,
        )
    }

    val clearSearchIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_close,
            ),
            contentDescription = stringResource(
                id = R.string.cancel,
            ),
        )
    }

    val filterAllText: @Composable (() -> Unit) = {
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
    val setupPermissionsText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.setup_permissions_button,
            ),
        )
    }

    val setupAccessibilityText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.setup_accessibility_button,
            ),
        )
    }

    /**
     * Shows the same string as setupAccessibilityText but is a separate value, so editing one leaves
     * the other unchanged.
     */
    val missedCallsAccessibilityText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.setup_accessibility_button,
            ),
        )
    }

    val missedCallsDismissText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.missed_calls_dismiss,
            ),
        )
    }

    val turnOnText: @Composable (RowScope.() -> Unit) = {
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
    val showContactNamesText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.show_contact_names,
            ),
        )
    }
}
