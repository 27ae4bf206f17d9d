/*
 * Text-annotation editing state together with the keyboard visibility flag.
 */
package app.pdf.annotation

import app.model.Annotation2.TextAnnotation

data class GATextState(
    val gaText: TextAnnotation? = null,
    val isShowKeyboard: Boolean = false
) {
    /**
     * False for a missing annotation, null text or whitespace-only text.
     */
    val textNotEmpty: Boolean = gaText?.text?.let { !it.isBlank() } == true
}
