/*
 * Reports storage usage by returning the store's own usage figures unchanged.
 */
package app.syvarix.talkvault.ui

import app.syvarix.talkvault.storage.RecordingStore
import app.syvarix.talkvault.storage.StorageUsage

fun loadStorageUsage(store: RecordingStore): StorageUsage = store.usage()
