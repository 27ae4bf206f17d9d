package pdf.widget

/**
 * What a touch on a selected drawing works: nothing, a move, one of the eight scale handles
 * (left/middle/right by top/middle/bottom) or a two-finger pinch.
 */
enum class DragHandle {
    NONE, MOVE, SCALE_LT, SCALE_MT, SCALE_RT, SCALE_LM, SCALE_RM, SCALE_LB, SCALE_MB, SCALE_RB, SCALE_GESTURE
}
