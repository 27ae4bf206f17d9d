/*
 * Plain, non-serializable record of one DocumentAction, with its time and up to six optional
 * string parameters.
 */
package app.model

import java.util.Date

data class StatisticsRecord(
    val id: Long = 0,
    val type: DocumentAction,
    val timestamp: Date,
    val param1: String? = null,
    val param2: String? = null,
    val param3: String? = null,
    val param4: String? = null,
    val param5: String? = null,
    val param6: String? = null
)
