/*
 * Renames a group by saving the new name under the group's current name as the key.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore

private fun saveRenamedGroup(store: RecordingStore, group: RecordingGroup, name: String?) {
    store.saveNumberName(group.name, name)
}
