/*
 * Verifies and stores a signed licence code, offers a PRO dialog for entering or buying it, and
 * wraps the app screen with a PRO status row. ProController's positive button hands the typed code
 * to ProPurchase.store and, on success, increments ProUi.revision. ProShell keys its cached active
 * flag on that revision, so the next recomposition verifies the stored code again. The licence
 * lives only in the private "pro" shared preferences, under the key "licence".
 */
package store.tastyplay.shiftcycle

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.EditText
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * A licence code is the Base64 SHA256withRSA signature of PRO_PRODUCT, made by the seller's key.
 * Only a code that verifies against LICENCE_PUBLIC_KEY is stored or counts.
 */
class ProPurchase(context: Context) {
    private val prefs = context.getSharedPreferences("pro", Context.MODE_PRIVATE)

    /**
     * The stored code is verified again on every call rather than trusting that it was once
     * stored, so a missing entry (null) yields false.
     */
    fun active(): Boolean = verifies(prefs.getString("licence", null))

    /**
     * The code is trimmed before it is checked and before it is saved, and nothing is written when
     * verification fails, so a wrong code leaves any earlier licence in place.
     */
    fun store(code: String): Boolean =
        verifies(code.trim()).also { if (it) prefs.edit().putString("licence", code.trim()).apply() }

    /**
     * Any exception, such as a null code hitting !!, malformed Base64 or an unparsable key, is
     * turned into false by getOrDefault, so this method never throws.
     */
    private fun verifies(code: String?): Boolean = runCatching {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(BuildConfig.LICENCE_PUBLIC_KEY, Base64.DEFAULT)))
        Signature.getInstance("SHA256withRSA").run {
            initVerify(key)
            // The signed message is the PRO_PRODUCT string itself, so one valid code fits every
            // install of the same product.
            update(BuildConfig.PRO_PRODUCT.toByteArray())
            verify(Base64.decode(code!!, Base64.DEFAULT))
        }
    }.getOrDefault(false)
}

class ProController(private val activity: ComponentActivity) {
    fun show() {
        val code = EditText(activity).apply { hint = "Код лицензии после оплаты" }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(BuildConfig.PRO_NAME)
            .setMessage("${BuildConfig.PRO_VALUE_LONG}\n\n${BuildConfig.PRO_PRICE_RUB} ₽")
            .setView(code)
            .setPositiveButton("Активировать") { _, _ ->
                val stored = ProPurchase(activity).store(code.text.toString())
                // Changing the revision changes the remember key in ProShell, which makes it
                // verify again and update the status row.
                if (stored) ProUi.revision++
                Toast.makeText(activity, if (stored) "PRO активна" else "Код не подошёл", Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("Закрыть", null)
        // The "Купить" button is added only when COMMERCE_READY is true; otherwise the dialog
        // offers just "Активировать" and "Закрыть".
        if (BuildConfig.COMMERCE_READY) {
            dialog.setNeutralButton("Купить") { _, _ ->
                val url = Uri.parse(BuildConfig.COMMERCE_URL).buildUpon()
                    .appendQueryParameter("product", BuildConfig.PRO_PRODUCT).build()
                // The URL opened is COMMERCE_URL with a product query parameter set to
                // PRO_PRODUCT, which buyOpensCommerceUrl checks.
                activity.startActivity(Intent(Intent.ACTION_VIEW, url))
            }
        }
        dialog.show()
    }
}

@Composable
fun ProShell(content: @Composable () -> Unit) {
    // The cast throws ClassCastException if this composable is hosted by anything other than a
    // ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    // Verification runs once per revision value; a licence stored without bumping ProUi.revision
    // does not change the row until the key changes or this composable re-enters composition.
    val active = remember(ProUi.revision) { ProPurchase(activity).active() }
    Column {
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (active) "${BuildConfig.PRO_NAME}: активна"
                else "PRO: ${BuildConfig.PRO_VALUE} — ${BuildConfig.PRO_PRICE_RUB} ₽",
                Modifier.weight(1f),
            )
            TextButton({ ProUi.show(activity) }) { Text("PRO") }
        }
        // The wrapped screen is drawn below the status row, inside the same Column.
        content()
    }
}
