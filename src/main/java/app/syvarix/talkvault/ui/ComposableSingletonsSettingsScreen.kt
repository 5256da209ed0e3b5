/*
 * Holds the fixed labels and icons of the settings screen as shared composable lambdas. They cover
 * the delete-all confirmation text and buttons, a close label, and the excluded-numbers title,
 * remove icon, add hint and buttons. None captures state, so each is built once and reused on
 * every recomposition. Strings are resolved from resources when each one composes.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.syvarix.talkvault.R

internal object ComposableSingletonsSettingsScreenKt {
    val deleteAllConfirmText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.delete,
            ),
        )
    }

    val deleteAllCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.cancel,
            ),
        )
    }

    /**
     * The title and body text take no receiver, so they fit plain composable slots.
     */
    val deleteAllTitleText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.settings_delete_all_title,
            ),
        )
    }

    val deleteAllBodyText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.settings_delete_all_text,
            ),
        )
    }

    val closeText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.close,
            ),
        )
    }

    val excludedNumbersText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.excluded_numbers,
            ),
        )
    }

    /**
     * The close drawable is described with the remove string, so accessibility services announce
     * removal rather than closing.
     */
    val removeNumberIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_close,
            ),
            contentDescription = stringResource(
                id = R.string.remove,
            ),
        )
    }

    val excludedAddHintText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.excluded_add_hint,
            ),
        )
    }

    val addText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.add,
            ),
        )
    }

    /**
     * Shows the same text as deleteAllCancelText but is a distinct value, so each can be changed on
     * its own.
     */
    val addNumberCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.cancel,
            ),
        )
    }
}
