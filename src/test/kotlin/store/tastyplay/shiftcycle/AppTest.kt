/*
 * Drives MainActivity end to end under Robolectric through its visible texts: it creates plans,
 * edits days, switches and deletes plans, and exercises the PRO guard and the JSON copy flows.
 * Assertions read the stored book again through the plans getter, so they check what was saved and
 * not only what is on screen. File pickers are answered by the answer helper, which feeds a temp
 * file's Uri back to the activity as if the user had chosen it.
 */
package store.tastyplay.shiftcycle

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.EditText

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4

import java.io.File
import java.time.YearMonth

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1800dp")
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The month is taken from the current date, so titles and summaries are compared through the
     * same helper functions rather than fixed strings.
     */
    private val month = YearMonth.now()
    /**
     * Each read builds a new DeskBook over the activity's storage, so the result reflects what was
     * saved at that moment.
     */
    private val plans get() = cyclePlans(DeskBook(rule.activity, ::cycleSeed).document)

    /**
     * onNodeWithText expects exactly one match, so a tap fails if the text appears on zero nodes
     * or on several.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextReplacement(value)
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    /**
     * The defaults make a 2/2 plan whose cycle starts on the first day of the current month.
     */
    private fun create(title: String, template: String = "2/2", anchor: String = month.atDay(1).toString()) {
        tap("Новый график")
        type("Название", title)
        type("Начало цикла, ГГГГ-ММ-ДД", anchor)
        tap(template)
        tap("Сохранить график")
    }

    /**
     * Takes the most recent activity started for a result (the document picker) and answers it
     * with RESULT_OK and the file's Uri; it fails if nothing was launched, because the popped
     * value is then null.
     */
    private fun answer(file: File) {
        val shadow = shadowOf(rule.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Waiting for idle lets the result callback finish its file work and recompose before the
        // test asserts.
        rule.waitForIdle()
    }

    @Test
    fun startsWithProShellAndEmptyBook() {
        assertEquals("График по циклу", rule.activity.getString(R.string.app_name))
        shows("PRO")
        shows("Новый график")
        // With no plans yet, the delete button must be absent.
        rule.onNodeWithText("Удалить график").assertDoesNotExist()
    }

    @Test
    fun templatePlanShowsCalendarAndSummary() {
        create("Смены", "3/3")
        val plan = plans.single()
        // The 3/3 template stores three days of type 1 followed by three of type 3.
        assertEquals(listOf(1, 1, 1, 3, 3, 3), plan.cycle)
        shows("Смены")
        shows(cycleMonthTitle(month))
        shows(cycleMonthSummary(plan, month))
        tap("Следующий")
        shows(cycleMonthSummary(plan, month.plusMonths(1)))
    }

    @Test
    fun invalidDateShowsMessageAndSavesNothing() {
        // The month and day lack leading zeros, so the date is refused and no plan is saved.
        create("Смены", anchor = "2026-1-5")
        shows("Дата нужна в формате ГГГГ-ММ-ДД")
        assertTrue(plans.isEmpty())
    }

    @Test
    fun dayOverrideIsStoredAndRemoved() {
        create("Смены")
        // Tapping day 1 opens that day, which shows its ISO date.
        tap("1")
        shows(month.atDay(1).toString())
        tap("Выходной")
        // After choosing "Выходной", day 1 shows "#3 *" and the stored overrides map that date to
        // type 3.
        shows("#3 *")
        assertEquals(mapOf(month.atDay(1) to 3), plans.single().overrides)
        tap("1")
        tap("Убрать исключение, вернуть цикл")
        // Clearing the exception removes both the marker and the stored entry.
        rule.onNodeWithText("#3 *").assertDoesNotExist()
        assertTrue(plans.single().overrides.isEmpty())
    }

    @Test
    fun chooserSwitchesPlan() {
        create("Первый")
        create("Второй")
        tap("Выбрать другой график")
        shows("Выберите график")
        tap("Первый")
        shows("Первый")
        // Only the chosen plan's title stays visible after switching.
        rule.onNodeWithText("Второй").assertDoesNotExist()
    }

    @Test
    fun deleteAsksFirst() {
        create("Смены")
        tap("Удалить график")
        shows("Удалить график?")
        tap("Отмена")
        // Cancelling the confirmation leaves the one plan stored.
        assertEquals(1, plans.size)
        tap("Удалить график")
        tap("Удалить")
        assertTrue(plans.isEmpty())
        rule.onNodeWithText("Смены").assertDoesNotExist()
    }

    @Test
    fun plansSurviveRestart() {
        create("Смены")
        // Recreating the activity proves the plan is read back from storage.
        rule.activityRule.scenario.recreate()
        shows("Смены")
    }

    @Test
    fun exportsStopAtProGuardWhileUnpaid() {
        create("Смены")
        // While PRO is inactive, each export shows a toast naming the feature, opens the PRO
        // dialog and never reaches the save dialog.
        for ((button, scope) in listOf("PDF месяца" to "PDF", "ICS на 1 мес." to "ICS")) {
            tap(button)
            assertEquals("$scope — функция PRO", ShadowToast.getTextOfLatestToast())
            val pro = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(pro.isShowing)
            pro.dismiss()
            rule.onNodeWithText("Сохранить").assertDoesNotExist()
        }
        // No document picker may have been started by either export.
        assertNull(shadowOf(rule.activity).nextStartedActivityForResult)
    }

    @Test
    fun wrongLicenceIsRefused() {
        tap("PRO")
        // The dialog's view is the EditText set by ProController, so typing goes straight into it.
        val pro = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(pro).view as EditText).setText("AAAA")
        pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
        assertEquals("Код не подошёл", ShadowToast.getTextOfLatestToast())
        // After the refusal, nothing valid may be stored.
        assertFalse(ProPurchase(rule.activity).active())
    }

    @Test
    fun buyOpensCommerceUrl() {
        tap("PRO")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        rule.waitForIdle()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith(BuildConfig.COMMERCE_URL))
        assertTrue(intent.dataString!!.contains(BuildConfig.PRO_PRODUCT))
    }

    @Test
    fun jsonCopyIsSaved() {
        create("Смены")
        tap("Сохранить копию JSON")
        // "Сохранить" is DeskKit's confirm button, which launches the create-document picker that
        // answer then fulfils.
        tap("Сохранить")
        val file = File.createTempFile("copy", ".json")
        answer(file)
        // The written file is parsed back as a book to check that the plan's title survived.
        assertEquals("Смены", cyclePlans(JSONObject(file.readText())).single().title)
    }

    @Test
    fun jsonCopyReplacesBookAfterConfirmation() {
        create("Старый")
        val plan = plans.single().copy(id = "0f8fad5b-d9cb-469f-a165-70867728950e", title = "Из копии")
        // The file holds a book made of the seed plus this one renamed plan.
        val file = File.createTempFile("copy", ".json").apply { writeText(cycleSet(cycleSeed(), plan).toString()) }
        tap("Загрузить копию JSON")
        answer(file)
        // Nothing is replaced until "Заменить" confirms, after which only the imported plan
        // remains.
        tap("Заменить")
        shows("Из копии")
        assertEquals(listOf("Из копии"), plans.map { it.title })
    }

    @Test
    fun invalidCopyIsRefused() {
        create("Старый")
        // The package field does not match, so the file must be rejected before any confirmation
        // is shown.
        val file = File.createTempFile("copy", ".json").apply { writeText("""{"schema":1,"package":"other","plans":[]}""") }
        tap("Загрузить копию JSON")
        answer(file)
        shows("Файл не подходит: это не копия графиков")
        rule.onNodeWithText("Заменить все графики?").assertDoesNotExist()
        assertEquals(listOf("Старый"), plans.map { it.title })
    }
}
