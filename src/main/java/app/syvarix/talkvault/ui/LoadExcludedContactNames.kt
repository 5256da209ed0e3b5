/*
 * Maps each excluded number to its contact name, leaving out numbers for which no name is found.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.contacts.ContactNameResolver

fun loadExcludedContactNames(
    settingsState: SettingsUiState,
    contactNames: ContactNameResolver,
): Map<String, String> = settingsState.excludedNumbers.mapNotNull { number ->
    contactNames.findName(number)?.let { number to it }
}.toMap()
