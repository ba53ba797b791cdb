/*
 * Shows a fee-flow history screen for one member: a fixed-size card with their name and ID number,
 * a column header and a scrollable list of entries, with a back button below. QueryFeeFlowScreen
 * gets state from a Hilt view model, asks it to load the entries once, sorts them newest first and
 * hands them to QueryFeeFlowCard. The header row and each entry row use the same column widths and
 * the same 20dp side padding, so values line up under their headings. Amounts are shown as yuan
 * with two decimals.
 */
package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.miterix.domain.entity.DownModel
import com.miterix.domain.utils.getDealIdCard
import com.miterix.domain.utils.getDealName
import com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel
import com.miterix.ui_base.components.BackButton
import com.miterix.ui_base.mvi.collectState
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import java.util.Locale

@Composable
fun QueryFeeFlowScreen(
    onBackToMemberDetail: () -> Unit,
) {
    // The view model is scoped by Hilt, so it outlives recompositions; collectState recomposes
    // this screen whenever its state changes.
    val viewModel = hiltViewModel<QueryFeeFlowViewModel>()
    val uiState = viewModel.collectState()
    val listState = rememberLazyListState()

    // Newest entries first
    val displayFlowList = remember(uiState.feeFlow) {
        uiState.feeFlow.sortedByDescending { it.flow_timestamp }
    }

    // The Unit key runs the load once, when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.getDownInfo()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(dp(71)))
        // Name and ID pass through getDealName and getDealIdCard before display, so the card never
        // formats them itself.
        QueryFeeFlowCard(
            userName = viewModel.userInfo().namePlain.getDealName(),
            idCardNo = viewModel.userInfo().idCardPlain.getDealIdCard(),
            flowList = displayFlowList,
            listState = listState,
        )
        Spacer(modifier = Modifier.height(dp(43)))
        BackButton(onClick = onBackToMemberDetail)
    }
}

@Composable
private fun QueryFeeFlowCard(
    userName: String,
    idCardNo: String,
    flowList: List<DownModel>,
    listState: LazyListState,
) {
    // The card has a fixed 1039×460 size. After the header rows, the list gets whatever height is
    // left and scrolls inside it rather than growing the card.
    Column(
        modifier = Modifier
            .width(dp(1039))
            .height(dp(460))
            .clip(RoundedCornerShape(dp(10)))
            .background(Color(0xFFF7F7F7))
            .padding(start = dp(24), top = dp(24), end = dp(24), bottom = dp(20)),
        horizontalAlignment = Alignment.Start,
    ) {
        QueryFeeFlowUserInfoRow(userName = userName, idCardNo = idCardNo)
        Spacer(modifier = Modifier.height(dp(22)))
        QueryFeeFlowHeaderRow()
        Spacer(modifier = Modifier.height(dp(6)))
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            verticalArrangement = Arrangement.Top,
        ) {
            // A LazyColumn key must be unique. Putting the index in front keeps keys distinct even
            // when two entries share both order_id and flow_timestamp, e.g. "0_A_5" and "1_A_5".
            itemsIndexed(
                items = flowList,
                key = { index, item ->
                    "${index}_${item.order_id}_${item.flow_timestamp}"
                },
            ) { _, item ->
                QueryFeeFlowItemRow(item = item)
            }
        }
    }
}

@Composable
private fun QueryFeeFlowUserInfoRow(userName: String, idCardNo: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "姓名：",
                color = Color(0xFFB5B5B5),
                fontSize = sp(18),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Text(
                text = userName,
                color = Color(0xFF5A5A5A),
                fontSize = sp(18),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // The 82dp gap separates the name pair from the ID-card pair on the same line.
        Spacer(modifier = Modifier.width(dp(82)))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "身份证：",
                color = Color(0xFFB5B5B5),
                fontSize = sp(18),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Text(
                text = idCardNo,
                color = Color(0xFF5A5A5A),
                fontSize = sp(18),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun QueryFeeFlowHeaderRow() {
    // The first three column widths here (286, 182, 179) must match QueryFeeFlowItemRow. If one
    // changes without the other, headings and values drift apart.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dp(40))
            .background(Color(0xFFF1F1F1))
            .padding(horizontal = dp(20)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        QueryFeeFlowHeaderText(text = "时间", modifier = Modifier.width(dp(286)))
        QueryFeeFlowHeaderText(text = "状态", modifier = Modifier.width(dp(182)))
        QueryFeeFlowHeaderText(text = "本金", modifier = Modifier.width(dp(179)))
        // The last column has only a minimum width, so it takes up the rest of the row. Inside the
        // card (1039 − 2×24 − 2×20 = 951dp), the fixed columns use 647dp, leaving 304dp.
        QueryFeeFlowHeaderText(text = "奖励", modifier = Modifier.widthIn(min = dp(179)))
    }
}

@Composable
private fun QueryFeeFlowHeaderText(text: String, modifier: Modifier = Modifier) {
    // maxLines = 1 keeps each heading on a single line so the 40dp header height holds.
    Text(
        text = text,
        modifier = modifier,
        color = Color(0xFF969696),
        fontSize = sp(18),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start,
        maxLines = 1,
    )
}

@Composable
private fun QueryFeeFlowItemRow(item: DownModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each entry is a 54dp row followed by a 1dp divider, so every entry takes 55dp, including
        // the last one.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dp(54))
                .padding(horizontal = dp(20)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            QueryFeeFlowValueText(text = item.flow_time, modifier = Modifier.width(dp(286)))
            QueryFeeFlowValueText(text = item.flow_desc, modifier = Modifier.width(dp(182)))
            QueryFeeFlowValueText(text = formatMoney(item.amount), modifier = Modifier.width(dp(179)))
            // The reward column, like its heading, has only a minimum width, so long values stay
            // aligned with the heading text.
            QueryFeeFlowValueText(text = formatMoney(item.reward), modifier = Modifier.widthIn(min = dp(179)))
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dp(1))
                .background(Color(0xFFEAEAEA)),
        )
    }
}

/**
 * Uses a darker colour than the header text but the same size and weight, so both rows share a
 * baseline look.
 */
@Composable
private fun QueryFeeFlowValueText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = Color(0xFF3D4350),
        fontSize = sp(18),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start,
        maxLines = 1,
    )
}

/**
 * Uses a fixed locale so the output does not depend on device settings. "%,.2f" adds thousands
 * grouping and rounds to two decimals, e.g. 1234.5 → "¥1,234.50" and 0.0 → "¥0.00".
 */
private fun formatMoney(value: Double): String {
    return String.format(Locale.CHINA, "¥%,.2f", value)
}
