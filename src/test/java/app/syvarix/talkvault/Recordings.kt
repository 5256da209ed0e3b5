/*
 * Seeds one recording for tests by writing zero bytes to recordings/number/name under filesDir. It
 * then registers durationMs with both Robolectric's metadata retriever and its media player, so
 * that duration reads and playback agree.
 */
package app.syvarix.talkvault

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Writes a recording where RecordingStore finds it, with its media info on Robolectric's shadows. */
fun record(number: String, name: String, durationMs: Int = 5000): File {
    val file = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "recordings/$number/$name")
    file.parentFile!!.mkdirs()
    // Every seeded file is 2048 bytes, which the storage usage checks count on.
    file.writeBytes(ByteArray(2048))
    ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(durationMs, 0))
    return file
}
