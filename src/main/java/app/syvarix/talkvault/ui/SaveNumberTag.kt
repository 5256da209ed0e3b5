/*
 * Stores a tag for a whole group, keyed by the group's name rather than by any single recording.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.RecordingTag

fun saveNumberTag(store: RecordingStore, group: RecordingGroup, tag: RecordingTag?) {
    store.saveNumberTag(group.name, tag)
}
