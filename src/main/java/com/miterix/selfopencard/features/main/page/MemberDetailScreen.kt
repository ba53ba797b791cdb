package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.miterix.domain.entity.MemberOperationModel
import com.miterix.domain.entity.MemberOperationTypeEnum
import com.miterix.domain.utils.getDealIdCard
import com.miterix.domain.utils.getDealName
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.mvi.member.MemberUiEvent
import com.miterix.mvi.member.MemberViewModel
import com.miterix.ui_base.components.BackButton
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.MemberChargeDialog
import com.miterix.ui_base.mvi.CollectEvents
import com.miterix.ui_base.mvi.collectState
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

/**
 * 会员详情：会员信息 + 会员操作菜单（来自 MemberUiState），操作走 MemberViewModel 或 MainNavHost 的回调。
 */
@Composable
fun MemberDetailScreen(
    onBackToHome: () -> Unit,
    onBindPhone: () -> Unit,
    onCreateMemberInputExtras: () -> Unit,
    onOpenCardWithTimeSelectPackage: () -> Unit,
    onChargeSelectPackage: () -> Unit,
    onConvertToPackage: () -> Unit,
    onChangeMemberPassword: () -> Unit,
    onQueryFeeFlow: () -> Unit,
    onWriteOffCard: () -> Unit,
    onOpenCardCharge: () -> Unit,
    onOpenWebview: (String) -> Unit,
    onBillFinish: () -> Unit
) {
    val viewModel = hiltViewModel<MemberViewModel>()
    val uiState = viewModel.collectState()

    // Loads the member each time the page enters composition.
    LaunchedEffect(Unit) {
        viewModel.getUserData()
    }

    viewModel.CollectEvents { event ->
        when (event) {
            is MemberUiEvent.CheckAndCreateMember -> viewModel.checkAndCreateMember()
            is MemberUiEvent.BillSuccess -> onBillFinish()
            is MemberUiEvent.CommonError -> GlobalCommonDialogController.show(event.msg)
            is MemberUiEvent.CreateMemberSuccess -> viewModel.getUserData()
            is MemberUiEvent.CreateMemberNeedExtrasInfo -> {
                if (viewModel.consumePendingCreateMemberInputExtrasNavigation()) {
                    onCreateMemberInputExtras()
                }
            }
            is MemberUiEvent.ToChargeSelectPackagePage -> onChargeSelectPackage()
            is MemberUiEvent.ToOpenCardChargePage -> onOpenCardCharge()
            is MemberUiEvent.ToOpenCardWithTimeSelectPackagePage -> onOpenCardWithTimeSelectPackage()
            is MemberUiEvent.HandleActivationSuccess -> viewModel.getUserData()
            is MemberUiEvent.ToBindPhonePage -> onBindPhone()
            is MemberUiEvent.HandleErrorResult -> GlobalCommonDialogController.show(event.result.errorMsg)
            is MemberUiEvent.ResetHasPostOpenCardInfoToBar -> Unit
        }
    }

    // 充值项有主/次两个入口：有主入口的类型只显示主入口
    val menu = remember(uiState.defaultMemberOperationMenu) {
        val mainTypes = uiState.defaultMemberOperationMenu.filter { it.isMainOperation }.map { it.operationType }
        uiState.defaultMemberOperationMenu.filter { it.isMainOperation || it.operationType !in mainTypes }
    }

    val onOperation: (MemberOperationModel) -> Unit = { item ->
        when (item.operationType) {
            MemberOperationTypeEnum.OPEN_CARD_NORMAL -> viewModel.openCard()
            MemberOperationTypeEnum.OPEN_CARD_WITH_TIME -> viewModel.openCardWithTime()
            MemberOperationTypeEnum.MEMBER_CREATE -> viewModel.doCreateMember()
            MemberOperationTypeEnum.CHANGE_PACKAGE -> onConvertToPackage()
            MemberOperationTypeEnum.SELF_SHOPPING -> GlobalCommonDialogController.show("功能尚未开放")
            MemberOperationTypeEnum.CHARGE -> {
                // 充值页按子意图区分会员/临时卡充值（RechargeService 同样按 isMember 压入）
                viewModel.pushUserSubIntent(if (viewModel.userInfo().isMember) UserSubIntent.MEMBER_CHARGE else UserSubIntent.TEMP_CHARGE)
                onChargeSelectPackage()
            }
            MemberOperationTypeEnum.QUERY_FEE -> onQueryFeeFlow()
            MemberOperationTypeEnum.WRITE_OFF_CARD -> onWriteOffCard()
            MemberOperationTypeEnum.CHANGE_PASSWORD -> onChangeMemberPassword()
            MemberOperationTypeEnum.BILL -> viewModel.bill()
        }
    }

    Column(
        modifier = Modifier.padding(top = dp(60)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MemberInfoCard(
            name = viewModel.userInfo().namePlain.getDealName(),
            idCard = viewModel.userInfo().idCardPlain.getDealIdCard(),
            memberLevel = uiState.userModel.memberLevel ?: "",
            balance = uiState.userModel.balance ?: "",
            reward = uiState.userModel.reward,
            onlineTime = uiState.userModel.onlineTime ?: "",
        )
        Spacer(modifier = Modifier.height(dp(40)))
        menu.chunked(4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(dp(24))) {
                row.forEach { item ->
                    MemberOperationItem(item = item, onClick = { onOperation(item) })
                }
            }
            Spacer(modifier = Modifier.height(dp(24)))
        }
        Spacer(modifier = Modifier.height(dp(20)))
        BackButton(onClick = onBackToHome)
    }

    MemberChargeDialog(
        state = uiState.memberChargeDialogUiState,
        onDismiss = { viewModel.onDismiss() },
        onChargeClick = { viewModel.onChargeClick() },
        onCloseClick = { viewModel.onCloseClick() },
        onOpenCardClick = { viewModel.onOpenCardClick() },
        onOpenCardWithTimeClick = { viewModel.onOpenCardWithTimeClick() },
    )
}

@Composable
private fun MemberInfoCard(
    name: String,
    idCard: String,
    memberLevel: String,
    balance: String,
    reward: String,
    onlineTime: String,
) {
    Column(
        modifier = Modifier
            .width(dp(1039))
            .clip(RoundedCornerShape(dp(10)))
            .background(Color(0xFFF7F7F7))
            .padding(dp(24)),
    ) {
        Text(text = "$name  $idCard", fontSize = sp(28), fontWeight = FontWeight.Bold, color = Color(0xFF333333))
        Spacer(modifier = Modifier.height(dp(16)))
        Row(horizontalArrangement = Arrangement.spacedBy(dp(40))) {
            Text(text = "会员等级：$memberLevel", fontSize = sp(22), color = Color(0xFF666666))
            Text(text = "余额：$balance", fontSize = sp(22), color = Color(0xFF666666))
            Text(text = "奖励：$reward", fontSize = sp(22), color = Color(0xFF666666))
            Text(text = "上机时间：$onlineTime", fontSize = sp(22), color = Color(0xFF666666))
        }
    }
}

@Composable
private fun MemberOperationItem(item: MemberOperationModel, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(dp(if (item.isMainOperation) 240 else 200))
            .clip(RoundedCornerShape(dp(10)))
            .background(if (item.isMainOperation) Color(0xFF4199F4) else Color(0xFFF7F7F7))
            .clickable(onClick = onClick)
            .padding(dp(16)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(item.icon),
            contentDescription = item.operationName,
            modifier = Modifier.size(dp(64)),
        )
        Spacer(modifier = Modifier.height(dp(8)))
        Text(
            text = item.operationName,
            fontSize = sp(24),
            color = if (item.isMainOperation) Color.White else Color(0xFF333333),
        )
    }
}
