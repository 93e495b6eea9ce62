/*
 * Holds two composable row-scoped slots that render fixed text labels for the save and cancel
 * actions.
 */
package store.tastyplay.shiftcycle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DeskKitSlots {
    /**
     * The object never reassigns this slot and its setter is private, so it keeps this default.
     */
    internal var save: @Composable RowScope.() -> Unit = { Text("Сохранить") }
        private set

    internal var cancel: @Composable RowScope.() -> Unit = { Text("Отмена") }
        private set
}
