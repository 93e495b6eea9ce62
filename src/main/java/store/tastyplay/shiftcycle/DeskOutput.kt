package store.tastyplay.shiftcycle

/**
 * afterSaved defaults to doing nothing. Data-class equality compares bytes by reference.
 */
data class DeskOutput(
    val name: String,
    val mime: String,
    val bytes: ByteArray,
    val afterSaved: () -> Unit = {},
)
