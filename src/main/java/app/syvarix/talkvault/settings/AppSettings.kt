/*
 * Keeps simple user settings in the app-private "settings" preferences file. Each property reads
 * its key on every get and writes through an edit block on every set, so nothing is cached in this
 * object. Defaults come from the getters, not from stored values, and the companion's option lists
 * only suggest values; the setters store any value.
 */
package app.syvarix.talkvault.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** Thin wrapper over SharedPreferences for simple user settings. */
class AppSettings(context: Context) {

    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    // null = no explicit choice stored
    var darkMode: Boolean?
        get() = if (prefs.contains(KEY_DARK_MODE)) prefs.getBoolean(KEY_DARK_MODE, false) else null
        set(value) = prefs.edit {
            // Assigning null removes the key, so the getter's contains check reads null again;
            // storing false instead would read back as an explicit choice.
            if (value == null) remove(KEY_DARK_MODE) else putBoolean(KEY_DARK_MODE, value)
        }

    /**
     * Reads false until a value has been stored.
     */
    var appLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_APP_LOCK, false)
        set(value) = prefs.edit { putBoolean(KEY_APP_LOCK, value) }

    /**
     * Reads 0 when unset; the setter accepts any Int, including ones missing from
     * AUTO_DELETE_OPTIONS.
     */
    var autoDeleteDays: Int
        get() = prefs.getInt(KEY_AUTO_DELETE_DAYS, 0)
        set(value) = prefs.edit { putInt(KEY_AUTO_DELETE_DAYS, value) }

    // Copied on read and write so callers never hold the stored set
    var excludedNumbers: Set<String>
        get() = prefs.getStringSet(KEY_EXCLUDED_NUMBERS, null)?.toSet() ?: emptySet()
        set(value) = prefs.edit {
            // Stores a copy, so later changes to a mutable set the caller passed do not reach what
            // was written.
            putStringSet(KEY_EXCLUDED_NUMBERS, value.toSet())
        }

    /** Whether calls get recorded; on by default. */
    var recordingEnabled: Boolean
        get() = prefs.getBoolean(KEY_RECORDING_ENABLED, true)
        set(value) = prefs.edit { putBoolean(KEY_RECORDING_ENABLED, value) }

    /**
     * Reads 0 when unset, the same as the first entry of MIN_DURATION_OPTIONS.
     */
    var minDurationSeconds: Int
        get() = prefs.getInt(KEY_MIN_DURATION_SECONDS, 0)
        set(value) = prefs.edit { putInt(KEY_MIN_DURATION_SECONDS, value) }

    /** Whether to notify after a recording; off by default. */
    var notifyAfterRecording: Boolean
        get() = prefs.getBoolean(KEY_NOTIFY_AFTER_RECORDING, false)
        set(value) = prefs.edit { putBoolean(KEY_NOTIFY_AFTER_RECORDING, value) }

    companion object {
        /**
         * The 0 here equals the value autoDeleteDays reads when nothing is stored.
         */
        val AUTO_DELETE_OPTIONS = listOf(0, 1, 2, 3, 4, 5, 6, 7, 14, 30, 90, 180, 365)
        val MIN_DURATION_OPTIONS = listOf(0, 5, 10, 30)

        /**
         * Renaming a key orphans the value already stored under the old name, so its setting falls
         * back to the getter default.
         */
        private const val KEY_DARK_MODE = "dark_mode"
        private const val KEY_APP_LOCK = "app_lock"
        private const val KEY_AUTO_DELETE_DAYS = "auto_delete_days"
        private const val KEY_EXCLUDED_NUMBERS = "excluded_numbers"
        private const val KEY_RECORDING_ENABLED = "recording_enabled"
        private const val KEY_NOTIFY_AFTER_RECORDING = "notify_after_recording"
        private const val KEY_MIN_DURATION_SECONDS = "min_duration_seconds"
    }
}
