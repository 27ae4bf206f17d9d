/*
 * Shows a focusable popup with a title and an integer slider, then reports each slider change back
 * as a value in the caller's range. Values go through computeSliderValue both ways, so a
 * descending range still appears on the slider as an ascending one. The popup measures its own
 * height and uses it to shift itself.
 */
package app.bradefen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import de.peltetro.lookup.ui.util.fontSizeResource
import de.peltetro.physician.R
import slider.AppSlider

@Composable
fun showBradeFen(
	title: String,
	onDismissRequest: () -> Unit,
	value: Int, rangeStart: Int, rangeEnd: Int,
	onValueChange: (Int) -> Unit,
) {
	// Vertical offset of the popup in pixels. It starts at 0, so the first frame is drawn at the
	// anchor; onSizeChanged then sets it to minus the measured height, which triggers a
	// recomposition.
	var sliderValue by remember {
		mutableStateOf(0)
	}
	// Focusable lets the popup receive input, and onDismissRequest is passed straight through, so
	// the caller decides when it closes.
	Popup(
		alignment = Alignment.TopCenter,
		offset = IntOffset(0, sliderValue),
		onDismissRequest = onDismissRequest,
		properties = PopupProperties(focusable = true)
	) {
		Column(
			modifier = Modifier
				.width(dimensionResource(id = R.dimen.ga_popup_width))
				.background(
					color = colorResource(id = R.color.reader_selection_popup_background),
					shape = RoundedCornerShape(3.dp),
				)
				// Moves the popup upwards by its measured height
				.onSizeChanged { size ->
					sliderValue = -size.height
				}
				.padding(dimensionResource(id = R.dimen.space_x1)),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			Text(
				text = title, fontSize = fontSizeResource(R.dimen.text_label_small),
				color = colorResource(
					id = R.color.reader_selection_popup_on_background
				)
			)
			// With a descending range, for example rangeStart 10 and rangeEnd 2, the slider runs
			// over 2..10 and value 4 shows as 10-4+2 = 8. The mapping is its own inverse, so a
			// slider value of 8 is reported back as 4.
			AppSlider(
				modifier = Modifier,
				colors = SliderDefaults.colors(
					thumbColor = colorResource(id = R.color.slider_popup_thumb),
					activeTrackColor = colorResource(id = R.color.slider_popup_track_active),
					inactiveTrackColor = colorResource(id = R.color.slider_popup_track_inactive),
					activeTickColor = Color.Transparent,
					inactiveTickColor = Color.Transparent
				),
				valueRange = computeSliderValue(rangeStart, rangeEnd, rangeStart)..computeSliderValue(
					rangeStart,
					rangeEnd,
					rangeEnd
				),
				value = computeSliderValue(rangeStart, rangeEnd, value),
				onValueChange = {
					onValueChange(
						computeSliderValue(
							rangeStart, rangeEnd, it
						)
					)
				},
			)
			// Leaves a fixed 5dp gap below the slider, on top of the Column's padding.
			Spacer(modifier = Modifier.height(5.dp))
		}
	}
}

// Mirrors the value inside the range when the range is given in descending order
private fun computeSliderValue(rangeStart: Int, rangeEnd: Int, value: Int) =
	if (rangeStart > rangeEnd) (rangeStart - value + rangeEnd) else value
