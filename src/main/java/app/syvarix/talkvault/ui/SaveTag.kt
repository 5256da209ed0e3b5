/*
 * Tags a single recording, unlike the group-level tag that is stored under the group's name.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.Recording
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.RecordingTag

fun saveTag(store: RecordingStore, recording: Recording, tag: RecordingTag?) {
    store.saveTag(recording, tag)
}
