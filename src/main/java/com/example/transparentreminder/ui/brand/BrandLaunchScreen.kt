/*
 * Draws the brand launch screen: a full-size box in the theme background colour centres a column
 * holding the two slogan lines from BrandLaunchRules and a short divider beneath them. All colours
 * come from MaterialTheme, so the screen follows the caller's colour scheme.
 */
package com.example.transparentreminder.ui.brand

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.transparentreminder.R

@Composable
fun BrandLaunchScreen(modifier: Modifier = Modifier) {
    // Declares the bundled serif resource as SemiBold, the same weight the text style requests, so
    // that face is picked for the slogan.
    val serifFontFamily = FontFamily(
        Font(
            resId = R.font.noto_serif_sc,
            weight = FontWeight.SemiBold,
        ),
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "${BrandLaunchRules.SLOGAN_LINE_ONE}\n${BrandLaunchRules.SLOGAN_LINE_TWO}",
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = serifFontFamily,
                    letterSpacing = 1.2.sp,
                    lineHeight = 46.sp,
                ),
            )
            // Fixed 22.dp gap between the slogan and the divider.
            Spacer(modifier = Modifier.height(22.dp))
            // A Spacer sized 34 by 1 dp with a background serves as a thin divider, drawn in the
            // primary colour at 40% opacity.
            Spacer(
                modifier = Modifier
                    .width(34.dp)
                    .height(1.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
                        shape = RoundedCornerShape(1.dp),
                    ),
            )
        }
    }
}
