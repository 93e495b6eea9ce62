/*
 * Value type pairing an id and label with a rest flag; equality and hashing use all three fields.
 */
package store.tastyplay.shiftcycle

data class ShiftType(val id: Int, val label: String, val rest: Boolean)
