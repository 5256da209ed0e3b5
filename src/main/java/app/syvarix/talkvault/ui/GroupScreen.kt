/*
 * Shows one recording group as a scrolling screen: a header with the group's name, summary, tag
 * and call-back button, then one swipeable row per recording with play/pause, an action menu and,
 * for the row being played, a seek slider. GroupScreen loads the recordings from the store on the
 * IO dispatcher and reloads whenever the group name or the `changes` counter changes. Every edit
 * (rename, note, tag, share, delete) goes out through a callback, so the parent must bump
 * `changes` for the list to refresh. Which dialog is open lives in GroupScreen state. Playback
 * state is read from the shared AudioPlayer on every composition.
 */
package app.syvarix.talkvault.ui

import android.text.format.Formatter
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import app.syvarix.talkvault.R
import app.syvarix.talkvault.storage.CallDirection
import app.syvarix.talkvault.storage.Recording
import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.RecordingTag
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry composable for the screen; it never writes to the store itself and only calls
 * `recordingsOf`, so every change reaches storage through the callbacks passed in.
 */
@Composable
fun GroupScreen(
    store: RecordingStore,
    group: RecordingGroup,
    isExcluded: Boolean,
    changes: Int,
    player: AudioPlayer,
    onCallBack: () -> Unit,
    onNameChange: (String) -> Unit,
    onShare: (Recording) -> Unit,
    onSaveNote: (Recording, String) -> Unit,
    onSaveTag: (Recording, RecordingTag?) -> Unit,
    onDelete: (Recording) -> Unit,
    contentPadding: PaddingValues,
) {
    // Starts empty, so the first frames show only the header until the first load finishes; each
    // reload replaces the whole list.
    var recordings by remember { mutableStateOf(emptyList<Recording>()) }
    // Non-null means the note dialog is open for that recording; null means it is closed.
    var editingNoteOf by remember { mutableStateOf<Recording?>(null) }
    // Same pattern for the tag dialog: the recording it edits, or null when closed.
    var taggingRecording by remember { mutableStateOf<Recording?>(null) }
    // Reload whenever the group or the store's change counter changes
    LaunchedEffect(group.name, changes) {
        // If the group name or `changes` moves while this is loading, LaunchedEffect cancels the
        // coroutine and `withContext` throws on return, so a stale result is never assigned before
        // the restarted load runs.
        recordings = withContext(Dispatchers.IO) { store.recordingsOf(group) }
    }
    val formatter = rememberDateTimeFormatter()
    LazyColumn(contentPadding = contentPadding) {
        item {
            // The formatter turns the group's last recording time into display text before it
            // reaches the header.
            GroupHeader(group, formatter(group.lastRecordedAt), onCallBack, onNameChange)
        }
        if (isExcluded) {
            // Extra row shown only when the caller flags the group as excluded.
            item { ExcludedNumberHint() }
        }
        // Keying by file path keeps each row's swipe, menu and remembered state attached to the
        // same recording when the list reloads or reorders; LazyColumn rejects duplicate keys, so
        // paths must be unique within a group.
        items(recordings, key = { it.file.path }) { recording ->
            SwipeToDelete(onDelete = { onDelete(recording) }) {
                RecordingRow(
                    recording = recording,
                    player = player,
                    onShare = { onShare(recording) },
                    onEditNote = { editingNoteOf = recording },
                    onEditTag = { taggingRecording = recording },
                    onDelete = { onDelete(recording) },
                )
            }
        }
    }
    // The dialog is closed before the callback runs, and the callback receives the captured
    // recording, not the cleared state; a null tag means the tag was removed.
    taggingRecording?.let { recording ->
        TagDialog(
            selected = recording.tag,
            onSelect = { tag ->
                taggingRecording = null
                onSaveTag(recording, tag)
            },
            onDismiss = { taggingRecording = null },
        )
    }
    // A recording without a note opens with an empty field; whatever text is saved, including an
    // empty string, is passed on unchanged.
    editingNoteOf?.let { recording ->
        NoteDialog(
            initialNote = recording.note.orEmpty(),
            onSave = { note ->
                editingNoteOf = null
                onSaveNote(recording, note)
            },
            onDismiss = { editingNoteOf = null },
        )
    }
}

@Composable
private fun GroupHeader(
    group: RecordingGroup,
    lastRecordedAt: String,
    onCallBack: () -> Unit,
    onNameChange: (String) -> Unit,
) {
    // True while the name dialog is open; it is saveable, so the dialog stays open across
    // configuration changes.
    var editingName by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // `fill = false` lets a long name shrink and wrap so the edit icon stays on screen,
            // while a short name keeps only its own width.
            Text(
                text = group.displayName(),
                modifier = Modifier.weight(1f, fill = false),
                style = MaterialTheme.typography.headlineSmall,
            )
            // The edit icon appears only for groups that allow renaming, and its description
            // switches between "add" and "edit" depending on whether a custom name is already set.
            if (group.canEditName) {
                IconButton(onClick = { editingName = true }) {
                    Icon(
                        painter = painterResource(R.drawable.ic_edit),
                        contentDescription =
                            stringResource(
                                if (group.customName == null) R.string.name_add else R.string.name_edit,
                            ),
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
        }
        // The raw name is shown below when a contact name is displayed above
        if (group.personName != null) {
            // Shown only when a contact name is available, placing the raw name under the heading.
            Text(
                text = group.name,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Combines the recording count and the already formatted last-recorded time into one
        // summary string.
        Text(
            text = stringResource(R.string.group_summary, group.count, lastRecordedAt),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The number's tag label appears only when the group has one.
        group.numberTag?.let { tag ->
            TagLabel(tag.label(), modifier = Modifier.padding(top = 8.dp))
        }
        // The dialog gets the raw name and the current custom name (empty when none); saving
        // closes the dialog first and then reports the new name, and cancelling only closes it.
        if (editingName) {
            NameDialog(
                group.name,
                group.customName.orEmpty(),
                {
                    editingName = false
                    onNameChange(it)
                },
                { editingName = false },
            )
        }
        // The call-back button is hidden for unknown numbers.
        if (!group.isUnknownNumber) {
            OutlinedButton(onClick = onCallBack, Modifier.padding(top = 12.dp)) {
                Icon(
                    painter = painterResource(R.drawable.ic_call_other),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Text(
                    text = stringResource(R.string.call_back_other),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwipeToDelete(
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Holds the swipe position; after a completed swipe its value becomes EndToStart and the
    // effect below handles it.
    val state = rememberSwipeToDismissBoxState()
    // Put the row back in place before reporting the deletion
    LaunchedEffect(state.currentValue) {
        // Only an end-to-start swipe counts, since start-to-end is disabled below; if the
        // recording stays in the list afterwards, the row is visible again instead of staying
        // swiped away.
        if (state.currentValue == SwipeToDismissBoxValue.EndToStart) {
            state.snapTo(SwipeToDismissBoxValue.Settled)
            onDelete()
        }
    }
    // The red background with the delete icon sits behind the row and is aligned to the end, the
    // side a left swipe (in left-to-right layouts) uncovers.
    SwipeToDismissBox(
        state = state,
        enableDismissFromStartToEnd = false,
        backgroundContent = {
            Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.errorContainer).padding(24.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_delete),
                    contentDescription = stringResource(R.string.delete),
                    tint = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
        },
        content = { content() },
    )
}

@Composable
fun RecordingRow(
    recording: Recording,
    player: AudioPlayer,
    onShare: () -> Unit,
    onEditNote: () -> Unit,
    onEditTag: () -> Unit,
    onDelete: () -> Unit,
) {
    val context = LocalContext.current
    val formatter = rememberDateTimeFormatter()
    // Only the row whose file matches the player's current file is treated as active, so at most
    // one row shows pause and the slider.
    val isCurrent = player.currentFile == recording.file
    // A current but paused row still counts as current, which keeps its slider visible, but shows
    // the play icon.
    val isPlaying = isCurrent && player.isPlaying
    var menuOpen by remember { mutableStateOf(false) }
    // The opaque surface background covers the swipe's red background, which would otherwise show
    // behind the row.
    Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
        ListItem(
            headlineContent = {
                Text(formatter(recording.recordedAt))
            },
            supportingContent = {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The direction icon appears only when the direction is known; any value
                        // other than INCOMING gets the outgoing icon and label.
                        recording.direction?.let { direction ->
                            Icon(
                                painter =
                                    painterResource(
                                        if (direction == CallDirection.INCOMING) {
                                            R.drawable.ic_call_received
                                        } else {
                                            R.drawable.ic_call_made
                                        },
                                    ),
                                contentDescription =
                                    stringResource(
                                        if (direction == CallDirection.INCOMING) {
                                            R.string.direction_incoming
                                        } else {
                                            R.string.direction_outgoing
                                        },
                                    ),
                                modifier = Modifier.padding(end = 4.dp).size(16.dp),
                            )
                        }
                        // The file size is read with `file.length()` during composition, so it
                        // reflects the file as it is at each recomposition.
                        Text(
                            text =
                                stringResource(
                                    R.string.recording_details,
                                    recording.durationMs.formatDuration(),
                                    Formatter.formatShortFileSize(context, recording.file.length()),
                                ),
                        )
                    }
                    recording.tag?.let { tag ->
                        TagLabel(tag.label(), modifier = Modifier.padding(top = 6.dp))
                    }
                    // Notes are shown in italics and capped at three lines; the full text is
                    // visible in the note dialog.
                    recording.note?.let { note ->
                        Text(
                            text = note,
                            modifier = Modifier.padding(top = 6.dp),
                            fontStyle = FontStyle.Italic,
                            maxLines = 3,
                        )
                    }
                }
            },
            leadingContent = {
                IconButton(onClick = { player.toggle(recording.file) }) {
                    // Icon and description follow `isPlaying`; tapping hands this row's file to
                    // `player.toggle`, which decides whether to start, pause or switch files.
                    Icon(
                        painter =
                            painterResource(
                                if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play,
                            ),
                        contentDescription = stringResource(
                            if (isPlaying) R.string.pause else R.string.play,
                        ),
                    )
                }
            },
            trailingContent = {
                Box {
                    // Opens the per-row action menu; each entry below closes the menu before
                    // calling its action.
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(
                            painter = painterResource(R.drawable.ic_more),
                            contentDescription = stringResource(R.string.actions),
                        )
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        MenuItem(stringResource(R.string.share), R.drawable.ic_share) {
                            menuOpen = false
                            onShare()
                        }
                        // The label reads "add" or "edit" depending on whether the recording
                        // already has a note.
                        MenuItem(
                            stringResource(
                                if (recording.note == null) R.string.note_add else R.string.note_edit,
                            ),
                            R.drawable.ic_edit,
                        ) {
                            menuOpen = false
                            onEditNote()
                        }
                        MenuItem(stringResource(R.string.tag), R.drawable.ic_label) {
                            menuOpen = false
                            onEditTag()
                        }
                        MenuItem(stringResource(R.string.delete), R.drawable.ic_delete) {
                            menuOpen = false
                            onDelete()
                        }
                    }
                }
            },
        )
        // The slider stays visible for the current file even while playback is paused.
        if (isCurrent) {
            PlaybackPosition(player)
        }
    }
}

@Composable
private fun MenuItem(
    text: String,
    @DrawableRes icon: Int,
    onClick: () -> Unit,
) {
    // The leading icon has no description because the text beside it already names the action.
    DropdownMenuItem(
        text = { Text(text) },
        onClick = onClick,
        leadingIcon = {
            Icon(painterResource(icon), contentDescription = null)
        },
    )
}

@Composable
fun TagDialog(
    selected: RecordingTag?,
    onSelect: (RecordingTag?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Choosing an entry applies it at once through `onSelect`; the only button cancels without
    // changing anything.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.tag_edit)) },
        text = {
            Column {
                // A leading null entry lets the tag be removed
                (listOf(null) + RecordingTag.entries).forEach { tag ->
                    val isSelected = tag == selected
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier =
                            Modifier.fillMaxWidth()
                                .selectable(
                                    selected = isSelected,
                                    role = Role.RadioButton,
                                    onClick = { onSelect(tag) },
                                ),
                    ) {
                        // `onClick = null` leaves clicks to the row's `selectable`, so the whole
                        // row is one radio-role target and the button only shows the state.
                        RadioButton(selected = isSelected, onClick = null)
                        Text(
                            text = tag?.label() ?: stringResource(R.string.tag_none),
                            modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 12.dp),
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
    )
}

@Composable
private fun NoteDialog(
    initialNote: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial note is read only when the dialog first enters composition; because the dialog
    // leaves composition on close, each opening starts again from the recording's current note.
    var note by rememberSaveable { mutableStateOf(initialNote) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.note_edit)) },
        text = {
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 8,
                minLines = 3,
            )
        },
        confirmButton = {
            TextButton(onClick = { onSave(note) }) { Text(stringResource(R.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
    )
}

@Composable
private fun PlaybackPosition(player: AudioPlayer) {
    // Null means no drag is in progress, so the slider follows the player.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // While dragging, the slider shows the dragged position instead of the player's
    val position = dragPosition ?: player.positionMs.toFloat()
    Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)) {
        Slider(
            value = position,
            onValueChange = { dragPosition = it },
            valueRange = 0f..max(player.durationMs, 1L).toFloat(),
            onValueChangeFinished = {
                dragPosition?.let { player.seekTo(it.toLong()) }
                dragPosition = null
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = position.toLong().formatDuration(),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = player.durationMs.formatDuration(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
