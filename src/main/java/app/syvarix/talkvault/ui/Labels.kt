/*
 * Small pieces of text the screens share: dates, durations, group names, tag labels and the hint
 * shown on an excluded group.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.syvarix.talkvault.R
import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingTag
import java.text.DateFormat
import java.util.Date

/** Formats epoch milliseconds as a short date and time in the current locale. */
@Composable
fun rememberDateTimeFormatter(): (Long) -> String = remember {
    val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    return@remember { millis: Long -> format.format(Date(millis)) }
}

/** Milliseconds as m:ss, or h:mm:ss from an hour on. */
fun Long.formatDuration(): String {
    val seconds = this / 1000
    return if (seconds >= 3600) {
        "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
        "%d:%02d".format(seconds / 60, seconds % 60)
    }
}

/** The custom name, else the contact name, else the number. */
@Composable
fun RecordingGroup.displayName(): String =
    personName ?: if (isUnknownNumber) stringResource(R.string.unknown_number) else name

@Composable
fun RecordingTag.label(): String = stringResource(
    when (this) {
        RecordingTag.IMPORTANT -> R.string.tag_important
        RecordingTag.WORK -> R.string.tag_work
        RecordingTag.PERSONAL -> R.string.tag_personal
        RecordingTag.SPAM -> R.string.tag_spam
    },
)

@Composable
fun TagLabel(text: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        color = MaterialTheme.colorScheme.secondaryContainer,
        shape = MaterialTheme.shapes.small,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
fun LazyItemScope.ExcludedNumberHint() = ComposableSingletonsGroupScreenKt.notRecordedCard(this)
