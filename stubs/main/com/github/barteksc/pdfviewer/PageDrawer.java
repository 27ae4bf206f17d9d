// Stand-in for the maker's private fork of the barteksc PDF viewer (com.github.barteksc.pdfviewer),
// whose pdfium native rendering cannot load on this JVM. Java, like the fork, because callers pass
// the canvas on both as nullable and as not null.
package com.github.barteksc.pdfviewer;

import android.graphics.Canvas;

/**
 * Draws over the pages of a {@link PDFView} after they are drawn, in the view's coordinates
 * (set with {@link PDFView#setCustomDrawer}).
 */
public interface PageDrawer {
    void draw(Canvas canvas);
}
