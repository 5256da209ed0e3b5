/*
 * Stand-in for the device's contacts provider (authority com.android.contacts) in tests: it answers
 * PhoneLookup queries from the numbers and names a test puts into [names], matching numbers the way
 * the phone app compares them. Tests register it with Robolectric.setupContentProvider.
 */
package app.syvarix.talkvault.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.PhoneLookup
import android.telephony.PhoneNumberUtils

class ContactsStub : ContentProvider() {

    /** Display names by phone number. */
    val names = mutableMapOf<String, String>()

    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val number = uri.lastPathSegment.orEmpty()
        val columns = projection ?: arrayOf(PhoneLookup.DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        names.filterKeys { PhoneNumberUtils.compare(it, number) }.forEach { (matched, name) ->
            cursor.addRow(columns.map { if (it == PhoneLookup.NUMBER) matched else name })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
