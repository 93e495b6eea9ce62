package store.tastyplay.shiftcycle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Each property is created once when the object initializes, so every use shares one lambda
 * instance. Private set blocks reassignment from outside the object.
 */
internal object `ComposableSingletons$MainActivityKt` {
    internal var `lambda$-1999636430`: @Composable () -> Unit = {
        CycleApp()
    }
        private set

    /**
     * The content lambda is read only when this lambda runs, not when the object is built, so the
     * order of these two declarations does not matter.
     */
    internal var `lambda$723039522`: @Composable () -> Unit = {
        ProShell(`lambda$-1999636430`)
    }
        private set

    internal var `lambda$846825050`: @Composable RowScope.() -> Unit = { Text("Выбрать другой график") }
        private set

    /**
     * Uses 12.sp text, smaller than the default-sized labels here.
     */
    internal var `lambda$1160887094`: @Composable RowScope.() -> Unit = { Text("Предыдущий", fontSize = 12.sp)
                }
        private set

    internal var `lambda$571319135`: @Composable RowScope.() -> Unit = { Text("Следующий", fontSize = 12.sp)
                }
        private set

    internal var `lambda$1422071669`: @Composable RowScope.() -> Unit = { Text("Удалить график") }
        private set

    internal var `lambda$-2033062018`: @Composable RowScope.() -> Unit = { Text("Закрыть") }
        private set

    /**
     * This label has no RowScope receiver, so it fits slots typed as plain composable lambdas.
     */
    internal var `lambda$360197253`: @Composable () -> Unit = { Text("Выберите график") }
        private set

    internal var `lambda$-1586515857`: @Composable RowScope.() -> Unit = { Text("Удалить") }
        private set

    /**
     * Each repeated label is its own property, so editing one text leaves the other copies
     * unchanged.
     */
    internal var `lambda$344609777`: @Composable RowScope.() -> Unit = { Text("Отмена") }
        private set

    internal var `lambda$-821413578`: @Composable () -> Unit = { Text("Удалить график?") }
        private set

    internal var `lambda$-364067114`: @Composable RowScope.() -> Unit = { Text("Заменить") }
        private set

    internal var `lambda$-628714604`: @Composable RowScope.() -> Unit = { Text("Отмена") }
        private set

    internal var `lambda$1879267055`: @Composable () -> Unit = { Text("Заменить все графики?") }
        private set

    internal var `lambda$-161749584`: @Composable RowScope.() -> Unit = { Text("Добавить тип") }
        private set

    internal var `lambda$290747289`: @Composable RowScope.() -> Unit = { Text("Убрать последний тип") }
        private set

    internal var `lambda$2012233223`: @Composable RowScope.() -> Unit = { Text("2/2") }
        private set

    internal var `lambda$-1221625488`: @Composable RowScope.() -> Unit = { Text("3/3") }
        private set

    internal var `lambda$-1655589169`: @Composable RowScope.() -> Unit = { Text("5/2") }
        private set

    internal var `lambda$-2089552850`: @Composable RowScope.() -> Unit = { Text("1/3") }
        private set

    internal var `lambda$-397773269`: @Composable RowScope.() -> Unit = { Text("День / ночь / отдых / отдых")
                }
        private set

    internal var `lambda$-1502192258`: @Composable RowScope.() -> Unit = { Text("Закрыть") }
        private set

    internal var `lambda$-457549959`: @Composable RowScope.() -> Unit = {
        Text("Убрать исключение, вернуть цикл")
    }
        private set
}
