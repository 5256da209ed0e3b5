/*
 * Fetches one group's recordings from the store.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.Recording
import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore

class RecordingsLoader(
  private val store: RecordingStore,
  private val group: RecordingGroup
) {
  /**
   * Queries by the group's name anew on each call; nothing is cached.
   */
  fun load(): List<Recording> = store.recordings(group.name)
}

fun RecordingStore.recordingsOf(group: RecordingGroup): List<Recording> = RecordingsLoader(this, group).load()
