/*
 * Renders a rounded, light-backed panel with a title, a grid of card-type tiles three per row, and
 * an optional back button below. SelectCardTypePanel splits cardList into rows of three, measures
 * the space left under the title with BoxWithConstraints, and computes one tile width and height
 * that it passes to every SelectCardTypeItemView. Each tile draws its item's name and subName at
 * the top-left and its icon at the bottom-right, and a tap calls onCardTypeClick with that item.
 * The single enabled flag gates both the tile clicks and the back button.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

/**
 * Only PagePanelBg and TitleColor are read by the shown composables; tiles take their colours from
 * each SelectCardTypeItem instead.
 */
private val PagePanelBg = Color(0xFFF5F5F5)
private val CardBg = Color(0xFFF3F3F3)
private val IconCircleBg = Color(0xFFF7F7F7)
private val TitleColor = Color(0xFF3D3D3D)

/**
 * =======================
 * 选择证件类型区域（右侧面板）
 * =======================
 *
 * 结构：
 * 浅色背景容器
 *   -> 标题
 *   -> 卡片区（2 行 x 3 列）
 *   -> 可选的返回按钮
 */
@Composable
fun SelectCardTypePanel(
    modifier: Modifier = Modifier,
    title: String = "请选择证件扫描类型",
    cardList: List<SelectCardTypeItem>,
    enabled: Boolean = true,

    // 可选：是否显示返回按钮
    showBackButton: Boolean = false,
    onBack: (() -> Unit)? = null,

    // 点击卡片
    onCardTypeClick: (SelectCardTypeItem) -> Unit
) {
    // Splits the list into rows of at most three, so 7 items give rows of 3, 3 and 1; an empty
    // list gives no rows and the grid area stays blank.
    val rows = cardList.chunked(3)

    // The panel's size comes entirely from the caller's modifier, since the inner Column fills it
    // and the grid takes the remaining height by weight.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp()))
            .background(PagePanelBg)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp(), top = 40.dp(), end = 20.dp(), bottom = 37.dp()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 标题
            Text(
                text = title,
                color = TitleColor,
                fontSize = 40.sp(),
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(40.dp()))

            // 卡片区：固定列数 3，用 chunked 做“行”，每项宽度按三列等分
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                val columns = 3
                val hGap = 30.dp()
                val vGap = 35.dp()

                // Clamped to 1 so an empty list still yields a zero gap term rather than a
                // negative one (rows.size - 1 would be -1).
                val rowCount = rows.size.coerceAtLeast(1)

                // 每行高度按两行分配
                val itemW = (maxWidth - hGap * (columns - 1)) / columns
                // Height is always split as if there were two rows: with maxHeight 500dp and two
                // rows, itemH = (500 - 35) / 2 = 232.5dp, while a single row gets (500 - 0) / 2 =
                // 250dp. Width follows the same idea over three columns, e.g. maxWidth 960dp gives
                // (960 - 60) / 3 = 300dp.
                val itemH = (maxHeight - vGap * (rowCount - 1)) / 2

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(vGap),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    rows.forEach { rowItems ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(itemH),
                            horizontalArrangement = Arrangement.spacedBy(hGap, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Every tile receives the same precomputed itemW and itemH, so tiles
                            // stay uniform regardless of their text length.
                            rowItems.forEach { item ->
                                SelectCardTypeItemView(
                                    item = item,
                                    enabled = enabled,
                                    itemWidth = itemW,
                                    itemHeight = itemH,
                                    onClick = { onCardTypeClick(item) }
                                )
                            }

                            // 这一行不足 3 个：补占位，保持三列宽度一致
                            repeat(columns - rowItems.size) {
                                // The filler spacers keep a short last row laid out like a full
                                // one; without them, the centred spacedBy arrangement would pull
                                // the remaining tiles to the middle instead of leaving them under
                                // the first columns.
                                Spacer(
                                    modifier = Modifier
                                        .width(itemW)
                                        .height(itemH)
                                )
                            }
                        }
                    }
                }
            }

            // The button appears only when both the flag is set and a callback exists, so passing
            // onBack alone does not show it.
            if (showBackButton && onBack != null) {
                Spacer(modifier = Modifier.height(32.dp()))
                PortraitButton(
                    background = Color(0xFF75ACFF),
                    enabled = enabled,
                    onClick = onBack
                )
            }
        }
    }
}

/**
 * Draws one fixed-size, rounded, clickable tile; when enabled is false the clickable ignores taps
 * but the tile still renders normally.
 */
@Composable
private fun SelectCardTypeItemView(
    item: SelectCardTypeItem,
    enabled: Boolean,
    itemWidth: Dp,
    itemHeight: Dp,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .width(itemWidth)
            .height(itemHeight)
            .clip(RoundedCornerShape(23.dp()))
            .background(item.bgColor)
            .clickable(enabled = enabled, onClick = onClick)
    ) {
        // 左上：两行标题
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 22.dp(), top = 30.dp()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.name,
                color = item.titleColor,
                fontSize = 34.sp(),
                fontWeight = FontWeight.Bold,

                // 单行显示
                maxLines = 1
            )

            // The name above and subName below are each cut to one line, so long text is clipped
            // rather than pushing the icon.
            Spacer(modifier = Modifier.height(4.dp()))

            // The icon's square side is 52% of the tile height and padding is applied inside that
            // size, so with itemH 232.5dp the box is about 120.9dp and the drawn image about
            // 104.9dp; contentDescription reuses item.name.
            Text(
                text = item.subName,
                color = item.subTitleColor,
                fontSize = 20.sp(),
                fontWeight = FontWeight.Bold,

                // 单行显示
                maxLines = 1
            )
        }

        // 右下：图标
        Image(
            painter = painterResource(id = item.icon),
            contentDescription = item.name,
            modifier = Modifier
                .size(itemHeight * 0.52f)
                .align(Alignment.BottomEnd)
                .padding(end = 16.dp(), bottom = 16.dp()),
            contentScale = ContentScale.Fit
        )
    }
}
