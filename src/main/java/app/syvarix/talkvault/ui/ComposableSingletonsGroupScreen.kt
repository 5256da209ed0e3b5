/*
 * Holds the fixed pieces of the group screen as shared composable lambda values: a status text, a
 * card that wraps it, a call-back label, a swipe background, a menu icon and dialog labels. None
 * of them captures state, so one instance serves every composition and recomposition without being
 * rebuilt. All text is looked up from string resources when it composes, so it follows the current
 * locale. The card value reads the status text value only when it runs, so their declaration order
 * does not matter.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.syvarix.talkvault.R

internal object ComposableSingletonsGroupScreenKt {
    /**
     * The text sits 16dp in from every edge of the card that holds it.
     */
    val notRecordedText: @Composable (ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.group_not_recorded,
            ),
            modifier = Modifier.padding(16.dp),
        )
    }

    /**
     * List item that shows the status text in a full-width card. The padding comes after
     * fillMaxWidth, so it insets the card 16dp from each item edge: on a 360dp wide item the card
     * is 328dp wide.
     */
    val notRecordedCard: @Composable (LazyItemScope.() -> Unit) = {
        Card(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
            content = notRecordedText,
        )
    }

    /**
     * Icon and label for a row slot. With the 18dp icon and the label's 8dp start padding there is
     * an 8dp gap before the text. The icon has no description, so accessibility services read only
     * the label.
     */
    val callBackLabel: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(
                id = R.drawable.ic_call,
            ),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Text(
            text = stringResource(
                id = R.string.call_back,
            ),
            modifier = Modifier.padding(start = 8.dp),
        )
    }

    // Background shown behind an item while it is swiped away
    val deleteSwipeBackground: @Composable (RowScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.error)
                .padding(end = 24.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The error background is applied before the 24dp end padding, so the color fills the
            // whole item while only the icon is inset from the end edge.
            Icon(
                painter = painterResource(
                    id = R.drawable.ic_delete,
                ),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onError,
            )
        }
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

    val tagText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.tag,
            ),
        )
    }

    val tagCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.cancel,
            ),
        )
    }

    val noteSaveText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.save,
            ),
        )
    }

    /**
     * Shows the same text as tagCancelText but is a separate value, so changing one leaves the
     * other unchanged.
     */
    val noteCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.cancel,
            ),
        )
    }

    val noteText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(
                id = R.string.note,
            ),
        )
    }
}
