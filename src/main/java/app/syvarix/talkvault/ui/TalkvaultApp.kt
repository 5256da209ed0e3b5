/*
 * The app's frame: the theme, the lock, the open screen and its top app bar. Edits go through the
 * store here and bump `changes`, so the open screen reloads; settings are written to AppSettings and
 * read back into a fresh SettingsUiState, so a change shows at once.
 */
package app.syvarix.talkvault.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import app.syvarix.talkvault.R
import app.syvarix.talkvault.contacts.ContactNameResolver
import app.syvarix.talkvault.settings.AppSettings
import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Owns the state shared by all screens: the settings snapshot, the lock flag, the open screen and
 * a `changes` counter. Store edits run here in the callbacks on the main thread, and each is
 * followed by changes++. Every loader keyed on `changes` then reads the disk again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TalkvaultApp(
    settings: AppSettings,
    store: RecordingStore,
    contactNames: ContactNameResolver,
) {
    // The snapshot is rebuilt from `settings` right after each change lambda runs, so every screen
    // sees all fields as AppSettings reports them after the change, not just the one that was set.
    var settingsState by remember { mutableStateOf(SettingsUiState(settings)) }
    val changeSettings: (AppSettings.() -> Unit) -> Unit = { change ->
        settings.change()
        settingsState = SettingsUiState(settings)
    }
    // A null darkMode follows isSystemInDarkTheme; the theme switches as soon as the snapshot is
    // replaced.
    val dark = settingsState.darkMode ?: isSystemInDarkTheme()
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        // Seeded from the stored app-lock flag only when no saved value exists. rememberSaveable
        // keeps an unlock across rotation, so the app locks again only on a fresh start.
        var locked by rememberSaveable { mutableStateOf(settings.appLockEnabled) }
        // While locked nothing below composes, so the player, the open screen and the counter are
        // created only after unlocking.
        if (locked) {
            LockScreen(onUnlock = { locked = false })
            return@MaterialTheme
        }
        // Used by the group callbacks. Dialing builds a tel: Uri from the folder name. Sharing
        // calls FileProvider.getUriForFile, which throws IllegalArgumentException when no provider
        // with authority <package>.files covers the file; FLAG_GRANT_READ_URI_PERMISSION lets the
        // chosen app read it.
        val context = LocalContext.current
        // One player for the whole app. Deleting a recording stops it first only when its current
        // file is that recording, and both back paths pass it to goHome.
        val player = rememberAudioPlayer()
        // Plain remember: after recreation the app opens on Home again.
        val screen = remember { mutableStateOf<Screen>(Screen.Home) }
        // Bumped after each store edit; the group lookup below and the Home, Settings and group
        // screens all take it as a reload key.
        var changes by remember { mutableIntStateOf(0) }
        val current = screen.value
        // The open group as stored now, reread after every change
        val group by produceState<RecordingGroup?>(null, current, changes) {
            // Reads every group and picks the open one by folder name. It is null on Home and
            // Settings, and also when no loaded group has that name, in which case the group
            // screen and its toolbar actions show nothing.
            value = (current as? Screen.Group)?.let { open ->
                withContext(Dispatchers.IO) { loadRecordingGroups(store, contactNames).find { it.name == open.name } }
            }
        }
        // Dialog flags for the open group: the delete confirmation and the number tag picker.
        var deletingGroup by remember { mutableStateOf(false) }
        var taggingNumber by remember { mutableStateOf(false) }
        // On Home the handler is off, so system back leaves the app as usual; elsewhere it takes
        // the same path as the toolbar back icon.
        BackHandler(enabled = current != Screen.Home) { goHome(player, screen) }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        when (current) {
                            Screen.Home -> Text(stringResource(R.string.app_name))
                            Screen.Settings -> Text(stringResource(R.string.settings))
                            is Screen.Group -> {}
                        }
                    },
                    navigationIcon = {
                        if (current != Screen.Home) {
                            IconButton(
                                onClick = { goHome(player, screen) },
                                content = ComposableSingletonsTalkvaultAppKt.backIcon,
                            )
                        }
                    },
                    actions = {
                        if (current == Screen.Home) {
                            // Settings opens only from Home; the group actions appear once the
                            // open group has loaded.
                            IconButton(
                                onClick = { screen.value = Screen.Settings },
                                content = ComposableSingletonsTalkvaultAppKt.settingsIcon,
                            )
                        }
                        group?.let { open ->
                            IconButton(
                                onClick = { deletingGroup = true },
                                content = ComposableSingletonsTalkvaultAppKt.deleteAllIcon,
                            )
                            // Exclusion is a settings change keyed by the group's folder name; the
                            // menu shows Include or Exclude from the current snapshot.
                            NumberMenu(
                                isExcluded = open.name in settingsState.excludedNumbers,
                                onTag = { taggingNumber = true },
                                onExcludedChange = { excluded ->
                                    changeSettings {
                                        // Excluding "+15550100" adds it to the set, and Settings
                                        // then lists it; including it again removes it.
                                        excludedNumbers = if (excluded) excludedNumbers + open.name else excludedNumbers - open.name
                                    }
                                },
                            )
                        }
                    },
                )
            },
        ) { padding ->
            when (current) {
                // Turning recording on from the home card rewrites the snapshot, so
                // recordingEnabled goes true and the card disappears on the next composition.
                Screen.Home -> HomeScreen(
                    store = store,
                    contactNames = contactNames,
                    recordingEnabled = settingsState.recordingEnabled,
                    changes = changes,
                    onOpen = { screen.value = Screen.Group(it.name) },
                    onTurnOn = { changeSettings { recordingEnabled = true } },
                    contentPadding = padding,
                )
                // Delete-all empties the store and bumps `changes`, which reloads the storage
                // usage shown on this screen.
                Screen.Settings -> SettingsScreen(
                    state = settingsState,
                    store = store,
                    contactNames = contactNames,
                    changes = changes,
                    onChange = changeSettings,
                    onDeleteAll = {
                        store.deleteAll()
                        changes++
                    },
                    contentPadding = padding,
                )
                is Screen.Group -> group?.let { open ->
                    GroupScreen(
                        store = store,
                        group = open,
                        isExcluded = open.name in settingsState.excludedNumbers,
                        changes = changes,
                        player = player,
                        onCallBack = {
                            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", open.name, null)))
                        },
                        onNameChange = {
                            saveGroupName(store, open, it)
                            changes++
                        },
                        onShare = { recording ->
                            val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", recording.file)
                            val send = Intent(Intent.ACTION_SEND)
                                .setType("audio/*")
                                .putExtra(Intent.EXTRA_STREAM, uri)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            context.startActivity(Intent.createChooser(send, null))
                        },
                        onSaveNote = { recording, note ->
                            saveNote(store, recording, note)
                            changes++
                        },
                        onSaveTag = { recording, tag ->
                            saveTag(store, recording, tag)
                            changes++
                        },
                        onDelete = { recording ->
                            if (player.currentFile == recording.file) player.stop()
                            store.delete(recording)
                            changes++
                        },
                        contentPadding = padding,
                    )
                    // Picking a tag closes the dialog, passes the tag to saveNumberTag and bumps
                    // `changes`, so the group is read again with its new tag.
                    if (taggingNumber) {
                        TagDialog(
                            selected = open.numberTag,
                            onSelect = { tag ->
                                taggingNumber = false
                                saveNumberTag(store, open, tag)
                                changes++
                            },
                            onDismiss = { taggingNumber = false },
                        )
                    }
                    // Confirming removes the folder and every preference key stored under that
                    // number, then calls goHome before the bump. If the screen stayed on this
                    // group, the reload would find no group with that name and show nothing.
                    if (deletingGroup) {
                        AlertDialog(
                            onDismissRequest = { deletingGroup = false },
                            title = ComposableSingletonsTalkvaultAppKt.deleteGroupTitleText,
                            confirmButton = {
                                TextButton(
                                    onClick = {
                                        deletingGroup = false
                                        store.deleteGroup(open.name)
                                        goHome(player, screen)
                                        changes++
                                    },
                                    content = ComposableSingletonsTalkvaultAppKt.deleteGroupConfirmText,
                                )
                            },
                            dismissButton = {
                                TextButton(
                                    onClick = { deletingGroup = false },
                                    content = ComposableSingletonsTalkvaultAppKt.deleteGroupCancelText,
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}

/** The group's more-options menu: tag the number, or exclude it from recording or include it again. */
@Composable
private fun NumberMenu(
    isExcluded: Boolean,
    onTag: () -> Unit,
    onExcludedChange: (Boolean) -> Unit,
) {
    // Local open flag; the Box anchors the dropdown to the more-options button.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }, content = ComposableSingletonsTalkvaultAppKt.moreOptionsIcon)
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Each item closes the menu before handing off.
            DropdownMenuItem(
                text = ComposableSingletonsGroupScreenKt.tagText,
                onClick = {
                    open = false
                    onTag()
                },
            )
            // The label follows isExcluded and the click passes its opposite, so one item both
            // excludes and includes.
            DropdownMenuItem(
                text = { Text(stringResource(if (isExcluded) R.string.include_number else R.string.exclude_number)) },
                leadingIcon = ComposableSingletonsTalkvaultAppKt.blockIcon,
                onClick = {
                    open = false
                    onExcludedChange(!isExcluded)
                },
            )
        }
    }
}
