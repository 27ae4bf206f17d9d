package state

/**
 * The operators of the smart search that the operator row offers: [text] is inserted at the
 * cursor, or, for a wrapping operator, [before] and [after] are put around the selection (or
 * the whole query). An operator that [requiresText] is ignored while there is nothing to apply
 * it to.
 */
enum class TextOperation(
    val label: String,
    val text: String = "",
    val before: String = "",
    val after: String = "",
    val isWrapping: Boolean = false,
    val requiresText: Boolean = false,
) {
    AND(label = "AND", text = " AND ", requiresText = true),
    OR(label = "OR", text = " OR ", requiresText = true),
    NOT(label = "NOT", text = " NOT "),
    PHRASE(label = "\" \"", before = "\"", after = "\"", isWrapping = true, requiresText = true),
    GROUP(label = "( )", before = "(", after = ")", isWrapping = true, requiresText = true),
    WILDCARD(label = "*", text = "*", requiresText = true),
}
