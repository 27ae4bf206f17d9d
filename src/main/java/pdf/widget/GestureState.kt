/*
 * Five gesture states: none, touch, move, and drag left or right.
 */
package pdf.widget

private enum class GestureState { NONE, TOUCH, MOVE, DRAG_LEFT, DRAG_RIGHT }
