/*
 * Finds the recordings on disk and keeps what the user adds to them. Each number has its own folder
 * under filesDir/recordings, and each recording is named <recordedAt millis>[_in|_out].<ext>; calls
 * from a hidden number share the folder UNKNOWN_NUMBER. Notes, tags, custom names and number tags
 * live in the app-private "recordings" preferences file, keyed by the recording's path below the
 * recordings folder or by the number.
 */
package app.syvarix.talkvault.storage

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.core.content.edit
import java.io.File
import java.util.concurrent.TimeUnit

class RecordingStore(context: Context) {

    private val root = File(context.filesDir, "recordings")
    private val prefs = context.getSharedPreferences("recordings", Context.MODE_PRIVATE)

    /** Every group that holds a recording, the most recently recorded first. */
    fun groups(): List<RecordingGroup> = folders().mapNotNull { folder ->
        val times = files(folder).mapNotNull { recordedAt(it) }
        times.maxOrNull()?.let { last ->
            RecordingGroup(
                name = folder.name,
                count = times.size,
                lastRecordedAt = last,
                isUnknownNumber = folder.name == UNKNOWN_NUMBER,
                customName = prefs.getString(KEY_NAME + folder.name, null),
                numberTag = tag(KEY_NUMBER_TAG + folder.name),
            )
        }
    }.sortedByDescending { it.lastRecordedAt }

    /** The recordings of one number, the newest first. */
    fun recordings(name: String): List<Recording> = files(File(root, name)).mapNotNull { file ->
        recordedAt(file)?.let { time ->
            Recording(
                file = file,
                recordedAt = time,
                durationMs = durationOf(file),
                direction = when (file.nameWithoutExtension.substringAfter('_', "")) {
                    "in" -> CallDirection.INCOMING
                    "out" -> CallDirection.OUTGOING
                    else -> null
                },
                tag = tag(KEY_TAG + key(file)),
                note = prefs.getString(KEY_NOTE + key(file), null),
            )
        }
    }.sortedByDescending { it.recordedAt }

    fun usage(): StorageUsage {
        val all = folders().flatMap { files(it) }
        return StorageUsage(all.size, all.sumOf { it.length() })
    }

    /** A null or blank name removes the custom name. */
    fun saveNumberName(name: String, customName: String?) = save(KEY_NAME + name, customName)

    /** A null or blank note removes the note. */
    fun saveNote(recording: Recording, note: String?) = save(KEY_NOTE + key(recording.file), note)

    /** A null tag removes the number's tag. */
    fun saveNumberTag(name: String, tag: RecordingTag?) = save(KEY_NUMBER_TAG + name, tag?.name)

    /** A null tag removes the recording's tag. */
    fun saveTag(recording: Recording, tag: RecordingTag?) = save(KEY_TAG + key(recording.file), tag?.name)

    fun delete(recording: Recording) = deleteFile(recording.file)

    /** Deletes the number's folder with its custom name, number tag and every note and tag in it. */
    fun deleteGroup(name: String) {
        File(root, name).deleteRecursively()
        prefs.edit {
            prefs.all.keys.filter { it.substringAfter(':').substringBefore('/') == name }.forEach { remove(it) }
        }
    }

    fun deleteAll() {
        root.deleteRecursively()
        prefs.edit { clear() }
    }

    /** Deletes every recording made more than [days] days before now. */
    fun deleteOlderThan(days: Int) {
        val cutOff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong())
        folders().flatMap { files(it) }.filter { (recordedAt(it) ?: cutOff) < cutOff }.forEach { deleteFile(it) }
    }

    private fun deleteFile(file: File) {
        file.delete()
        prefs.edit {
            remove(KEY_NOTE + key(file))
            remove(KEY_TAG + key(file))
        }
    }

    private fun folders(): List<File> = root.listFiles()?.filter { it.isDirectory }.orEmpty()

    private fun files(folder: File): List<File> = folder.listFiles()?.filter { it.isFile }.orEmpty()

    private fun recordedAt(file: File): Long? = file.nameWithoutExtension.substringBefore('_').toLongOrNull()

    private fun key(file: File): String = "${file.parentFile?.name}/${file.name}"

    private fun tag(key: String): RecordingTag? =
        prefs.getString(key, null)?.let { name -> RecordingTag.entries.find { it.name == name } }

    private fun save(key: String, value: String?) = prefs.edit {
        if (value.isNullOrBlank()) remove(key) else putString(key, value)
    }

    private fun durationOf(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }

    companion object {
        /** The folder of the calls whose number was hidden. */
        const val UNKNOWN_NUMBER = "unknown"

        private const val KEY_NAME = "name:"
        private const val KEY_NUMBER_TAG = "number_tag:"
        private const val KEY_NOTE = "note:"
        private const val KEY_TAG = "tag:"
    }
}
