package store.tastyplay.shiftcycle

import android.content.Context
import android.util.AtomicFile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 * The shift-cycle plan file, read and written atomically. A file that cannot be
 * read stays on disk untouched and locks every editor, so an open error can
 * never resolve into rewriting a valid book with the seed over it.
 */
class DeskBook(
    private val context: Context,
    seed: () -> JSONObject,
    private val validate: (JSONObject) -> Unit = {},
) {
    private val atomic = AtomicFile(File(context.filesDir, "desk-book-v1.json"))
    // Any read or validation failure locks the book. Null only means no file exists yet.
    private val loaded: Result<JSONObject?> = runCatching { readBook() }
    val locked = loaded.isFailure
    // The seed is used only when no file exists, never after a failed read.
    var document by mutableStateOf(loaded.getOrNull() ?: seed())
        private set
    var error by mutableStateOf(if (locked)
        "Книга не прочитана. Исходный файл сохранён; изменения заблокированы. Сохраните копию и напишите в поддержку."
    else "")
        private set

    private fun readBook(): JSONObject? {
        // AtomicFile's openRead restores from the .bak file, so the book counts as present if
        // either file exists.
        if (!atomic.baseFile.exists() && !File(atomic.baseFile.path + ".bak").exists()) return null
        val json = atomic.openRead().use { s ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(8192)
            while (true) {
                val n = s.read(buf)
                if (n < 0) break
                // Past 2,000,000 bytes the read fails and the book locks.
                require(out.size() + n <= 2_000_000)
                out.write(buf, 0, n)
            }
            JSONObject(out.toString("UTF-8"))
        }
        require(json.getInt("schema") == 1)
        validate(json)
        return json
    }

    fun save(value: JSONObject): Boolean {
        // A locked book is never written, so the unreadable file stays as it was.
        if (locked) return false
        runCatching {
            require(value.getInt("schema") == 1)
            validate(value)
            val bytes = value.toString(2).toByteArray(Charsets.UTF_8)
            // Same cap as reading, so a saved book can always be reloaded.
            require(bytes.size <= 2_000_000)
            var s: FileOutputStream? = null
            try {
                s = atomic.startWrite(); s.write(bytes); atomic.finishWrite(s)
            } catch (failure: Exception) {
                // failWrite drops the partial write and keeps the previous file. The rethrow sends
                // the failure to onFailure.
                if (s != null) atomic.failWrite(s); throw failure
            }
        }.onFailure { error = "Не удалось сохранить книгу. Проверьте место на устройстве."; return false }
        // Updated only after the write succeeds. A copy, so later edits to value do not change it.
        document = JSONObject(value.toString())
        error = ""
        return true
    }

    fun copy(): JSONObject = JSONObject(document.toString())

    fun backup(): ByteArray {
        // When locked, this returns the raw bytes on disk, not the seed held in document.
        if (!locked) return document.toString(2).toByteArray(Charsets.UTF_8)
        return atomic.openRead().use { s ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(8192)
            while (true) {
                val n = s.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
            }
            out.toByteArray()
        }
    }
}
