/*
 * Shows a grid of document-scan options and sends each choice to a navigation callback, after
 * recording the matching real-name scene type on a Hilt-provided SelectCardTypeViewModel. While
 * the page is showing, it also listens for an ID card read. A card that passes validation is
 * written into the view model with open-card intents and goes straight to the member detail page;
 * a failing card shows its error in a dialog. The options come from CardTypeConfig, filtered to
 * visible entries. A busy flag set by the back button disables the option cards, ignores later
 * back presses and lays an overlay over the page that swallows touches.
 */
package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import com.valvora.alogx.ALog
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.feature.realname.session.toOnlineCertSubTypeOrNull
import com.miterix.mvi.select_card_type.CardTypeConfig
import com.miterix.mvi.select_card_type.SelectCardTypeViewModel
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.ui_base.components.BackButton
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.HZCodeGuidDialogController
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.id_card_reader.ConsumeIdCardOnPageEffect
import com.miterix.ui_base.utils.id_card_reader.encodeIdCardHeadPhotoBase64

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Screen entry point; every outcome leaves through one of the nine callbacks, and each branch sets
 * view model state before calling its callback.
 */
@Composable
fun SelectCardTypeScreen(
    onBack: () -> Unit,
    onMemberDetail: () -> Unit,
    onIdCardDetect: () -> Unit,
    onOpenCardWithManual: () -> Unit,
    onOpenCardWithFace: () -> Unit,
    onOpenCardSelectOnlineType: () -> Unit,
    onOpenCardOnline: () -> Unit,
    onOpenCardWithOcr: () -> Unit,
    onOpenCardWithPassport: () -> Unit,
) {
    // hiltViewModel scopes the view model to the current navigation entry, so the card-read
    // callback and the click handlers below share one instance and its state.
    val viewModel: SelectCardTypeViewModel = hiltViewModel()
    // The callback uses withContext, so it runs in a coroutine, and the UI work below is switched
    // to the main dispatcher; it returns true on both the success and the error path.
    ConsumeIdCardOnPageEffect(viewModel, route = "main_select_card_type", 0L, onSuccess = { idCard ->
        ALog.i("身份证", "获取成功${idCard.name.logEncrypt()},${idCard.no.substring(idCard.no.length - 4)}")
        val errorMessage = viewModel.checkIdCard(idCard.no, idCard.period)
        if (errorMessage.isEmpty()) {
            Config.isInMain = false
            // The name has its spaces removed and the head photo is stored Base64-encoded; a card
            // number shorter than four characters would make the substring in the log line above
            // throw before this point.
            viewModel.setIdCardInfo(
                idCard.no,
                idCard.name.replace(" ", ""),
                idCard.nation,
                encodeIdCardHeadPhotoBase64(idCard.head_photo),
                null
            )
            viewModel.updateIdCardExtras(
                sex = idCard.sex,
                birth = idCard.born,
                address = idCard.address,
                apartment = idCard.apartment,
                term = idCard.period
            )
            // Intent, certificate type, scene and sub-intent are all set before navigating, so the
            // member detail page sees a complete open-card state.
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.updateCertType(IdType.ID_CARD.code)
            viewModel.withSceneType(RealNameSceneType.YZ)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            DomainConfig.fromMain = true
            // Navigation happens only after the flags and view model fields above are written.
            withContext(Dispatchers.Main) { onMemberDetail() }
        } else {
            withContext(Dispatchers.Main) {
                GlobalCommonDialogController.show(errorMessage)
            }
        }
        true
    })
    // Filtered once and remembered, so changes to CardTypeConfig.cardTypeData after first
    // composition do not reach this list.
    val cardTypeData = remember { CardTypeConfig.cardTypeData.filter { it.show } }
    // Set only by the back button; nothing in this screen sets it back to false, so after one back
    // press the screen stays locked until it leaves.
    val busyBlock = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(72.dp))
            Text(
                text = "请选择证件扫描类型",
                color = Color.White,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(26.dp))
            // Two rows of 200-high cards plus the 24 vertical gap come to 424, so two full rows
            // fill this box exactly.
            Box(modifier = Modifier.height(424.dp), contentAlignment = Alignment.Center) {
                // With four cards per row, the width needed is 4 × 240 + 3 × 29 = 1047, plus 2 ×
                // 117 of padding, which gives 1281.
                FlowRow(
                    modifier = Modifier.padding(horizontal = 117.dp),
                    horizontalArrangement = Arrangement.spacedBy(29.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    maxItemsInEachRow = 4
                ) {
                    cardTypeData.forEach { item ->
                        SelectCardTypeItemView(
                            item = item,
                            enabled = !busyBlock.value,
                            onClick = {
                                if (!busyBlock.value)
                                    when (item.cardType) {
                                        // Each simple branch sets its scene type first and then
                                        // navigates, so the next page reads the scene chosen here.
                                        CardTypeEnums.MANUAL -> {
                                            viewModel.withSceneType(RealNameSceneType.WUZ_MANUAL)
                                            onOpenCardWithManual()
                                        }

                                        CardTypeEnums.FACE -> {
                                            viewModel.withSceneType(RealNameSceneType.WUZ_FACE)
                                            onOpenCardWithFace()
                                        }

                                        CardTypeEnums.ID_CARD -> {
                                            viewModel.withSceneType(RealNameSceneType.YZ)
                                            onIdCardDetect()
                                        }

                                        // Online opening always pushes the open-card intents; the
                                        // item's qrType then decides between a chooser page and a
                                        // direct scan.
                                        CardTypeEnums.ONLINE -> {
                                            // Read for its side effect; the value itself is not used
                                            viewModel.localDevSync
                                            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
                                            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
                                            if (item.qrType == null) {
                                                onOpenCardSelectOnlineType()
                                            } else {
                                                // Only the fixed-QR path calls resetForNewIdCard,
                                                // and it runs before the scene type is set below.
                                                viewModel.resetForNewIdCard()
                                                // The scene type is looked up from the item's QR
                                                // type and name; if no scene matches, the scene type
                                                // stays unchanged but navigation still goes ahead.
                                                val sceneType = RealNameSceneType.getSceneTypeByQrName(item.qrType, item.name)
                                                if (sceneType != null) {
                                                    val certInfo = OnlineCertInfo(
                                                        subType = sceneType.toOnlineCertSubTypeOrNull(),
                                                        qrType = item.qrType
                                                    )
                                                    viewModel.withSceneType(sceneType, certInfo)
                                                }
                                                // QR type 5 shows the HZ code guide before scanning
                                                if(item.qrType != 5){
                                                    onOpenCardOnline()
                                                }else{
                                                    HZCodeGuidDialogController.show{
                                                        // Inside this branch qrType is 5, so the status
                                                        // passed here is always true, and it is set just
                                                        // before navigating once the guide dialog calls
                                                        // back.
                                                        ScanUtils.getInstance().setHZCitizenStatus(item.qrType == 5)
                                                        onOpenCardOnline()
                                                    }
                                                }
                                            }

                                        }

                                        CardTypeEnums.OCR -> {
                                            viewModel.withSceneType(RealNameSceneType.OCR_MODE)
                                            onOpenCardWithOcr()
                                        }
                                        CardTypeEnums.PASSPORT -> {
                                            viewModel.withSceneType(RealNameSceneType.PASSPORT_MODE)
                                            onOpenCardWithPassport()
                                        }
                                    }
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(35.dp))
            // The flag check makes a second back press a no-op while the first one is still
            // leaving the screen.
            BackButton {
                if (!busyBlock.value) {
                    busyBlock.value = true
                    onBack()
                }
            }
        }
        // Swallow all touches once leaving the screen has started
        if (busyBlock.value) {
            // With no indication and an empty handler, this full-size box takes every tap above
            // the cards and the back button without any visual feedback.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    )
            )
        }
    }
}

/**
 * Draws one fixed 240 by 200 white card with a rounded clip; the name and tip are at the top left
 * and the icon is at the bottom right.
 */
@Composable
private fun SelectCardTypeItemView(
    item: SelectCardTypeItem,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The clip comes before the background and clickable, so both the white fill and the touch
    // ripple follow the 10-radius corners.
    Box(
        modifier = Modifier
            .width(240.dp)
            .height(200.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .clickable(enabled = enabled) {
                onClick()
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 15.dp, top = 20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // maxLines 1 for the name and 2 for the tip keep the text inside the 200-high card,
            // above the icon area.
            Text(
                text = item.name,
                color = Color(0xFF4A4A4A),
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = item.tip,
                color = Color(0xFFC8C8C8),
                fontSize = 16.sp,
                maxLines = 2
            )
        }
        // The icon is 102 by 97 and sits 8 in from the bottom and right edges; the name serves as
        // its content description for accessibility services.
        Image(
            painter = painterResource(id = item.icon),
            contentDescription = item.name,
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 8.dp, bottom = 8.dp)
                .size(102.dp, 97.dp)
        )
    }
}
