/*
 * The recording types: one recorded call, the group of one number's recordings, their tags and the
 * space they take.
 */
package app.syvarix.talkvault.storage

import java.io.File

enum class CallDirection { INCOMING, OUTGOING }

enum class RecordingTag { IMPORTANT, WORK, PERSONAL, SPAM }

data class Recording(
    val file: File,
    val recordedAt: Long,
    val durationMs: Long,
    val direction: CallDirection?,
    val tag: RecordingTag?,
    val note: String?,
)

/** One number's recordings; [name] is the number, or the unknown-number folder's name. */
data class RecordingGroup(
    val name: String,
    val count: Int,
    val lastRecordedAt: Long,
    val isUnknownNumber: Boolean,
    val customName: String?,
    val numberTag: RecordingTag?,
    val contactName: String? = null,
) {
    /** The name a person gave: the custom one first, else the contact's. */
    val personName: String? get() = customName ?: contactName

    val canEditName: Boolean get() = !isUnknownNumber
}

data class StorageUsage(val count: Int, val bytes: Long)
