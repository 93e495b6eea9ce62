package store.tastyplay.shiftcycle

import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

import java.util.concurrent.ConcurrentHashMap

/**
 * Per-activity PRO controllers. Actions behind `guard` run only with an active
 * PRO purchase; otherwise the PRO screen is shown.
 */
object ProUi {
    /**
     * Entries hold their activity until release removes them.
     */
    private val controllers = ConcurrentHashMap<ComponentActivity, ProController>()
    var revision by mutableIntStateOf(0)

    fun install(activity: ComponentActivity) {
        // Repeated installs keep the existing controller.
        if (!controllers.containsKey(activity)) {
            controllers[activity] = ProController(activity)
        }
    }

    fun release(activity: ComponentActivity) {
        controllers.remove(activity)
    }

    fun show(activity: ComponentActivity) {
        // Does nothing for an activity that was never installed.
        controllers[activity]?.show()
    }

    fun guard(activity: ComponentActivity, scope: String, action: () -> Unit) {
        // The purchase is checked on every call, not cached.
        if (ProPurchase(activity).active()) {
            action()
        } else {
            Toast.makeText(activity, "$scope — функция PRO", Toast.LENGTH_LONG).show()
            show(activity)
        }
    }
}
