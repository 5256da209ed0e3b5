/*
 * Renders the list row for a given index and binds the share, note, tag and delete actions to the
 * recording at that index. Note editing and tagging only write that recording into the
 * caller-supplied MutableState holders.
 */
package app.syvarix.talkvault.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.syvarix.talkvault.storage.Recording

/** One row of the recordings list: a swipe-to-delete recording row followed by a divider. */
class RecordingItemContent(
  private val items: List<Recording>,
  private val onDelete: (Recording) -> Unit,
  private val player: AudioPlayer,
  private val onShare: (Recording) -> Unit,
  private val editingNoteOf: MutableState<Recording?>,
  private val taggingRecording: MutableState<Recording?>
) {

  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items, or this throws IndexOutOfBoundsException.
    val rec = items[index]
    // Swiping and the row's own delete action both call onDelete with the same recording.
    SwipeToDelete(
      onDelete = { onDelete(rec) }
    ) {
      RecordingRow(
        rec,
        player,
        { onShare(rec) },
        { editingNoteOf.value = rec },
        { taggingRecording.value = rec },
        { onDelete(rec) }
      )
    }
    HorizontalDivider()
  }
}
