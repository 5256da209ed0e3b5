/*
 * The settings screen: each choice is written to AppSettings through `onChange` and shown from the
 * fresh SettingsUiState the app reads back. It also shows the storage used, the numbers that are
 * not recorded with their contact names, and deletes every recording after a confirmation.
 */
package app.syvarix.talkvault.ui

import android.text.format.Formatter
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.syvarix.talkvault.R
import app.syvarix.talkvault.contacts.ContactNameResolver
import app.syvarix.talkvault.settings.AppSettings
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.StorageUsage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Never writes settings itself: every control hands a lambda to onChange, which runs it against
 * AppSettings, and the new values come back in the next `state`. Storage usage reloads when
 * `changes` moves, and the contact names of excluded numbers reload when the excluded set changes;
 * both load off the main thread.
 */
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    store: RecordingStore,
    contactNames: ContactNameResolver,
    changes: Int,
    onChange: (AppSettings.() -> Unit) -> Unit,
    onDeleteAll: () -> Unit,
    contentPadding: PaddingValues,
) {
    val context = LocalContext.current
    // Null until the first load ends, so the storage row stays hidden until then. A delete-all
    // bumps `changes` and restarts it.
    val usage by produceState<StorageUsage?>(null, changes) {
        value = withContext(Dispatchers.IO) { loadStorageUsage(store) }
    }
    // Keys compare by equality, so a new set with the same numbers does not restart the lookup. A
    // number with no entry in the map is shown by itself.
    val excludedNames by produceState(emptyMap<String, String>(), state.excludedNumbers) {
        value = withContext(Dispatchers.IO) { loadExcludedContactNames(state, contactNames) }
    }
    // Plain remember: an open add or delete dialog is closed again after recreation.
    var addingNumber by remember { mutableStateOf(false) }
    var deletingAll by remember { mutableStateOf(false) }
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(contentPadding)) {
        // Three values: null follows the system theme (the app frame falls back to
        // isSystemInDarkTheme), false is light and true is dark.
        ChoiceSetting(R.string.dark_mode, state.darkMode, listOf(null, false, true), {
            stringResource(
                when (it) {
                    null -> R.string.dark_mode_system
                    false -> R.string.dark_mode_light
                    true -> R.string.dark_mode_dark
                },
            )
        }) { onChange { darkMode = it } }
        // Only stores the flag. The app frame reads it into its lock state only when that state is
        // first created without saved state, so turning it on locks on a later fresh start, not
        // now.
        SwitchSetting(R.string.app_lock, state.appLockEnabled) { onChange { appLockEnabled = it } }
        // 0 is labelled never and matches the start-up check that skips pruning at 0. A new value
        // deletes nothing here; old recordings go on the next onCreate.
        ChoiceSetting(R.string.auto_delete, state.autoDeleteDays, AppSettings.AUTO_DELETE_OPTIONS, {
            if (it == 0) stringResource(R.string.auto_delete_never) else stringResource(R.string.auto_delete_days, it)
        }) { onChange { autoDeleteDays = it } }
        // The same flag that the home screen's turn-on card sets to true.
        SwitchSetting(R.string.record_calls, state.recordingEnabled) { onChange { recordingEnabled = it } }
        ChoiceSetting(R.string.min_duration, state.minDurationSeconds, AppSettings.MIN_DURATION_OPTIONS, {
            stringResource(R.string.min_duration_seconds, it)
        }) { onChange { minDurationSeconds = it } }
        SwitchSetting(R.string.notify_after_recording, state.notifyAfterRecording) {
            onChange { notifyAfterRecording = it }
        }
        // formatShortFileSize renders the byte count in the device locale with rounded units.
        usage?.let {
            ListItem(
                headlineContent = {
                    Text(stringResource(R.string.storage_usage, it.count, Formatter.formatShortFileSize(context, it.bytes)))
                },
            )
        }
        // Header row; its Add button opens the dialog below.
        ListItem(
            headlineContent = ComposableSingletonsSettingsScreenKt.excludedNumbersText,
            trailingContent = {
                TextButton(onClick = { addingNumber = true }, content = ComposableSingletonsSettingsScreenKt.addText)
            },
        )
        // Sorted as strings, not as numbers: "100" comes before "99", and "+441" before "071".
        // Removing writes a new set without the number, which restarts the name lookup above.
        state.excludedNumbers.sorted().forEach { number ->
            val name = excludedNames[number]
            ListItem(
                headlineContent = { Text(name ?: number) },
                supportingContent = name?.let { { Text(number) } },
                trailingContent = {
                    IconButton(
                        onClick = { onChange { excludedNumbers = excludedNumbers - number } },
                        content = ComposableSingletonsSettingsScreenKt.removeNumberIcon,
                    )
                },
            )
        }
        OutlinedButton(onClick = { deletingAll = true }, modifier = Modifier.padding(16.dp)) {
            Text(stringResource(R.string.delete_all))
        }
    }
    // The dialog closes first. The blank check runs before trimming, so "  " adds nothing, and a
    // number already in the set leaves it unchanged.
    if (addingNumber) {
        ExcludedNumberDialog(
            onAdd = { number ->
                addingNumber = false
                // A blank number adds nothing
                if (number.isNotBlank()) onChange { excludedNumbers = excludedNumbers + number.trim() }
            },
            onDismiss = { addingNumber = false },
        )
    }
    // Only the confirm button calls onDeleteAll, after closing the dialog; outside taps and Cancel
    // just close it.
    if (deletingAll) {
        AlertDialog(
            onDismissRequest = { deletingAll = false },
            title = ComposableSingletonsSettingsScreenKt.deleteAllTitleText,
            text = ComposableSingletonsSettingsScreenKt.deleteAllBodyText,
            confirmButton = {
                TextButton(
                    onClick = {
                        deletingAll = false
                        onDeleteAll()
                    },
                    content = ComposableSingletonsSettingsScreenKt.deleteAllConfirmText,
                )
            },
            dismissButton = {
                TextButton(onClick = { deletingAll = false }, content = ComposableSingletonsSettingsScreenKt.deleteAllCancelText)
            },
        )
    }
}

/** A setting with a few values: shows the current one and opens a dialog to choose another. */
@Composable
private fun <T> ChoiceSetting(
    @StringRes title: Int,
    selected: T,
    options: List<T>,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
) {
    // Each ChoiceSetting keeps its own open flag, so only the tapped setting's dialog shows.
    var open by remember { mutableStateOf(false) }
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        supportingContent = { Text(label(selected)) },
        modifier = Modifier.clickable { open = true },
    )
    // A row is marked when its option equals `selected`; if the stored value is not in `options`,
    // the dialog opens with no row marked.
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text(stringResource(title)) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Picking a row closes the dialog and calls onSelect even when the option is
                    // already the current one.
                    options.forEach { option ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier =
                                Modifier.fillMaxWidth()
                                    .selectable(
                                        selected = option == selected,
                                        role = Role.RadioButton,
                                        onClick = {
                                            open = false
                                            onSelect(option)
                                        },
                                    ),
                        ) {
                            // onClick null leaves the tap and the radio semantics to the row's
                            // selectable, so the whole row is one target.
                            RadioButton(selected = option == selected, onClick = null)
                            Text(
                                text = label(option),
                                modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 12.dp),
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { open = false }, content = ComposableSingletonsSettingsScreenKt.closeText)
            },
        )
    }
}

/**
 * The Switch has no handler of its own. The row's toggleable passes !checked to onCheckedChange,
 * so a tap anywhere on the row flips it.
 */
@Composable
private fun SwitchSetting(
    @StringRes title: Int,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
    )
}

@Composable
private fun ExcludedNumberDialog(
    onAdd: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts empty each time: the dialog leaves composition when addingNumber goes false, and its
    // saved text goes with it.
    var number by rememberSaveable { mutableStateOf("") }
    // Add passes the raw text; trimming and the blank check are left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsSettingsScreenKt.excludedNumbersText,
        text = {
            OutlinedTextField(
                value = number,
                onValueChange = { number = it },
                placeholder = ComposableSingletonsSettingsScreenKt.excludedAddHintText,
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(onClick = { onAdd(number) }, content = ComposableSingletonsSettingsScreenKt.addText)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsSettingsScreenKt.addNumberCancelText)
        },
    )
}
