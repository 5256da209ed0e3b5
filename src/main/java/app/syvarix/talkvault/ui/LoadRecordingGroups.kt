/*
 * Builds the recording group list from the store, attaching a looked-up contact name to every
 * group except those marked as unknown numbers.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.contacts.ContactNameResolver
import app.syvarix.talkvault.storage.RecordingGroup
import app.syvarix.talkvault.storage.RecordingStore

fun loadRecordingGroups(
    store: RecordingStore,
    contactNames: ContactNameResolver,
): List<RecordingGroup> = store.groups().map { group ->
    if (group.isUnknownNumber) group else group.copy(contactName = contactNames.findName(group.name))
}
