/*
 * Checks the rules below the screens: plan JSON validation and round trip, day-type lookup,
 * refusal to overwrite an unreadable book, and the ICS and PDF exports. The shared plan has a
 * four-day cycle anchored on 1 March 2026, one override before the anchor and one after it, and a
 * title with a semicolon and a comma so that escaping can be checked.
 */
package store.tastyplay.shiftcycle

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4

import java.io.File
import java.time.LocalDate
import java.time.YearMonth

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val anchor = LocalDate.of(2026, 3, 1)
    private val plan = CyclePlan(
        "0f8fad5b-d9cb-469f-a165-70867728950e", "Цех; смена, А — участок сборки и упаковки", anchor, cycleDefaults(), listOf(1, 2, 3, 3),
        mapOf(anchor.minusDays(1) to 2, anchor.plusDays(1) to 3),
    )

    @Test
    fun cyclePlanRejectsMalformedPlans() {
        assertEquals(plan, cyclePlan(plan.toJson()))
        // Each change breaks exactly one rule of a valid plan, and cyclePlan must fail on every
        // one of them.
        val broken = listOf<JSONObject.() -> Unit>(
            { put("id", (get("id") as String).uppercase()) },
            { put("anchor", "2026-3-1") },
            { put("cycle", JSONArray(listOf(1, 4))) },
            { put("cycle", JSONArray(listOf(1.5))) },
            { put("cycle", JSONArray()) },
            { getJSONArray("types").getJSONObject(0).put("rest", "false") },
            { getJSONArray("types").getJSONObject(1).put("id", 3) },
            { getJSONArray("types").getJSONObject(1).put("label", "рабочая СМЕНА") },
            { getJSONArray("overrides").put(JSONObject().put("date", "2026-03-02").put("type", 1)) },
        )
        broken.forEach { change ->
            assertTrue(runCatching { cyclePlan(plan.toJson().apply(change)) }.isFailure)
        }
    }

    @Test
    fun typeAtFollowsCycleAndOverrides() {
        // Two days before the anchor there is no override and the cycle has not started yet, so
        // the result is null.
        assertNull(plan.typeAt(anchor.minusDays(2)))
        // The day before the anchor gets its type only from the override.
        assertEquals(2, plan.typeAt(anchor.minusDays(1))?.id)
        assertEquals(3, plan.typeAt(anchor.plusDays(1))?.id)
        // Day 10 is cycle position 10 mod 4 = 2, which is type 3; day 12 is position 0, which is
        // type 1.
        assertEquals(3, plan.typeAt(anchor.plusDays(10))?.id)
        assertEquals(1, plan.typeAt(anchor.plusDays(12))?.id)
    }

    @Test
    fun unreadableBookStaysLockedAndUntouched() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The book file is replaced with text that is not valid JSON before DeskBook opens it.
        val file = File(context.filesDir, "desk-book-v1.json").apply { writeText("{broken") }
        val book = DeskBook(context, ::cycleSeed, ::cycleBookValid)
        assertTrue(book.locked)
        assertTrue(book.error.isNotEmpty())
        // A locked book refuses to save and leaves the damaged file byte for byte as it was, and
        // backup still returns those raw bytes.
        assertFalse(book.save(cycleSet(cycleSeed(), plan)))
        assertEquals("{broken", file.readText())
        assertArrayEquals("{broken".toByteArray(), book.backup())
    }

    @Test
    fun icsHasOneEventPerDayWithExclusiveEndEscapesAndFolds() {
        val month = YearMonth.of(2026, 3)
        // Two months from March 2026, including rest days, give 31 + 30 = 61 events.
        val all = String(cycleIcs(plan, month, 2, includeRest = true))
        assertEquals(61, Regex("BEGIN:VEVENT").findAll(all).count())
        // DTEND is the day after DTSTART, and no event starts on 1 May.
        assertTrue(all.contains("DTSTART;VALUE=DATE:20260430\r\nDTEND;VALUE=DATE:20260501\r\n"))
        assertFalse(all.contains("DTSTART;VALUE=DATE:20260501"))
        assertTrue(all.contains("X-WR-CALNAME:Цех\\; смена\\, А"))
        // No line may exceed 75 bytes, and at least one line is folded with CRLF followed by a
        // space.
        assertTrue(all.split("\r\n").all { it.toByteArray().size <= 75 })
        assertTrue(all.contains("\r\n "))
        val work = String(cycleIcs(plan, month, 1, includeRest = false))
        // Fifteen work events are eight days at cycle position 0 plus eight at position 1 among
        // March's 31 days, less 2 March, which the override turns into type 3.
        assertEquals(15, Regex("BEGIN:VEVENT").findAll(work).count())
        assertFalse(work.contains("SUMMARY:Выходной"))
    }

    @Test
    fun pdfHasOnePageForAMonth() {
        // ISO_8859_1 maps each byte to one char, so binary stream data cannot disturb the text
        // checks.
        val pdf = String(cyclePdf(plan, YearMonth.of(2026, 3)), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-"))
        assertTrue(pdf.contains("/Count 1 "))
        assertTrue(pdf.endsWith("%%EOF\n"))
    }
}
