package components

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * One entry of a [CustomDropdownMenu]: its text, and what a tap does.
 */
@Composable
fun DropdownItem(text: String, onClick: () -> Unit) {
    DropdownMenuItem(onClick = onClick) { Text(text) }
}
