/*
 * Drives MainActivity under Robolectric with the Compose test rule. Each test first seeds data:
 * recordings on disk through record, and stored values through RecordingStore and AppSettings. It
 * then clicks nodes found by text or content description and checks both the screen and the stored
 * state. Screens fill in asynchronously, so checks that text appears or vanishes go through shows
 * and gone, which poll until the match count is exact. text and icon match at once. open and
 * openFromHome chain these steps: launch, wait for the group name, click it, then wait for a Play
 * button as the sign that the group screen has loaded.
 */
package app.syvarix.talkvault

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertAny
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.syvarix.talkvault.settings.AppSettings
import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.RecordingTag
import app.syvarix.talkvault.stubs.ContactsStub
import app.syvarix.talkvault.ui.SettingsUiState
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas

/** Each job, run from MainActivity as a user runs it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * An empty compose rule starts no activity of its own; tests start MainActivity through
     * launch, and the rule then queries the Compose content that activity sets.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * One application context backs the store, the settings and the files record writes, so data
     * seeded through them is in place before launch.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = RecordingStore(context)
    private val settings = AppSettings(context)
    /**
     * Any node offering the SetProgress action counts as the seek bar. Tests count these nodes to
     * tell whether playback controls are shown: one while a recording is loaded, none after
     * leaving the group screen.
     */
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)

    /**
     * Holds every scenario started by launch, including repeated launches within one test, so that
     * close can shut all of them.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

    /**
     * Runs after each test and closes every scenario it started, so no activity outlives its test.
     */
    @After
    fun close() = launched.forEach { it.close() }

    /**
     * Matches one node with exactly this text; unlike shows, it neither waits nor matches a
     * substring.
     */
    private fun text(text: String) = rule.onNodeWithText(text)

    /** Waits for the text, since the screens load on the IO dispatcher. */
    private fun shows(text: String, count: Int = 1) =
        rule.waitUntil { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size == count }

    /**
     * A count of zero waits until no node contains the text, which also covers a screen that has
     * not yet been replaced.
     */
    private fun gone(text: String) = shows(text, count = 0)

    /**
     * Icon buttons are identified by content description, and a single match is expected.
     */
    private fun icon(description: String) = rule.onNodeWithContentDescription(description)

    /**
     * Vertical position within the root, used to compare list order: a smaller top means higher on
     * screen.
     */
    private fun top(text: String) = text(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Launches a fresh activity and opens one group, returning the scenario so tests can act on
     * the activity itself.
     */
    private fun open(name: String) = launch().also { openFromHome(name) }

    /**
     * Also used after going back to home within the same activity, so it does not launch. It waits
     * for the name, clicks it, then waits until at least one Play button exists.
     */
    private fun openFromHome(name: String) {
        shows(name)
        text(name).performClick()
        rule.waitUntil { rule.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Opens a recording row's menu by its Actions icon; icon expects a single match, so tests call
     * this only while one recording is listed.
     */
    private fun recordingMenu(item: String) {
        icon("Actions").performClick()
        text(item).performClick()
    }

    /**
     * Opens the group screen's More options menu, which holds actions for the number as a whole.
     */
    private fun numberMenu(item: String) {
        icon("More options").performClick()
        text(item).performClick()
    }

    @Test
    fun startsOnHome() {
        launch()
        // The app title together with the Settings icon marks the home screen; later tests wait
        // for the title to know they are back home.
        shows("TalkVault")
        icon("Settings").assertExists()
    }

    @Test
    fun homeListsGroupsNewestFirst() {
        record("555", "1000.m4a")
        record("666", "3000.m4a")
        record(RecordingStore.UNKNOWN_NUMBER, "2000.m4a")
        store.saveNumberName("666", "Bob")
        store.saveNumberTag("555", RecordingTag.WORK)
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        launch()
        shows("555")
        // File names carry the recording time, so 666 at 3000 is newest, the unknown number at
        // 2000 comes next and 555 at 1000 is last. 666 is listed under its saved name Bob, and the
        // unknown group as Unknown number.
        assertTrue(top("Bob") < top("Unknown number") && top("Unknown number") < top("555"))
        // Each of the three groups holds one recording, so this summary substring must appear
        // exactly three times.
        shows("1 recordings · last", count = 3)
        // Work appears twice: as the tag on 555's row and as a filter option.
        shows("Work", count = 2)
    }

    @Test
    fun searchesByNumberOrName() {
        record("555", "1000.m4a")
        record("666", "2000.m4a")
        store.saveNumberName("666", "Bob")
        launch()
        shows("555")
        // A query that matches only Bob's name must hide 555.
        rule.onNode(hasSetTextAction()).performTextInput("bo")
        gone("555")
        // Cancel clears the query, so the next search starts from an empty field.
        icon("Cancel").performClick()
        // 55 occurs inside 555 but not in 666, so Bob's group must drop out: search matches digits
        // within the number.
        rule.onNode(hasSetTextAction()).performTextInput("55")
        shows("555")
        gone("Bob")
    }

    @Test
    fun filtersByNumberTag() {
        record("555", "1000.m4a")
        record("666", "2000.m4a")
        store.saveNumberTag("555", RecordingTag.WORK)
        launch()
        shows("666")
        // Index 0 acts as the Work filter; only 555 carries that tag, so 666 must disappear until
        // All resets the filter.
        rule.onAllNodesWithText("Work")[0].performClick()
        gone("666")
        shows("555")
        text("All").performClick()
        shows("666")
    }

    @Test
    fun turnsRecordingOn() {
        // Recording starts off so home offers the prompt; clicking it must write the stored flag
        // and remove the prompt.
        settings.recordingEnabled = false
        launch()
        text("Turn on recording").performClick()
        assertTrue(settings.recordingEnabled)
        gone("Turn on recording")
    }

    @Test
    fun showsContactNamesOnceAllowed() {
        // Registers a stub contacts provider under the contacts authority and maps 5550100 to Ann.
        Robolectric.setupContentProvider(ContactsStub::class.java, "com.android.contacts").names["5550100"] = "Ann"
        record("5550100", "1000.m4a")
        val scenario = launch()
        // The prompt requests READ_CONTACTS. Robolectric records the request rather than showing a
        // dialog, so the test grants the permission itself.
        text("Show contact names").performClick()
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Replays the last recorded request with a granted result; this is how the activity learns
        // it may now read contact names.
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        shows("Ann")
        gone("Show contact names")
    }

    @Test
    fun opensAGroupWithItsRecordings() {
        // The name sets time 100000000 ms with direction in, and 65000 ms is 65 s, which must
        // render as 1:05.
        val recording = record("555", "100000000_in.m4a", durationMs = 65_000)
        store.saveNote(store.recordings("555").single(), "about the lease")
        store.saveTag(store.recordings("555").single(), RecordingTag.PERSONAL)
        open("555")
        // The row shows its time as a medium date with a short time in the default locale, so the
        // expected text is built with the same DateFormat.
        text(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(100_000_000))).assertExists()
        icon("Incoming").assertExists()
        shows("1:05 · ")
        shows("Personal")
        shows("about the lease")
        // Showing the group's details must leave the file on disk.
        assertTrue(recording.exists())
    }

    @Test
    fun playsPausesAndSeeks() {
        // The recording at 100000000 lasts 9000 ms; the other uses the default 5000 ms.
        record("555", "100000000.m4a", durationMs = 9000)
        record("555", "200000000.m4a")
        open("555")
        rule.onAllNodesWithContentDescription("Play")[1].performClick()
        // Starting one recording must bring up exactly one seek bar.
        rule.onAllNodes(slider).assertCountEquals(1)
        // Setting progress to 3000 seeks to 3000 ms, which must show as 0:03.
        rule.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(3000f) }
        shows("0:03")
        icon("Pause").performClick()
        // After pausing, both rows offer Play again while the seek bar remains, so a pause keeps
        // the player loaded.
        rule.onAllNodesWithContentDescription("Play").assertCountEquals(2)
        rule.onAllNodes(slider).assertCountEquals(1)
    }

    @Test
    fun sharesARecording() {
        record("555", "1000.m4a")
        open("555")
        recordingMenu("Share")
        // Robolectric records started activities rather than running them; sharing must wrap an
        // ACTION_SEND intent in a chooser.
        val chooser = shadowOf(context).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        // The stream is a content URI whose path mirrors recordings/555/1000.m4a under the app's
        // files authority.
        assertEquals(
            "content://app.syvarix.talkvault.files/recordings/555/1000.m4a",
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString(),
        )
    }

    @Test
    fun addsAndRemovesANote() {
        record("555", "1000.m4a")
        open("555")
        // Add note opens a text field. Clearing it via Edit note and saving must remove the note
        // from the screen and leave it null in the store.
        recordingMenu("Add note")
        rule.onNode(hasSetTextAction()).performTextInput("about the lease")
        text("Save").performClick()
        shows("about the lease")
        recordingMenu("Edit note")
        rule.onNode(hasSetTextAction()).performTextClearance()
        text("Save").performClick()
        gone("about the lease")
        assertEquals(null, store.recordings("555").single().note)
    }

    @Test
    fun tagsAndUntagsARecording() {
        record("555", "1000.m4a")
        open("555")
        // Picking a tag is written to the store at once; choosing No tag removes it again.
        recordingMenu("Tag")
        text("Spam").performClick()
        assertEquals(RecordingTag.SPAM, store.recordings("555").single().tag)
        shows("Spam")
        recordingMenu("Tag")
        text("No tag").performClick()
        gone("Spam")
    }

    @Test
    fun deletesBySwipeAndFromTheMenu() {
        val swiped = record("555", "100000000.m4a")
        val deleted = record("555", "200000000.m4a")
        open("555")
        // The older row is found by its date text, and swiping it left deletes its file;
        // waitForIdle lets the swipe finish before the check.
        text(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(100_000_000)))
            .performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertFalse(swiped.exists())
        // Only one row remains at this point, so the menu acts on the newer recording.
        recordingMenu("Delete")
        assertFalse(deleted.exists())
    }

    @Test
    fun renamesAGroup() {
        record("555", "1000.m4a")
        open("555")
        // An unnamed group offers Add name; once it is named, the icon becomes Edit name, and
        // saving a blank field clears customName.
        icon("Add name").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Bob")
        text("Save").performClick()
        shows("Bob")
        icon("Edit name").performClick()
        rule.onNode(hasSetTextAction()).performTextClearance()
        text("Save").performClick()
        gone("Bob")
        assertEquals(null, store.groups().single().customName)
    }

    @Test
    fun callsBackButNotTheUnknownNumber() {
        record("555", "1000.m4a")
        record(RecordingStore.UNKNOWN_NUMBER, "2000.m4a")
        open("555")
        // Call back must open the dialer with a tel URI for the number rather than place the call.
        text("Call back").performClick()
        val dial = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:555", dial.action to dial.dataString)
        // Back returns home within the same activity, so the unknown group is opened without
        // relaunching.
        icon("Back").performClick()
        openFromHome("Unknown number")
        // The unknown number has nothing to dial, so the button must be absent.
        gone("Call back")
    }

    @Test
    fun tagsTheNumber() {
        record("555", "1000.m4a")
        open("555")
        numberMenu("Tag")
        // Tagging from the number menu must show the tag and set the group's numberTag.
        text("Important").performClick()
        shows("Important")
        assertEquals(RecordingTag.IMPORTANT, store.groups().single().numberTag)
    }

    @Test
    fun excludesAndIncludesTheNumber() {
        record("555", "1000.m4a")
        open("555")
        // Excluding adds the number to excludedNumbers and shows a notice. The item then reads
        // Record this number, and choosing it removes the number again.
        numberMenu("Don't record this number")
        shows("Calls with this number are not recorded.")
        assertEquals(setOf("555"), settings.excludedNumbers)
        numberMenu("Record this number")
        gone("Calls with this number are not recorded.")
        assertEquals(emptySet<String>(), settings.excludedNumbers)
    }

    @Test
    fun deletesTheGroup() {
        record("555", "1000.m4a")
        open("555")
        // Delete all asks for confirmation; confirming must return home with the group gone from
        // both the screen and the store.
        icon("Delete all").performClick()
        text("Delete").performClick()
        shows("TalkVault")
        gone("555")
        assertEquals(emptyList<Any>(), store.groups())
    }

    @Test
    fun backGoesHomeAndStopsPlayback() {
        record("555", "1000.m4a")
        val scenario = open("555")
        // The test leaves the group twice: first by the on-screen Back icon, then through the
        // system back dispatcher. After each exit, reopening the group must show no seek bar, so
        // leaving stops playback.
        icon("Play").performClick()
        icon("Back").performClick()
        openFromHome("555")
        rule.onAllNodes(slider).assertCountEquals(0)
        icon("Play").performClick()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openFromHome("555")
        rule.onAllNodes(slider).assertCountEquals(0)
    }

    @Test
    fun deletesOldRecordingsAtStart() {
        // One file is two days old, the other is from now. With the default setting the first
        // launch keeps the old file; after autoDeleteDays becomes 1, the next launch must delete
        // it and keep the recent one.
        val old = record("555", "${System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)}.m4a")
        val recent = record("555", "${System.currentTimeMillis()}.m4a")
        launch()
        assertTrue(old.exists())
        settings.autoDeleteDays = 1
        launch()
        assertEquals(false to true, old.exists() to recent.exists())
    }

    @Test
    fun themeFollowsDarkModeElseTheSystem() {
        // Night mode makes the system dark. Before darkMode is written, the dark background must
        // be drawn. Once darkMode is false, the light background must be drawn even though night
        // mode stays on.
        RuntimeEnvironment.setQualifiers("+night")
        assertTrue(darkColorScheme().background.toArgb() in backgroundsDrawn())
        settings.darkMode = false
        assertTrue(lightColorScheme().background.toArgb() in backgroundsDrawn())
    }

    /**
     * Each call launches afresh and opens Settings from home's gear icon.
     */
    private fun openSettings() = launch().also { icon("Settings").performClick() }

    /**
     * Settings rows can lie below the visible area, so each is scrolled into view before the
     * click.
     */
    private fun click(text: String) = text(text).performScrollTo().performClick()

    @Test
    fun storesAndShowsEachSetting() {
        openSettings()
        click("Dark mode")
        click("On")
        click("App lock")
        click("Delete recordings after")
        click("30 days")
        click("Record calls")
        click("Minimum duration")
        click("10 s")
        click("Notify after recording")
        // SettingsUiState built from the stored settings must equal the expected state, so every
        // click has to be persisted, not just displayed.
        assertEquals(
            SettingsUiState(true, true, 30, emptySet(), false, 10, true),
            SettingsUiState(settings),
        )
        shows("30 days")
        shows("10 s")
        // After the clicks, at least one switch must be on and one off.
        rule.onAllNodes(isToggleable()).assertAny(isOn()).assertAny(isOff())
    }

    @Test
    fun showsStorageUsage() {
        record("555", "1000.m4a")
        record("666", "1000.m4a")
        openSettings()
        // Two files of 2048 bytes make 4096 bytes, shown as 4.1 kB: 1000-byte units with one
        // decimal.
        shows("2 recordings · 4.1 kB")
    }

    @Test
    fun addsAndRemovesExcludedNumbers() {
        Robolectric.setupContentProvider(ContactsStub::class.java, "com.android.contacts").names["5550100"] = "Ann"
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        settings.excludedNumbers = setOf("5550100")
        openSettings()
        shows("Ann")
        // Removing the only excluded number must take Ann off the list.
        icon("Remove").performScrollTo().performClick()
        gone("Ann")
        click("Add")
        // Index 1 is the dialog's Add button; confirming an empty field must leave the set empty.
        rule.onAllNodesWithText("Add")[1].performClick()
        assertEquals(emptySet<String>(), settings.excludedNumbers)
        click("Add")
        // A typed number must be stored exactly as entered.
        rule.onNode(hasSetTextAction()).performTextInput("777")
        rule.onAllNodesWithText("Add")[1].performClick()
        shows("777")
        assertEquals(setOf("777"), settings.excludedNumbers)
    }

    @Test
    fun deletesAllRecordings() {
        record("555", "1000.m4a")
        openSettings()
        // Deleting everything from Settings, after confirmation, must empty the store and show 0
        // recordings.
        click("Delete all")
        text("Delete").performClick()
        shows("0 recordings")
        assertEquals(emptyList<Any>(), store.groups())
    }

    @Test
    fun unlocksOnlyWithTheDeviceCredential() {
        settings.appLockEnabled = true
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // With a secure keyguard, Unlock starts a credential confirmation for result, and home
        // must stay hidden while it is pending. The first attempt returns RESULT_CANCELED, which
        // must keep the app locked; the second returns RESULT_OK, which must reveal home.
        launch().onActivity { activity ->
            repeat(2) { attempt ->
                text("Unlock").performClick()
                val confirm = shadowOf(activity).nextStartedActivityForResult.intent
                gone("TalkVault")
                shadowOf(activity).receiveResult(confirm, if (attempt == 0) Activity.RESULT_CANCELED else Activity.RESULT_OK, null)
            }
        }
        shows("TalkVault")
    }

    @Test
    fun unlocksAtOnceWithoutASecureLock() {
        settings.appLockEnabled = true
        // The keyguard is not marked secure here, so Unlock must open the app without asking for a
        // credential.
        launch()
        text("Unlock").performClick()
        shows("TalkVault")
    }

    /** The colours of the rectangles the screen draws; Robolectric's legacy canvas records them. */
    private fun backgroundsDrawn(): List<Int> {
        // A fixed-size ARGB bitmap gives the decor view a canvas to draw into off screen.
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        launch().onActivity { it.window.decorView.draw(canvas) }
        val drawn = shadowOf(canvas) as ShadowLegacyCanvas
        // Only the paint colours of drawn rectangles are kept, in drawing order.
        return (0 until drawn.rectPaintHistoryCount).map { drawn.getDrawnRect(it).paint.color }
    }
}
