/*
 * Stores a display name for a group, keyed by the group's name; the name may be null.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore

fun saveGroupName(store: RecordingStore, group: RecordingGroup, name: String?) {
    store.saveNumberName(group.name, name)
}
