/*
 * Saves a note for a single recording; the note passed in may be null.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.Recording
import app.syvarix.talkvault.storage.RecordingStore

fun saveNote(store: RecordingStore, recording: Recording, note: String?) {
    store.saveNote(recording, note)
}
