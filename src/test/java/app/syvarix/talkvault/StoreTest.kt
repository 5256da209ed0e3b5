/*
 * Exercises RecordingStore, ContactNameResolver and AudioPlayer directly, without any UI, on files
 * seeded by record. Each test builds the disk state it checks and then asserts on store queries,
 * contact lookups or player state. The store is created from the application context for each test
 * instance.
 */
package app.syvarix.talkvault

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.syvarix.talkvault.contacts.ContactNameResolver
import app.syvarix.talkvault.storage.CallDirection
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.RecordingTag
import app.syvarix.talkvault.storage.StorageUsage
import app.syvarix.talkvault.stubs.ContactsStub
import app.syvarix.talkvault.ui.AudioPlayer
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = RecordingStore(context)

    @Test
    fun groupsAreNewestFirstAndFilesTellDirectionAndDuration() {
        // Times 1000 and 3000 with in and out suffixes give 555 two recordings, the last at 3000;
        // the empty 777 directory must not count as a group.
        record("555", "1000_in.m4a")
        record("555", "3000_out.m4a", durationMs = 7000)
        record(RecordingStore.UNKNOWN_NUMBER, "2000.m4a")
        File(context.filesDir, "recordings/777").mkdirs()

        val groups = store.groups()
        // Groups come newest first by their last recording, and the unknown number's group is
        // named unknown.
        assertEquals(listOf("555", "unknown"), groups.map { it.name })
        assertEquals(listOf(2, 1), groups.map { it.count })
        assertEquals(listOf(3000L, 2000L), groups.map { it.lastRecordedAt })
        assertEquals(listOf(false, true), groups.map { it.isUnknownNumber })
        val recordings = store.recordings("555")
        // Recordings within a group are also newest first, 3000_out before 1000_in; a name without
        // a suffix has a null direction.
        assertEquals(listOf(CallDirection.OUTGOING, CallDirection.INCOMING), recordings.map { it.direction })
        assertEquals(listOf(7000L, 5000L), recordings.map { it.durationMs })
        assertNull(store.recordings(RecordingStore.UNKNOWN_NUMBER).single().direction)
    }

    @Test
    fun savedValuesAreRemovedByNullOrBlank() {
        record("555", "1000.m4a")
        store.saveNote(store.recordings("555").single(), "call back")
        store.saveTag(store.recordings("555").single(), RecordingTag.WORK)
        store.saveNumberName("555", "Bob")
        store.saveNumberTag("555", RecordingTag.SPAM)
        val saved = store.recordings("555").single()
        assertEquals("call back" to RecordingTag.WORK, saved.note to saved.tag)
        assertEquals("Bob" to RecordingTag.SPAM, store.groups().single().let { it.customName to it.numberTag })

        // A blank note and an empty name must clear the stored value just as null does.
        store.saveNote(saved, " ")
        store.saveTag(saved, null)
        store.saveNumberName("555", "")
        store.saveNumberTag("555", null)
        val cleared = store.recordings("555").single()
        assertEquals(null to null, cleared.note to cleared.tag)
        assertEquals(null to null, store.groups().single().let { it.customName to it.numberTag })
    }

    @Test
    fun deletesRecordingsGroupsOldOnesAndAll() {
        val now = System.currentTimeMillis()
        // deleteOlderThan(2) cuts at 48 hours, so the 49-hour-old file goes and the 47-hour-old
        // one stays.
        record("555", "${now - TimeUnit.HOURS.toMillis(49)}.m4a")
        val kept = record("555", "${now - TimeUnit.HOURS.toMillis(47)}.m4a")
        record("555", "$now.m4a")
        record("666", "$now.m4a")
        // Four files of 2048 bytes give a count of 4 and 8192 bytes.
        assertEquals(StorageUsage(4, 4 * 2048L), store.usage())

        store.deleteOlderThan(2)
        assertEquals(listOf(now, kept.nameWithoutExtension.toLong()), store.recordings("555").map { it.recordedAt })
        // first is the newest recording, so deleting it must leave only kept.
        store.delete(store.recordings("555").first())
        assertEquals(listOf(kept), store.recordings("555").map { it.file })

        store.saveNumberName("666", "Ann")
        // Deleting a group must also drop its saved name: a new recording under 666 comes back
        // without Ann.
        store.deleteGroup("666")
        record("666", "$now.m4a")
        assertNull(store.groups().first { it.name == "666" }.customName)

        store.deleteAll()
        assertEquals(StorageUsage(0, 0), store.usage())
    }

    @Test
    fun contactNamesNeedThePermissionAndAMatch() {
        // The contact is stored as +1 555 0100 yet must match the bare 5550100; without
        // READ_CONTACTS the lookup must return null.
        Robolectric.setupContentProvider(ContactsStub::class.java, "com.android.contacts").names["+1 555 0100"] = "Ann"
        val contactNames = ContactNameResolver(context)
        assertNull(contactNames.findName("5550100"))

        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        assertEquals("Ann", contactNames.findName("5550100"))
        // A different number must get null rather than a near match.
        assertNull(contactNames.findName("5550199"))
    }

    @Test
    fun playerPausesSwitchesSeeksAndStops() {
        val first = record("555", "1000.m4a", durationMs = 9000)
        val second = record("555", "2000.m4a")
        val player = AudioPlayer()

        // Toggling the same file pauses it and keeps it as currentFile; toggling another file
        // switches to it, plays it and reports its own duration.
        player.toggle(first)
        assertTrue(player.isPlaying)
        assertEquals(9000L, player.durationMs)
        player.toggle(first)
        assertFalse(player.isPlaying)
        assertEquals(first, player.currentFile)

        player.toggle(second)
        assertEquals(second to true, player.currentFile to player.isPlaying)
        assertEquals(5000L, player.durationMs)
        player.seekTo(3000)
        // Idling the main looper lets the shadow player process the pending seek before
        // refreshPosition reads the position.
        shadowOf(Looper.getMainLooper()).idle()
        player.refreshPosition()
        assertEquals(3000L, player.positionMs)

        // stop must clear the current file as well as end playback.
        player.stop()
        assertEquals(null to false, player.currentFile to player.isPlaying)
    }
}
