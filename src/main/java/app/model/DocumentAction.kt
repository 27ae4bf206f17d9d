/*
 * Lists ways to open a document version, a page, their trial variants, or a URL.
 */
package app.model

enum class DocumentAction {
    OPEN_DOCUMENT_VERSION,
    OPEN_TRIAL_DOCUMENT_VERSION,
    OPEN_PAGE,
    OPEN_TRIAL_PAGE,
    OPEN_URL;

}
