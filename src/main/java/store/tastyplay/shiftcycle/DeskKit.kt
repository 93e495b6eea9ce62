package store.tastyplay.shiftcycle

import android.widget.Toast

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Asks to save a pending output; "Сохранить" lets the user pick where, writes the bytes there and
 * calls afterSaved. Cancelling at either step writes nothing. dismiss runs in every case.
 */
@Composable
fun DeskKit(output: DeskOutput?, dismiss: () -> Unit) {
    val context = LocalContext.current
    val contract = remember(output?.mime) { ActivityResultContracts.CreateDocument(output?.mime ?: "*/*") }
    val create = rememberLauncherForActivityResult(contract) { uri ->
        if (uri != null && output != null) {
            runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(output.bytes) } }
                .onSuccess { output.afterSaved() }
                .onFailure { Toast.makeText(context, "Файл не сохранён", Toast.LENGTH_LONG).show() }
        }
        dismiss()
    }
    if (output == null) return
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(output.name) },
        confirmButton = { TextButton({ create.launch(output.name) }, content = DeskKitSlots.save) },
        dismissButton = { TextButton(dismiss, content = DeskKitSlots.cancel) },
    )
}
