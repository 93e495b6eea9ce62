package store.tastyplay.shiftcycle

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import org.json.JSONArray
import org.json.JSONObject

/**
 * One rotation: a cycle of shift-type ids anchored to a date, plus per-date
 * overrides that win over the cycle.
 */
data class CyclePlan(
    val id: String,
    val title: String,
    val anchor: LocalDate,
    val types: List<ShiftType>,
    val cycle: List<Int>,
    val overrides: Map<LocalDate, Int>,
) {
    /**
     * An override wins even before the anchor. Otherwise a date before the anchor gives null, and
     * so does an id with no matching type.
     */
    fun typeAt(date: LocalDate): ShiftType? {
        val id = overrides[date] ?: run {
            val n = ChronoUnit.DAYS.between(anchor, date)
            if (n < 0) return null
            // Worked example: 10 days after the anchor with a cycle of 4 gives index 2.
            cycle[(n % cycle.size).toInt()]
        }
        return types.firstOrNull { it.id == id }
    }

    fun toJson(): JSONObject {
        val o = JSONObject()
            .put("id", id).put("title", title).put("anchor", anchor.toString())
        val arr = JSONArray()
        types.forEach { arr.put(JSONObject().put("id", it.id).put("label", it.label).put("rest", it.rest)) }
        o.put("types", arr)
        o.put("cycle", JSONArray(cycle))
        val ov = JSONArray()
        // Sorted by date so the same overrides always serialize in the same order.
        overrides.toSortedMap().forEach { (date, id) ->
            ov.put(JSONObject().put("date", date.toString()).put("type", id))
        }
        o.put("overrides", ov)
        return o
    }
}
