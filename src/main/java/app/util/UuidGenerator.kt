/*
 * Returns a new random UUID as its 36-character hyphenated string.
 */
package app.util

import java.util.UUID

object UuidGenerator {

    fun generate(): String = UUID.randomUUID().toString()
}
