package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.miterix.mvi.main.HomeMenuUiModel
import com.miterix.selfopencard.R
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

@Composable
private fun RightMenuPlaceholder(
    modifier: Modifier = Modifier, menuList: List<HomeMenuUiModel>,
    onMenuClick: (HomeMenuUiModel) -> Unit
) {
    // Scrolls vertically once the rows outgrow the available height.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With fixed 197-wide items, maxItemsInEachRow = 2 always gives two columns.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp()),
            verticalArrangement = Arrangement.spacedBy(17.dp()),
            maxItemsInEachRow = 2
        ) {
            menuList.forEach { menu ->
                key(menu.type) {
                    MainMenuItem(
                        label = menu.label,
                        labelEn = menu.labelEn,
                        iconResId = menu.iconResId,
                        onClick = { onMenuClick(menu) }
                    )
                }
            }
        }
    }
}

@Composable
private fun MainMenuItem(
    label: String,
    labelEn: String,
    iconResId: Int,
    onClick: () -> Unit
) {
    // Labels may carry a literal backslash-n (two characters) rather than a real line break, so it
    // is turned into a newline here; "A\\nB" renders as two lines. It is recomputed only when
    // label changes.
    val formattedLabel = remember(label) {
        label.replace("\\n", "\n")
    }
    val formattedLabelEn = remember(labelEn) {
        labelEn.replace("\\n", "\n")
    }
    // The clip comes before background and clickable, so both the white fill and the click ripple
    // follow the rounded corners.
    Column(
        modifier = Modifier
            .width(197.dp())
            .height(181.dp())
            .clip(RoundedCornerShape(10f.dp()))
            .background(Color.White)
            .clickable { onClick() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A zero resource id means "no icon", and painterResource cannot load it. The empty 64×64
        // Box keeps the text at the same height as on items that have icons.
        if (iconResId != 0) {
            Image(
                modifier = Modifier
                    .width(64.dp())
                    .height(64.dp()),
                painter = painterResource(id = iconResId),
                contentDescription = formattedLabel
            )
        } else {
            Box(
                modifier = Modifier
                    .width(64.dp())
                    .height(64.dp())
            )
        }
        Spacer(modifier = Modifier.height(10.dp()))
        Text(
            text = formattedLabel,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 24.sp(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            color = colorResource(id = R.color.main_title_text_color),
        )
        // Font padding is turned off so the subtitle sits close under the main label.
        Text(
            text = formattedLabelEn,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 14.sp(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            color = colorResource(id = R.color.main_sub_title_text_color),
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}
