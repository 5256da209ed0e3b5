/*
 * What the app shows: the screen that is open and a snapshot of the settings.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.settings.AppSettings

sealed interface Screen {
    data object Home : Screen

    /** The group of the number [name]. */
    data class Group(val name: String) : Screen

    data object Settings : Screen
}

/** The settings as they were read; a change is shown by reading a new one. */
data class SettingsUiState(
    val darkMode: Boolean?,
    val appLockEnabled: Boolean,
    val autoDeleteDays: Int,
    val excludedNumbers: Set<String>,
    val recordingEnabled: Boolean,
    val minDurationSeconds: Int,
    val notifyAfterRecording: Boolean,
) {
    constructor(settings: AppSettings) : this(
        settings.darkMode,
        settings.appLockEnabled,
        settings.autoDeleteDays,
        settings.excludedNumbers,
        settings.recordingEnabled,
        settings.minDurationSeconds,
        settings.notifyAfterRecording,
    )
}
