/*
 * Collection helpers: a test for any shared element, and a sort of social networks by the order of
 * codes in a string-array resource.
 */
package de.peltetro.lookup.ui.util

import de.peltetro.lookup.LookUpApplication
import de.peltetro.physician.R
import app.model.SocialNetwork

/**
 * True if at least one element is also in other; false when either is empty.
 */
fun <T> Iterable<T>.containsAny(other: Iterable<T>) = any { other.contains(it) }

fun sortByLoginProvider(networks: List<SocialNetwork>): List<SocialNetwork> {
    val sortOrderList: Array<String> = LookUpApplication.instance().resources
        .getStringArray(R.array.login_provider_sort)

    // A code missing from the array gets Int.MAX_VALUE, so that network sorts after every listed
    // one.
    val compareBySortOrder: (p1: SocialNetwork, p2: SocialNetwork) -> Int = { p1, p2 ->
        val p1Name = p1.name.code
        val p2Name = p2.name.code
        val p1Index = sortOrderList.indexOf(p1Name).takeIf { it >= 0 } ?: Int.MAX_VALUE
        val p2Index = sortOrderList.indexOf(p2Name).takeIf { it >= 0 } ?: Int.MAX_VALUE
        p1Index.compareTo(p2Index)
    }

    // sortedWith is stable, so unlisted networks keep their input order; e.g. array [b, a] turns
    // a, c, b into b, a, c.
    return networks.sortedWith(Comparator(compareBySortOrder))
}
