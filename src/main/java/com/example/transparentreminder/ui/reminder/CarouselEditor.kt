/*
 * Renders the editing UI for rotating reminder texts. It has a two-way selector between single and
 * carousel display, and an editor listing each item. Items can be edited, copied, deleted,
 * reordered by long-press drag, and added up to CarouselRules.MAX_ITEMS; the editor also sets the
 * rotation interval. The item list and interval belong to the caller: these composables only draw
 * what they are given and report changes through callbacks, text edits by item id and the rest by
 * position. Local state covers only UI details: each row's measured height and drag distance, and
 * the interval picker's menu, custom-mode flag and draft text.
 */
package com.example.transparentreminder.ui.reminder

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.carousel.FocusDisplayMode
import kotlin.math.roundToInt

/**
 * Colours are getters read on every access rather than stored values, so they always follow the
 * MaterialTheme in effect where they are used.
 */
private val carouselInk: Color @Composable get() = MaterialTheme.colorScheme.onSurface

internal val carouselMuted: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val carouselBlue: Color @Composable get() = MaterialTheme.colorScheme.primary

private val carouselLine: Color @Composable get() = MaterialTheme.colorScheme.outlineVariant

/**
 * Segmented switch: the segment equal to mode is highlighted, and tapping either segment,
 * including the selected one, calls onModeChange with that segment's mode.
 */
@Composable
fun DisplayModeSelector(
    mode: FocusDisplayMode,
    onModeChange: (FocusDisplayMode) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only these two modes are offered; weight(1f) gives each segment half of the row.
        listOf(
            FocusDisplayMode.SINGLE to "单条",
            FocusDisplayMode.CAROUSEL to "轮播",
        ).forEach { (itemMode, label) ->
            val selected = mode == itemMode
            // Shadow comes before clip so it is drawn outside the rounded shape instead of being
            // cut off. Padding comes last so the clickable, clipped area includes the vertical
            // padding.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (selected) Modifier.shadow(2.dp, RoundedCornerShape(9.dp), ambientColor = Color.Black.copy(alpha = 0.06f), spotColor = Color.Black.copy(alpha = 0.06f))
                        else Modifier
                    )
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (selected) MaterialTheme.colorScheme.surface else Color.Transparent)
                    .clickable { onModeChange(itemMode) }
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (selected) carouselBlue else carouselMuted,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Stateless list editor. onTextChange receives the item's id and new text; onCopy and onDelete
 * receive the row's current index; onMove receives the from and to indices. actionMessage and
 * validationMessage are shown below the controls.
 */
@Composable
fun CarouselEditor(
    items: List<CarouselItem>,
    intervalSeconds: Int,
    validationMessage: String?,
    actionMessage: String?,
    onTextChange: (String, String) -> Unit,
    onAdd: () -> Unit,
    onCopy: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
    onIntervalChange: (Int) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CarouselEditorHeader(items.size)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                // 条目较多时在列表区域内滚动。
                .heightIn(max = 294.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each row's callbacks capture the index and item of this composition, so after the
            // caller reorders or removes items they are rebuilt with the new positions.
            items.forEachIndexed { index, item ->
                CarouselItemRow(
                    index = index,
                    item = item,
                    lastIndex = items.lastIndex,
                    onTextChange = { onTextChange(item.id, it) },
                    onCopy = { onCopy(index) },
                    onDelete = { onDelete(index) },
                    onMove = onMove,
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Once items.size reaches MAX_ITEMS the add button stops responding, while the header
            // still shows the count against the maximum.
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onAdd, enabled = items.size < CarouselRules.MAX_ITEMS),
                color = Color.Transparent,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Add,
                        contentDescription = null,
                        tint = carouselBlue,
                    )
                    Text(
                        "添加",
                        color = carouselBlue,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Takes up all free width, pushing the interval picker to the right end of the row.
            Spacer(Modifier.weight(1f))

            CarouselIntervalPicker(
                intervalSeconds = intervalSeconds,
                onIntervalChange = onIntervalChange,
            )
        }

        // actionMessage wins whenever it is non-null. For example, actionMessage "" with
        // validationMessage "x" gives message "", which is blank, so no text is shown at all.
        val message = actionMessage ?: validationMessage
        if (!message.isNullOrBlank()) {
            Text(
                message,
                color = carouselMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Title on the left with weight(1f); the "count / max" counter sits at the right edge.
 */
@Composable
private fun CarouselEditorHeader(count: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "轮播内容",
            modifier = Modifier.weight(1f),
            color = carouselInk,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "$count / ${CarouselRules.MAX_ITEMS}",
            color = carouselMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * One editable row. Its drag handle turns vertical drag distance into a whole number of positions
 * and reports them as onMove(index, target).
 */
@Composable
private fun CarouselItemRow(
    index: Int,
    item: CarouselItem,
    lastIndex: Int,
    onTextChange: (String) -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
    onMove: (Int, Int) -> Unit,
) {
    // Measured height in pixels, used as the unit for drag distance. It is 0 until the first
    // layout pass.
    var rowHeight by remember { mutableIntStateOf(0) }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { rowHeight = it.height }
            .border(1.dp, carouselLine, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keyed on index and item.id, so the accumulated distance resets whenever the row
            // moves to another position or shows another item.
            var cumulativeDrag by remember(index, item.id) { mutableFloatStateOf(0f) }
            // pointerInput restarts its gesture loop when index, item.id or lastIndex change, so
            // onDragEnd always computes with current positions and bounds.
            Icon(
                imageVector = Icons.Outlined.DragHandle,
                contentDescription = "长按拖动排序",
                modifier = Modifier
                    .size(28.dp)
                    .pointerInput(index, item.id, lastIndex) {
                        // Dragging starts only after a long press, so a quick swipe still scrolls
                        // the surrounding list, and consume() stops the parent from scrolling
                        // during a drag. Example: rowHeight 180px and 8dp equal to 22px give a
                        // step of 202px. A drag of +450px is 2.23, rounding to 2 steps, so index 1
                        // moves to 3, capped at lastIndex. A drag of -90px rounds to 0, so no move
                        // is reported.
                        detectDragGesturesAfterLongPress(
                            onDragStart = { cumulativeDrag = 0f },
                            onDragEnd = {
                                // 按拖动距离换算成移动的位数：一位是一行的高度加上行间距
                                val steps = (cumulativeDrag / (rowHeight + 8.dp.toPx())).roundToInt()
                                if (steps != 0) onMove(index, (index + steps).coerceIn(0, lastIndex))
                                cumulativeDrag = 0f
                            },
                            onDragCancel = { cumulativeDrag = 0f },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                cumulativeDrag += dragAmount.y
                            },
                        )
                    },
                tint = carouselMuted,
            )

            // Shows the position as 1-based; the fixed 24dp width keeps text fields aligned for
            // one- and two-digit numbers.
            Text(
                text = "${index + 1}",
                modifier = Modifier.width(24.dp),
                color = carouselBlue,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )

            // Grows with its content between MIN_LINES and MAX_LINES, inside 50–132dp of height.
            // Each change goes to onTextChange, and the caller must feed the new text back through
            // item.text for the field to update.
            BasicTextField(
                value = item.text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 50.dp, max = 132.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = carouselInk),
                maxLines = CarouselEditorPresentationRules.MAX_LINES,
                minLines = CarouselEditorPresentationRules.MIN_LINES,
                cursorBrush = SolidColor(carouselBlue),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // Placeholder drawn under the editable text only while the text is empty;
                        // it repeats the row's 1-based number.
                        if (item.text.isEmpty()) {
                            Text(
                                "提醒 ${index + 1}",
                                color = carouselMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // inner() draws the actual editable text and cursor, so it must be called
                        // for the field to be visible and take input.
                        inner()
                    }
                },
            )

            // Copy and delete get their index from closures built in CarouselEditor; content
            // descriptions include the 1-based number so screen readers can tell the rows apart.
            IconButton(onClick = onCopy, modifier = Modifier.size(32.dp)) {
                Icon(
                    imageVector = Icons.Outlined.ContentCopy,
                    contentDescription = "复制第 ${index + 1} 条",
                    tint = carouselMuted,
                )
            }
            IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                Icon(
                    imageVector = Icons.Outlined.Delete,
                    contentDescription = "删除第 ${index + 1} 条",
                    tint = carouselMuted,
                )
            }
        }
    }
}

/**
 * Interval picker with fixed presets plus a custom numeric field. It reports each chosen or typed
 * value through onIntervalChange.
 */
@Composable
private fun CarouselIntervalPicker(
    intervalSeconds: Int,
    onIntervalChange: (Int) -> Unit,
) {
    // expanded uses plain remember, so an open menu closes after recreation, while customMode and
    // customText use rememberSaveable and survive it.
    var expanded by remember { mutableStateOf(false) }
    val presets = listOf(5 to "5 秒", 10 to "10 秒", 15 to "15 秒", 30 to "30 秒", 60 to "1 分钟")
    // Initial value only, with no keys: an interval of 45 starts in custom mode, 30 does not.
    // After that only the menu changes the flag.
    var customMode by rememberSaveable { mutableStateOf(intervalSeconds !in listOf(5, 10, 15, 30, 60)) }
    // Keyed on intervalSeconds, so the draft resets whenever the caller's interval changes. Typing
    // "007" reports 7; once the caller applies it, the draft becomes "7". Clearing the field
    // reports nothing, so the interval stays the same and the empty draft remains.
    var customText by rememberSaveable(intervalSeconds) { mutableStateOf(intervalSeconds.toString()) }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(
            "间隔",
            color = carouselMuted,
            style = MaterialTheme.typography.bodySmall,
        )

        Spacer(Modifier.width(6.dp))

        Box(contentAlignment = Alignment.TopStart) {
            Text(
                text = when {
                    // In custom mode the label is always the custom word. Otherwise it shows the
                    // matching preset label, or "N 秒" for a value outside the presets.
                    customMode -> "自定义"
                    else -> presets.firstOrNull { it.first == intervalSeconds }?.second ?: "$intervalSeconds 秒"
                },
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, carouselLine, RoundedCornerShape(8.dp))
                    .clickable { expanded = true }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                color = carouselBlue,
                style = MaterialTheme.typography.bodySmall,
            )

            // Anchored to this Box, so the menu opens next to the label that was tapped.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Picking a preset leaves custom mode, syncs the draft so a later switch to custom
                // starts from this value, and reports the seconds.
                presets.forEach { (seconds, label) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            customMode = false
                            customText = seconds.toString()
                            onIntervalChange(seconds)
                            expanded = false
                        },
                    )
                }
                // Only turns on custom mode; the interval stays the same until a number is typed.
                DropdownMenuItem(
                    text = { Text("自定义") },
                    onClick = {
                        customMode = true
                        expanded = false
                    },
                )
            }
        }

        // The text field and its unit are composed only while customMode is true.
        if (customMode) {
            Spacer(Modifier.width(6.dp))
            // Non-digits are dropped and at most three digits are kept: pasting "1a2b3" leaves
            // "123". Any value from 0 to 999 is passed on as typed.
            BasicTextField(
                value = customText,
                onValueChange = { value ->
                    val filtered = value.filter { it.isDigit() }.take(3)
                    customText = filtered
                    filtered.toIntOrNull()?.let(onIntervalChange)
                },
                modifier = Modifier
                    .width(58.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, carouselLine, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 7.dp),
                textStyle = MaterialTheme.typography.bodySmall.copy(color = carouselInk),
                cursorBrush = SolidColor(carouselBlue),
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                ),
            )
            Spacer(Modifier.width(3.dp))
            Text(
                "秒",
                color = carouselMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
