package app.search.widget

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A result's fragment is cut at its hit marks into plain text (even) and hits (odd), with the mark
 * a fragment cut inside a hit lacks put back first.
 */
class SplitHitsTest {

    @Test
    fun hitsAreTheOddSegmentsAlsoWhenTheFragmentCutsAHit() {
        assertEquals(listOf("im ", "Homeoffice", " zu ", "Homeoffice", ""), splitHits("im ►Homeoffice◄ zu ►Homeoffice◄"))
        assertEquals(listOf("no hit"), splitHits("no hit"))
        // Starts inside a hit, and ends inside another.
        assertEquals(listOf("", "office", " und ", "Home", ""), splitHits("office◄ und ►Home"))
    }
}
