/*
 * Holds the app's root composable and the Russian labels used for buttons and dialog titles, each
 * as a composable slot. content wraps app in ProShell, and the label slots are plain Text calls.
 * Every slot has a private setter, so only code inside this object can replace one; all other code
 * can only read them.
 */
package store.tastyplay.shiftcycle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object MainActivitySlots {
    /**
     * Root composable; content reads this slot each time it composes.
     */
    internal var app: @Composable () -> Unit = {
        CycleApp()
    }
        private set

    /**
     * The app lambda is read only when this lambda runs, not when the object is built, so the
     * order of these two declarations does not matter.
     */
    internal var content: @Composable () -> Unit = {
        ProShell(app)
    }
        private set

    /**
     * The RowScope receiver matches the content parameter of Material 3 buttons such as
     * TextButton, so these lambdas can be passed straight in, as DeskKit does with its own slots.
     */
    internal var choosePlan: @Composable RowScope.() -> Unit = { Text("Выбрать другой график") }
        private set

    /**
     * Only the two month labels set an explicit font size; every other label uses the ambient text
     * style.
     */
    internal var previousMonth: @Composable RowScope.() -> Unit = { Text("Предыдущий", fontSize = 12.sp)
                }
        private set

    internal var nextMonth: @Composable RowScope.() -> Unit = { Text("Следующий", fontSize = 12.sp)
                }
        private set

    internal var deletePlan: @Composable RowScope.() -> Unit = { Text("Удалить график") }
        private set

    internal var closeChooser: @Composable RowScope.() -> Unit = { Text("Закрыть") }
        private set

    /**
     * Title slots have no RowScope receiver, matching the title parameter of AlertDialog.
     */
    internal var chooserTitle: @Composable () -> Unit = { Text("Выберите график") }
        private set

    internal var confirmDelete: @Composable RowScope.() -> Unit = { Text("Удалить") }
        private set

    internal var cancelDelete: @Composable RowScope.() -> Unit = { Text("Отмена") }
        private set

    internal var deleteTitle: @Composable () -> Unit = { Text("Удалить график?") }
        private set

    internal var confirmReplace: @Composable RowScope.() -> Unit = { Text("Заменить") }
        private set

    /**
     * Same text as cancelDelete but a separate slot, so either can change alone.
     */
    internal var cancelReplace: @Composable RowScope.() -> Unit = { Text("Отмена") }
        private set

    internal var replaceTitle: @Composable () -> Unit = { Text("Заменить все графики?") }
        private set

    internal var addType: @Composable RowScope.() -> Unit = { Text("Добавить тип") }
        private set

    internal var removeLastType: @Composable RowScope.() -> Unit = { Text("Убрать последний тип") }
        private set

    /**
     * Label only: nothing in this object derives cycle lengths from this text.
     */
    internal var cycle2by2: @Composable RowScope.() -> Unit = { Text("2/2") }
        private set

    internal var cycle3by3: @Composable RowScope.() -> Unit = { Text("3/3") }
        private set

    internal var cycle5by2: @Composable RowScope.() -> Unit = { Text("5/2") }
        private set

    internal var cycle1by3: @Composable RowScope.() -> Unit = { Text("1/3") }
        private set

    internal var dayNightRest: @Composable RowScope.() -> Unit = { Text("День / ночь / отдых / отдых")
                }
        private set

    /**
     * Same text as closeChooser, kept as its own slot.
     */
    internal var closeDay: @Composable RowScope.() -> Unit = { Text("Закрыть") }
        private set

    internal var clearOverride: @Composable RowScope.() -> Unit = {
        Text("Убрать исключение, вернуть цикл")
    }
        private set
}
