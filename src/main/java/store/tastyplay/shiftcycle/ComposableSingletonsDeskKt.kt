package store.tastyplay.shiftcycle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds two fixed row-slot labels; private set allows reassignment only inside this object.
 */
internal object `ComposableSingletons$DeskKitKt` {
    internal var `lambda$441368800`: @Composable RowScope.() -> Unit = { Text("Сохранить") }
        private set

    internal var `lambda$1116528926`: @Composable RowScope.() -> Unit = { Text("Отмена") }
        private set
}
