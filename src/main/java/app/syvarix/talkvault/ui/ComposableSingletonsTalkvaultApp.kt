/*
 * Supplies the fixed icons and labels of the app's top-level screens as shared composable lambdas.
 * They cover the back, settings, delete-all and more-options icons, a block icon, and the
 * delete-group title with its delete and cancel labels. Each captures nothing, so one instance is
 * reused across every composition. Strings are looked up from resources when each one composes.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.syvarix.talkvault.R

internal object ComposableSingletonsTalkvaultAppKt {
    val backIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_arrow_back,
            ),
            contentDescription = stringResource(
                id = R.string.back,
            ),
        )
    }

    val settingsIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_settings,
            ),
            contentDescription = stringResource(
                id = R.string.settings,
            ),
        )
    }

    /**
     * Uses the same drawable as the group screen's swipe background, but here the delete_all
     * string serves as its description.
     */
    val deleteAllIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_delete,
            ),
            contentDescription = stringResource(
                id = R.string.delete_all,
            ),
        )
    }

    val moreOptionsIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_more_vert,
            ),
            contentDescription = stringResource(
                id = R.string.more_options,
            ),
        )
    }

    /**
     * The only icon here with a null description, so accessibility services skip it.
     */
    val blockIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_block,
            ),
            contentDescription = null,
        )
    }

    val deleteGroupTitleText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.delete_group_title,
            ),
        )
    }

    /**
     * The RowScope receiver lets these two labels fill row-based slots such as Material3 button
     * content.
     */
    val deleteGroupConfirmText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.delete,
            ),
        )
    }

    val deleteGroupCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.cancel,
            ),
        )
    }
}
