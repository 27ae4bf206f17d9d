/*
 * The three panel tabs that the tab callbacks pass to their listener.
 */
package pdf.widget

internal enum class PanelTab { MAIN, COLORS, ATTACHMENTS }
