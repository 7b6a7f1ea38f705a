package com.example.transparentreminder.ui.reminder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.transparentreminder.overlay.OverlayFontFamily
import com.example.transparentreminder.overlay.OverlayStyleSettings

/**
 * The single-text editor; its text is drawn in the live overlay style, so it previews the overlay.
 */
@Composable
fun LiveTextEditorCard(
    value: String,
    liveStyle: OverlayStyleSettings,
    onValueChange: (String) -> Unit,
) {
    val context = LocalContext.current
    val fontFamily = remember(liveStyle.fontFamilyId, liveStyle.fontWeight, liveStyle.italic) {
        FontFamily(OverlayFontFamily.fromId(liveStyle.fontFamilyId).toTypeface(context, liveStyle.fontWeight, liveStyle.italic))
    }
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(HomeVisualTokens.EDITOR_HEIGHT_DP.dp)
            .clip(RoundedCornerShape(HomeVisualTokens.EDITOR_CORNER_DP.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(18.dp),
        textStyle = TextStyle(
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = liveStyle.alphaPercent / 100f),
            fontSize = liveStyle.fontSizeSp.sp,
            fontWeight = FontWeight(liveStyle.fontWeight),
            fontStyle = if (liveStyle.italic) FontStyle.Italic else FontStyle.Normal,
            fontFamily = fontFamily,
        ),
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { inner ->
            Box {
                if (value.isEmpty()) {
                    Text("输入要留在眼前的一句话", color = carouselMuted, style = MaterialTheme.typography.bodyLarge)
                }
                inner()
            }
        },
    )
}
