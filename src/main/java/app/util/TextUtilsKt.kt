/*
 * Helpers for PDF words: the narrowest box width, joining words into text with punctuation-aware
 * spaces, and picking the words of one page that an annotation covers.
 */
package app.util

import app.model.PdfWord
import app.model.PlacedAnnotation

fun List<PdfWord>.minWordWidth(): Float {
    // With no words or no boxes the result stays Float.MAX_VALUE.
    var minWidth = Float.MAX_VALUE
    for (word in this) {
        for (box in word.boxes) {
            minWidth = minOf(minWidth, box.maxX - box.minX)
        }
    }
    return minWidth
}

fun List<PdfWord>.joinWords(): String {
    val builder = StringBuilder()
    var previousTakesSpace = false
    for (word in this) {
        if (word.text.isNotEmpty()) {
            // Example: "(", "see", "3", ")", "," joins as "(see 3),". Empty words are skipped and
            // leave the flag unchanged.
            if (!previousTakesSpace || closingPunctuation.contains(word.text.first())) {
                builder.append(word.text)
            } else {
                builder.append(' ').append(word.text)
            }
            previousTakesSpace = !openingPunctuation.contains(word.text.last())
        }
    }
    return builder.toString()
}

fun PlacedAnnotation.filterPageWords(page: Int, pageWords: List<PdfWord>): List<PdfWord> {
    val place = this.place
    val words = when {
        // Word indices are inclusive on both ends; pages outside startPage..endPage give an empty
        // list.
        place.startPage == page && page == place.endPage -> pageWords.subList(place.startWordIndex, place.endWordIndex + 1)
        place.startPage == page && page < place.endPage -> pageWords.subList(place.startWordIndex, pageWords.size)
        place.startPage < page && page == place.endPage -> pageWords.subList(0, place.endWordIndex + 1)
        place.startPage < page && page < place.endPage -> pageWords
        else -> listOf()
    }
    return words
}

private val openingPunctuation = charArrayOf('(', '<', '[', '{', '‘', '«', '/', '$', '€', '#', '№', '„')

private val closingPunctuation = charArrayOf(',', '.', '!', '?', ';', ')', '>', ']', '}', '’', '”', '»', ':', '/', '…', '%', '“')
