package reader

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The actions a contents tab offers in the bottom bar's menu, and what choosing one does.
 */
interface TabActionsMenuData {

    /** One entry of the menu: its icon and label. */
    interface Action {
        @get:DrawableRes
        val icon: Int

        @get:StringRes
        val label: Int
    }

    fun actions(): List<Action>

    fun select(action: Action)
}
