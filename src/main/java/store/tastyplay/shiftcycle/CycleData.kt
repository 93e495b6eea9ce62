/*
 * Reads, validates and rewrites a JSON store of shift-cycle plans, and exports one plan as an
 * iCalendar feed or a one-month A4 PDF calendar. Every read goes through cyclePlan, which checks
 * each field and builds a CyclePlan, and cycleBookValid applies it to all plans after checking the
 * root's schema and package. cycleSet and cycleRemove rebuild the plans array from parsed plans on
 * a copy of the root, so the caller's object is never modified. Both exports resolve each date
 * through plan.typeAt and skip or mark days where it returns null.
 */
package store.tastyplay.shiftcycle

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * ARGB colours indexed by type id minus one in cyclePdf; cyclePlan caps a plan at 8 types with ids
 * 1..n, so every id has an entry.
 */
val cyclePalette = listOf(
    0xFF2D8073,
    0xFF5769A5,
    0xFF997030,
    0xFF8E567C,
    0xFF526F44,
    0xFF416C91,
    0xFF99614D,
    0xFF706C85,
)

/**
 * The regex fixes the shape, then LocalDate.parse still rejects impossible dates such as
 * 2023-02-30 with a DateTimeParseException.
 */
fun cycleDate(text: String): LocalDate {
    require(Regex("\\d{4}-\\d{2}-\\d{2}").matches(text)) {
        "Дата нужна в формате ГГГГ-ММ-ДД"
    }
    return LocalDate.parse(text).also {
        require(it.year in 1900..2100) { "Поддерживаются даты 1900–2100" }
    }
}

/**
 * Accepts only JSON numbers whose text is an integer in Int range: 3 passes, while 3.0, "3" and
 * 3000000000 throw IllegalStateException.
 */
private fun Any?.cycleInt(): Int {
    val number = this as? Number
    return number?.toString()?.toIntOrNull() ?: error("Нужен целый номер типа")
}

/**
 * Length is checked before trimming, so surrounding spaces count toward the limit; control
 * characters are rejected anywhere in the value.
 */
private fun cycleLabel(value: String, maximum: Int): String {
    require(value.isNotBlank() && value.length <= maximum) { "Проверьте название" }
    require(value.none(Char::isISOControl)) { "Проверьте название" }
    return value.trim()
}

/**
 * Throws JSONException for missing or mistyped keys and IllegalArgumentException,
 * IllegalStateException or DateTimeParseException for values outside the rules.
 */
@Throws(JSONException::class)
fun cyclePlan(json: JSONObject): CyclePlan {
    val id = json.getString("id")
    // The round trip accepts only the canonical lowercase UUID form; uppercase or malformed ids
    // fail.
    require(UUID.fromString(id).toString() == id)
    val title = cycleLabel(json.getString("title"), 80)
    val anchor = cycleDate(json.getString("anchor"))
    val typeArray = json.getJSONArray("types")
    // Three to eight types, which matches the eight palette entries.
    require(typeArray.length() in 3..8)
    val types = (0 until typeArray.length()).map { index ->
        val item = typeArray.getJSONObject(index)
        val identifier = item.get("id").cycleInt()
        // Ids must run 1, 2, 3 in array order, so type id n is always at index n - 1.
        require(identifier == index + 1)
        // Requires a real boolean, since getBoolean alone would also accept the string "true".
        require(item.get("rest") is Boolean)
        ShiftType(
            id = identifier,
            label = cycleLabel(item.getString("label"), 40),
            rest = item.getBoolean("rest"),
        )
    }
    // Compares trimmed labels case-insensitively, so "Выходной" and "выходной" cannot coexist.
    require(types.map { it.label.lowercase() }.toSet().size == types.size) {
        "Названия типов должны различаться"
    }
    val cycleArray = json.getJSONArray("cycle")
    require(cycleArray.length() in 1..84)
    val cycle = (0 until cycleArray.length()).map { index ->
        cycleArray.get(index).cycleInt().also {
            require(it in 1..types.size)
        }
    }
    val overridesArray = json.getJSONArray("overrides")
    require(overridesArray.length() <= 1500)
    // Insertion order follows the array; a repeated date throws instead of overwriting the earlier
    // entry.
    val overrides = LinkedHashMap<LocalDate, Int>().apply {
        for (index in 0 until overridesArray.length()) {
            val item = overridesArray.getJSONObject(index)
            val date = cycleDate(item.getString("date"))
            val typeId = item.get("type").cycleInt()
            require(typeId in 1..types.size)
            require(!containsKey(date))
            put(date, typeId)
        }
    }
    return CyclePlan(id, title, anchor, types, cycle, overrides)
}

/**
 * Smallest root that passes cycleBookValid: schema 1, the package name and no plans.
 */
fun cycleSeed(): JSONObject = JSONObject()
    .put("schema", 1)
    .put("package", "store.tastyplay.shiftcycle")
    .put("plans", JSONArray())

/**
 * Returns nothing and throws on the first rule broken, including any invalid plan.
 */
fun cycleBookValid(root: JSONObject) {
    require(root.get("schema") is Number && root.get("schema").cycleInt() == 1)
    require(root.getString("package") == "store.tastyplay.shiftcycle")
    val plans = root.getJSONArray("plans")
    require(plans.length() <= 20)
    val identifiers = hashSetOf<String>()
    for (index in 0 until plans.length()) {
        // add returns false for an id already seen, so duplicate plan ids fail.
        require(identifiers.add(cyclePlan(plans.getJSONObject(index)).id))
    }
}

/**
 * Each entry is re-parsed, so one malformed plan makes the whole call throw.
 */
fun cyclePlans(root: JSONObject): List<CyclePlan> {
    val array = root.getJSONArray("plans")
    return (0 until array.length()).map { cyclePlan(array.getJSONObject(it)) }
}

/**
 * An existing id is replaced at its position; a new id is appended only while fewer than 20 plans
 * exist.
 */
fun cycleSet(root: JSONObject, plan: CyclePlan): JSONObject {
    val existing = cyclePlans(root)
    val updated = if (existing.any { it.id == plan.id }) {
        existing.map { if (it.id == plan.id) plan else it }
    } else {
        require(existing.size < 20)
        existing + plan
    }
    // The toString round trip copies the root so other keys survive; the result is revalidated, so
    // toJson output must parse back through cyclePlan.
    return JSONObject(root.toString()).put(
        "plans",
        JSONArray().also { array -> updated.forEach { array.put(it.toJson()) } },
    ).also(::cycleBookValid)
}

/**
 * An unknown id leaves the plans unchanged but still returns a fresh copy; the result is not
 * revalidated.
 */
fun cycleRemove(root: JSONObject, id: String): JSONObject =
    JSONObject(root.toString()).put(
        "plans",
        JSONArray().also { array ->
            cyclePlans(root).filterNot { it.id == id }.forEach { array.put(it.toJson()) }
        },
    )

fun cycleDefaults(): List<ShiftType> = listOf(
    ShiftType(1, "Рабочая смена", rest = false),
    ShiftType(2, "Ночная смена", rest = false),
    ShiftType(3, "Выходной", rest = true),
)

/**
 * "LLLL" gives the standalone Russian month name followed by the year.
 */
fun cycleMonthTitle(month: YearMonth): String =
    month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale("ru")))

/**
 * Counts, per type, the days of the month that typeAt maps to it; days with no type count toward
 * none.
 */
fun cycleMonthSummary(plan: CyclePlan, month: YearMonth): String = plan.types.joinToString(" · ") { type ->
    "${type.label}: ${(1..month.lengthOfMonth()).count { day -> plan.typeAt(month.atDay(day))?.id == type.id }}"
}

/**
 * Backslashes are escaped first so that the backslashes added for commas, semicolons and newlines
 * are not doubled; carriage returns are dropped.
 */
private fun icsText(value: String): String = value
    .replace("\\", "\\\\")
    .replace("\r", "")
    .replace("\n", "\\n")
    .replace(",", "\\,")
    .replace(";", "\\;")

// Folds a content line so that no physical line exceeds 75 UTF-8 octets.
private fun icsFold(line: String): String {
    val output = StringBuilder()
    var size = 0
    // Walking code points keeps a surrogate pair in one piece when a fold falls next to it.
    line.codePoints().forEach { codePoint ->
        val text = String(Character.toChars(codePoint))
        val bytes = text.toByteArray().size
        if (size + bytes > 75) {
            output.append("\r\n ")
            // A continuation line starts with a space, which counts as its first octet.
            size = 1
        }
        output.append(text)
        size += bytes
    }
    return output.toString()
}

fun cycleIcs(plan: CyclePlan, first: YearMonth, months: Int, includeRest: Boolean): ByteArray {
    require(months in 1..12)
    require(first.year in 1900..2100)
    // end is exclusive: first 2024-11 with months 3 gives 2025-02-01, covering November to
    // January.
    val end = first.plusMonths(months.toLong()).atDay(1)
    // Example: first 2100-06 with 12 months ends on 2101-05-31, so it is rejected.
    require(end.minusDays(1).year <= 2100)
    // One UTC timestamp is shared by every event in the export.
    val stamp = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")
        .withZone(ZoneOffset.UTC)
        .format(Instant.now())
    val dateFormat = DateTimeFormatter.BASIC_ISO_DATE
    val lines = mutableListOf(
        "BEGIN:VCALENDAR",
        "VERSION:2.0",
        "PRODID:-//Examplesoft//ShiftCycle 1.0//RU",
        "CALSCALE:GREGORIAN",
        "METHOD:PUBLISH",
        "X-WR-CALNAME:${icsText(plan.title)}",
    )
    var day = first.atDay(1)
    while (day < end) {
        val type = plan.typeAt(day)
        // Days with no type are skipped, and rest types are emitted only when includeRest is true.
        if (type != null && (includeRest || !type.rest)) {
            lines += listOf(
                "BEGIN:VEVENT",
                "UID:${plan.id}-$day@examplesoft.example",
                "DTSTAMP:$stamp",
                "DTSTART;VALUE=DATE:${day.format(dateFormat)}",
                "DTEND;VALUE=DATE:${day.plusDays(1).format(dateFormat)}",
                "SUMMARY:${icsText(type.label)}",
                "DESCRIPTION:${icsText(plan.title + if (day in plan.overrides) " · ручное исключение" else " · по циклу")}",
                "TRANSP:TRANSPARENT",
                "END:VEVENT",
            )
        }
        day = day.plusDays(1)
    }
    lines += "END:VCALENDAR"
    // Each line is folded separately, joined with CRLF and ended with a final CRLF.
    return (lines.joinToString("\r\n") { icsFold(it) } + "\r\n").toByteArray()
}

@Throws(IOException::class)
fun cyclePdf(plan: CyclePlan, month: YearMonth): ByteArray {
    val document = PdfDocument()
    try {
        // A4 size in PDF points.
        val pageWidth = 595
        val pageHeight = 842
        var pageNumber = 1
        val pageTop = 56f
        val pageBottom = 773f
        var page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
        var canvas = page.canvas
        val ink = Color.rgb(29, 59, 67)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ink
            textSize = 11f
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }
        // Draws wrapped text, starting a new page when the bottom margin is reached; returns the next baseline.
        fun text(value: String, x: Float, y: Float, width: Float, style: Paint): Float {
            var offset = 0
            var line = y
            while (offset < value.length) {
                // Before breaking, the footer with the old page number goes on the finished page
                // and a continuation header on the new one.
                if (line > pageBottom) {
                    canvas.drawText(
                        "График по циклу · $pageNumber",
                        40f,
                        810f,
                        Paint(style).apply { textSize = 9f },
                    )
                    document.finishPage(page)
                    pageNumber++
                    page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
                    canvas = page.canvas
                    canvas.drawText(
                        "${cycleMonthTitle(month)} · продолжение",
                        40f,
                        30f,
                        Paint(style).apply { textSize = 11f },
                    )
                    line = pageTop + 1f
                }
                // At least one character is taken so the loop always advances, even when the width
                // fits nothing.
                var fit = style.breakText(value.substring(offset), true, width, null).coerceAtLeast(1)
                // Backs off one character rather than end a line on the high half of a surrogate
                // pair.
                if (offset + fit < value.length && fit > 1 && value[offset + fit - 1].isHighSurrogate()) fit--
                val place = value.substring(offset).take(fit)
                val split = place.lastIndexOf(' ')
                // Breaks at the last space only if it lies past half of the fit: fit 40 with a
                // space at 25 takes 25, with a space at 10 takes all 40.
                val take = if (offset + fit < value.length && split > fit / 2) split else fit
                canvas.drawText(value.substring(offset, offset + take), x, line, style)
                offset += take
                // Skips the spaces at the break so the next line does not start with them.
                while (offset < value.length && value[offset].isWhitespace()) offset++
                line += style.textSize + 4f
            }
            return line
        }
        canvas.drawText("График по циклу · смены", 40f, 27f, paint)
        text(plan.title, 40f, 55f, 515f, Paint(paint).apply { textSize = 16f; typeface = Typeface.create("sans-serif", Typeface.BOLD) })
        canvas.drawText(cycleMonthTitle(month), 40f, 105f, Paint(paint).apply { textSize = 16f; typeface = Typeface.create("sans-serif", Typeface.BOLD) })
        val days = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")
        val column = 515f / 7f
        days.forEachIndexed { index, day -> canvas.drawText(day, 44f + column * index, 125f, paint) }
        val cell = 48f
        val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = .6f; color = Color.LTGRAY }
        // Monday-based offset: a month starting on Wednesday gives 2, so day 1 lands in cell 2.
        val first = month.atDay(1).dayOfWeek.value - 1
        // 42 cells form six weeks, the grid ends at 132 + 6 × 48 = 420, above the legend at 446.
        for (index in 0 until 42) {
            val left = 40f + index % 7 * column
            val top = 132f + index / 7 * cell
            canvas.drawRect(left, top, left + column, top + cell, grid)
            val day = index - first + 1
            if (day in 1..month.lengthOfMonth()) {
                val date = month.atDay(day)
                val type = plan.typeAt(date)
                // Colour is reset here because the previous cell left the shared paint in a type
                // colour.
                canvas.drawText(day.toString(), left + 6, top + 16, paint.apply { color = ink; textSize = 11f })
                canvas.drawText(
                    type?.let { "#${it.id}" + if (date in plan.overrides) " *" else "" } ?: "—",
                    left + 6,
                    top + 35,
                    paint.apply { color = type?.let { cyclePalette[it.id - 1].toInt() } ?: Color.GRAY },
                )
            }
        }
        // The loop leaves the last type colour on paint, so ink and size are restored for the
        // legend.
        paint.color = ink
        paint.textSize = 11f
        var y = text(
            "Номера типов: * — ручное исключение; — до начала цикла",
            40f,
            446f,
            515f,
            paint,
        ) + 6f
        // Each text call returns the next free baseline, which feeds the following line.
        plan.types.forEach { y = text("#${it.id} · ${it.label}${if (it.rest) " (отдых)" else ""}", 40f, y, 515f, paint) + 3f }
        y += 8f
        text(
            "Начало цикла: ${plan.anchor}. Цикл: " + plan.cycle.joinToString(" "),
            40f,
            y,
            515f,
            paint,
        ).let { bottom -> text(cycleMonthSummary(plan, month), 40f, bottom + 6f, 515f, paint) }
        paint.textSize = 9f
        canvas.drawText("План по вашим данным; праздники, часы и зарплата не рассчитываются.", 40f, 803f, paint)
        document.finishPage(page)
        // writeTo runs before the finally block closes the document.
        return ByteArrayOutputStream().also(document::writeTo).toByteArray()
    } finally {
        document.close()
    }
}
