package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

// Card type selection content: a title above a flow of card type entries.
@Composable
private fun HomeSelectCardTypeContent(
    cardTypeItems: List<SelectCardTypeItem>,
    onCardTypeClick: (SelectCardTypeItem) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(72.dp()))

            Text(
                text = "请选择证件扫描类型",
                color = Color.White,
                fontSize = 34.sp(),
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(26.dp()))

            // 选择证件界面内容施工图开始
            Box(
                modifier = Modifier.height(424.dp()),
                contentAlignment = Alignment.Center
            ) {

                // Wraps after four entries per row, with each row centred; an empty list leaves
                // only the title showing.
                FlowRow(
                    modifier = Modifier.padding(horizontal = 117.dp()),
                    horizontalArrangement = Arrangement.spacedBy(29.dp(), Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(24.dp()),
                    maxItemsInEachRow = 4,
                ) {
                    // Each entry is keyed by card type name plus qrType, with null qrType mapped
                    // to -1, so entries sharing a card type but differing in qrType keep separate
                    // composition state when the list changes.
                    cardTypeItems.forEach { item ->
                        key("${item.cardType.name}_${item.qrType ?: -1}") {
                            // Remembered against both the callback and the item, so the same
                            // lambda is handed to the entry across recompositions and is rebuilt
                            // only when either input changes.
                            val currentOnCardTypeClick = remember(onCardTypeClick, item) {
                                { onCardTypeClick(item); }
                            }
                            HomeSelectCardTypeItem(
                                item = item,
                                onClick = currentOnCardTypeClick
                            )
                        }
                    }
                }
            }
            // 选择证件界面内容施工图完毕

        }
    }
}
