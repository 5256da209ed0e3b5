/*
 * Asks for a group's custom name; an empty name removes it.
 */
package app.syvarix.talkvault.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

/** Titled with the group's [number]; the field starts from [initialName]. */
@Composable
fun NameDialog(
    number: String,
    initialName: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the typed text across recreation. initialName is read only when the
    // dialog first enters composition, so a later change to it does not reset the field.
    var name by rememberSaveable { mutableStateOf(initialName) }
    // Save passes the text trimmed, so "  Ann " becomes "Ann" and a whitespace-only entry becomes
    // an empty string. Dismissing or Cancel calls onDismiss and passes nothing.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(number) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                placeholder = ComposableSingletonsNameDialogKt.nameHintText,
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(onClick = { onSave(name.trim()) }, content = ComposableSingletonsNameDialogKt.saveText)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsNameDialogKt.cancelText)
        },
    )
}
