/*
 * Holds one lambda object, built once through c_2.c, that passes a dialog font size, the
 * delete-all confirmation string and a theme color to q2_2.b. All three values are read through
 * the composer at each invocation.
 */
package app.ui.versions

import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R
import i0.e1_2
import i0.q2_2
import n0.l_2
import n0.n_2
import u0.c_2
import w1.h_2

object ComposableSingletons {
    /**
     * The key -1817355153 is also passed to n_2.X inside invoke, so the two values must stay equal
     * when either is changed.
     */
    val deleteAllConfirmationLambda = c_2.c(
        -1817355153,
        false,
        DeleteAllConfirmationLambda)

    private object DeleteAllConfirmationLambda : Function2<l_2, Int, Unit> {
        override fun invoke(composer: l_2, changed: Int) {
            // Nothing to recompose when the inputs are unchanged and skipping is allowed
            if ((changed and 0x0000000b) == 2 && composer.u()) {
                // For example, changed values of 2 or 6 masked with 0xb give 2 and skip when
                // composer.u() is true, while 3 gives 3 and falls through to drawing.
                composer.E()
                return
            }
            // n_2.X and n_2.W run only when n_2.M() is true, and they stay paired around the
            // q2_2.b call.
            if (n_2.M()) {
                n_2.X(-1817355153, changed, -1, "de.peltetro.lookup.ui.main.library.versions_list.ComposableSingletons\$DocumentVersionsListScreenKt.lambda-1.<anonymous> (DocumentVersionsListScreen.kt:160)")
            }
            q2_2.b(
                fontSize = ComposeDimens.fontSizeResource(R.dimen.text_dialog, composer, 0),
                text = h_2.a(R.string.publication_details_delete_all_confirmation, composer, 0),
                color = e1_2.a.a(composer, e1_2.b).e())
            if (n_2.M()) {
                n_2.W()
            }
        }
    }
}
