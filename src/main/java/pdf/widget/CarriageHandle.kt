package pdf.widget

/**
 * The two ends of a text selection a finger can drag; the order matters, since a drag across the
 * other end flips to the next constant.
 */
enum class CarriageHandle {
    LEFT,
    RIGHT
}
