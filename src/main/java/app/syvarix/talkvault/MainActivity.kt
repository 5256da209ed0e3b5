/*
 * The start: deletes the recordings past the auto-delete age, then shows the app.
 */
package app.syvarix.talkvault

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.syvarix.talkvault.contacts.ContactNameResolver
import app.syvarix.talkvault.settings.AppSettings
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.ui.TalkvaultApp

/**
 * One AppSettings, RecordingStore and ContactNameResolver are built per onCreate, and the same
 * instances go to the whole Compose tree.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = AppSettings(this)
        // Pruning runs before setContent, so the first group load already leaves out the old
        // recordings. It runs again on every onCreate, including recreation after a configuration
        // change.
        val store = RecordingStore(this)
        // 0 keeps every recording
        if (settings.autoDeleteDays > 0) store.deleteOlderThan(settings.autoDeleteDays)
        val contactNames = ContactNameResolver(this)
        setContent { TalkvaultApp(settings, store, contactNames) }
    }
}
