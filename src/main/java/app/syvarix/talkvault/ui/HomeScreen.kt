/*
 * The home screen: the recording groups, newest first, with a search field and tag filter chips
 * above them, and cards that turn recording on or ask for the contacts permission when needed.
 */
package app.syvarix.talkvault.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.syvarix.talkvault.R
import app.syvarix.talkvault.contacts.ContactNameResolver
import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.RecordingTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the groups off the main thread and filters them in memory on each recomposition, so typing
 * or picking a chip never touches the disk. Only a new `changes` value or a change of the contacts
 * permission reloads them. The two cards come first in the list, above the search field and chips.
 */
@Composable
fun HomeScreen(
    store: RecordingStore,
    contactNames: ContactNameResolver,
    recordingEnabled: Boolean,
    changes: Int,
    onOpen: (RecordingGroup) -> Unit,
    onTurnOn: () -> Unit,
    contentPadding: PaddingValues,
) {
    val context = LocalContext.current
    // Read once when first composed and then changed only by the permission result. A grant made
    // elsewhere while the screen stays composed is not seen until the screen is composed anew.
    var canReadContacts by remember {
        mutableStateOf(context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
    }
    val askContacts = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        canReadContacts = it
    }
    // Reloaded with contact names once the permission is granted
    val groups by produceState(emptyList<RecordingGroup>(), changes, canReadContacts) {
        // Runs again when `changes` or `canReadContacts` changes. Until the first load ends the
        // list holds no groups, so only the cards, search field and chips show.
        value = withContext(Dispatchers.IO) { loadRecordingGroups(store, contactNames) }
    }
    // The query survives recreation, while the tag filter below is plain remember and falls back
    // to All.
    var query by rememberSaveable { mutableStateOf("") }
    var filter by remember { mutableStateOf<RecordingTag?>(null) }
    val formatter = rememberDateTimeFormatter()
    // Both tests must pass. A null filter keeps every group; a tag keeps only groups with that
    // number tag, so untagged groups drop out. An empty query matches all, since contains("") is
    // true. Query "555" keeps the group "+15551234" by its number, and "ann" keeps one whose
    // person name is "Joanna"; a null personName counts as no match.
    val shown = groups.filter { group ->
        (filter == null || group.numberTag == filter) &&
            (group.name.contains(query, ignoreCase = true) || group.personName?.contains(query, ignoreCase = true) == true)
    }
    LazyColumn(contentPadding = contentPadding) {
        // Shown only while recording is off; the button hands control to onTurnOn.
        if (!recordingEnabled) {
            item { HomeCard(onTurnOn, ComposableSingletonsHomeScreenKt.turnOnText) }
        }
        // Launches the system request. A grant flips canReadContacts, which hides this card and
        // restarts the load above so names show.
        if (!canReadContacts) {
            item {
                HomeCard(
                    { askContacts.launch(Manifest.permission.READ_CONTACTS) },
                    ComposableSingletonsHomeScreenKt.showContactNamesText,
                )
            }
        }
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = ComposableSingletonsHomeScreenKt.searchHintText,
                leadingIcon = ComposableSingletonsHomeScreenKt.searchIcon,
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // The clear button exists only while there is text to clear.
                        IconButton(onClick = { query = "" }, content = ComposableSingletonsHomeScreenKt.clearSearchIcon)
                    }
                },
                singleLine = true,
            )
        }
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping the chip that is already selected sets the same value again, so a tag
                // chip never deselects itself; All is the way back.
                FilterChip(
                    selected = filter == null,
                    onClick = { filter = null },
                    label = ComposableSingletonsHomeScreenKt.filterAllText,
                )
                RecordingTag.entries.forEach { tag ->
                    FilterChip(selected = filter == tag, onClick = { filter = tag }, label = { Text(tag.label()) })
                }
            }
        }
        // Keyed by group name, which is unique because each group comes from its own folder in one
        // directory. The tag label shows only for a tagged number.
        items(shown, key = { it.name }) { group ->
            ListItem(
                headlineContent = { Text(group.displayName()) },
                supportingContent = {
                    Text(stringResource(R.string.group_summary, group.count, formatter(group.lastRecordedAt)))
                },
                trailingContent = group.numberTag?.let { tag -> { TagLabel(tag.label()) } },
                modifier = Modifier.clickable { onOpen(group) },
            )
        }
    }
}

/**
 * A full-width card holding one button whose content is the given label.
 */
@Composable
private fun HomeCard(onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Button(onClick = onClick, modifier = Modifier.padding(16.dp), content = label)
    }
}
