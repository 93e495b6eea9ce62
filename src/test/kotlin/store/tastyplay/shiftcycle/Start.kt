/*
 * Launches MainActivity under Robolectric with native graphics, prints the first screen's
 * semantics tree and saves a PNG of the window.
 */
package store.tastyplay.shiftcycle

import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4

import java.io.File

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start example: launches MainActivity under Robolectric, prints its first screen, saves target/start.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println(rule.onRoot().printToString(Int.MAX_VALUE))
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
