/*
 * Shows a screen where the user picks an online certificate type, then hands off to the online
 * card-opening flow. When the screen first appears it asks MainViewModel for the supported scan
 * types. Each entry of uiState.onlineCardType then becomes a numbered white card in a wrapping
 * grid of up to four per row. Tapping a card resets the view model for a new ID card and records a
 * scene type with certificate info when one matches the QR type and name. It then calls
 * onOpenCardOnline, in one case only through a guide dialog's callback.
 */
package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import com.miterix.domain.entity.QRTypeItemModel
import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.toOnlineCertSubTypeOrNull
import com.miterix.mvi.main.MainViewModel
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.ui_base.components.BackButton
import com.miterix.ui_base.components.HZCodeGuidDialogController
import com.miterix.ui_base.mvi.collectState
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import com.miterix.ui_base.utils.view.throttleFirstClickable

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OpenCardSelectOnlineTypeScreen(
    onBack: () -> Unit,
    onOpenCardOnline: () -> Unit
) {
    // Obtained through Hilt and scoped to the nearest ViewModelStoreOwner, so the same instance
    // survives recomposition of this screen.
    val viewModel = hiltViewModel<MainViewModel>()
    // The grid below is built only from this state's onlineCardType list, so an empty list shows
    // no cards, just the title and back button.
    val uiState = viewModel.collectState()
    viewModel.apply {
        // Keyed on Unit, so the load runs once when the screen enters composition and is not
        // repeated on recomposition.
        LaunchedEffect(Unit) {
            getSupportScanType()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(72.dp))
            Text(
                text = "请选择网证类型",
                color = Color.White,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(26.dp))
            // The fixed 424dp height fits exactly two 200dp card rows plus the 24dp gap between
            // them (2×200 + 24 = 424), so a third row would not fit inside it.
            Box(
                modifier = Modifier.height(424.dp),
                contentAlignment = Alignment.Center
            ) {
                // A full row of four 240dp cards with three 29dp gaps needs 4×240 + 3×29 = 1047dp,
                // plus 2×117dp padding, 1281dp in all. Narrower space wraps to fewer cards per
                // row.
                FlowRow(
                    modifier = Modifier.padding(horizontal = 117.dp),
                    horizontalArrangement = Arrangement.spacedBy(
                        29.dp,
                        Alignment.CenterHorizontally
                    ),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    maxItemsInEachRow = 4
                ) {
                    uiState.onlineCardType.forEachIndexed { index, qrTypeItemModel ->
                        SelectOnlineTypeItemView(
                            index = index,
                            model = qrTypeItemModel
                        ) {
                            // The reset runs before the scene type is set, so the new selection is
                            // written onto the reset state rather than being cleared by it.
                            viewModel.resetForNewIdCard()
                            // When no scene type matches the QR type and name, the let block is
                            // skipped and nothing is recorded, but navigation below still happens.
                            RealNameSceneType.getSceneTypeByQrName(
                                qrTypeItemModel.QRType,
                                qrTypeItemModel.QRTypeName
                            )?.let { sceneType ->
                                val cert = OnlineCertInfo(
                                    subType = sceneType.toOnlineCertSubTypeOrNull(),
                                    qrType = qrTypeItemModel.QRType
                                )
                                // The scene type and its cert info are passed together. subType is
                                // null when the scene type has no online cert subtype.
                                viewModel.withSceneType(sceneType, cert)
                            }
                            // Type 5 shows the HZ code guide dialog before continuing
                            if (qrTypeItemModel.QRType == 5) {
                                // The scan status change and navigation sit inside the dialog's
                                // callback, so this path continues only when that callback is
                                // invoked.
                                HZCodeGuidDialogController.show {
                                    ScanUtils.getInstance()
                                        .setHZCitizenStatus(qrTypeItemModel.QRType == 5)
                                    onOpenCardOnline()
                                }
                            } else {
                                onOpenCardOnline()
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(35.dp))
            // Sits a fixed 35dp below the fixed-height grid box, so its position does not shift
            // with the number of cards.
            BackButton(onClick = onBack)
        }
    }
}

/**
 * Draws one fixed 240×200dp rounded card and sends taps to onClick through throttleFirstClickable
 * rather than plain clickable.
 */
@Composable
private fun SelectOnlineTypeItemView(
    index: Int,
    model: QRTypeItemModel,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .width(240.dp)
            .height(200.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .throttleFirstClickable(onClick = onClick)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 15.dp, top = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows the 1-based position padded to two digits: index 0 shows 01, and index 11
            // shows 12.
            Text(
                text = "%02d".format(index + 1),
                color = Color(0xFF1974FF),
                fontSize = 64.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = model.QRTypeName,
                color = Color(0xFF353535),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
