/*
 * Renders the configuration form from the view model's state flow and sends every edit back
 * through view model callbacks, so the screen keeps no state of its own. Four labelled rows cover
 * the vendor dropdown, bar code, server with a test button, and quit password. The test button
 * runs loginOnce in the background, and the confirm button only saves once the state's
 * alreadyCheckAuditVendor flag is true.
 */
package com.miterix.selfopencard.features.config

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewModelScope
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.feature.config.ConfigViewModel
import com.miterix.ui_base.R
import com.miterix.ui_base.components.AutoAlignFields
import com.miterix.ui_base.components.FieldRow
import com.miterix.ui_base.components.KioskButton
import com.miterix.ui_base.components.MainColorButton
import com.miterix.ui_base.components.RoundedRectTextField
import com.miterix.ui_base.components.SimpleDropdownField
import com.miterix.ui_base.components.SubColorButton
import com.miterix.ui_base.components.TrailingNotAffectWidth
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 配置页面
 */
@Composable
fun ConfigScreen(viewModel: ConfigViewModel) {
    // Each new emission of the state flow recomposes the screen, so every field below shows the
    // latest view model values.
    val state by viewModel.state.collectAsState()
    // The order of these display strings is load-bearing: the dropdown index picks the enum in the
    // when below, and indexOf maps the stored vendor back to a position.
    val auditVendors = listOf("辰朔", "派博", "网盾", "5866")
    // If state.auditVendor matches no entry, indexOf returns -1, which fails the check and becomes
    // 0, so the dropdown shows the first entry.
    val selectedVendorIndex = auditVendors.indexOf(state.auditVendor).takeIf { it >= 0 } ?: 0
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.config_title),
            modifier = Modifier.padding(top = 56.dp),
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(54.dp))

        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // Positions 0 to 3 of this list are read by the four FieldRow calls below, so adding
            // or reordering a label means updating those indexes too.
            val labels = listOf(
                stringResource(R.string.audit_vendor),
                stringResource(R.string.bar_code),
                stringResource(R.string.bar_server),
                stringResource(R.string.quit_password)
            )
            // The lambda gets one labelWidth value, which is passed unchanged to every FieldRow in
            // this column.
            AutoAlignFields(labels = labels) { labelWidth ->
                Column(modifier = Modifier.wrapContentWidth(), horizontalAlignment = Alignment.Start) {
                    FieldRow(label = labels[0], labelWidth = labelWidth) {
                        SimpleDropdownField(
                            items = auditVendors,
                            selectedIndex = selectedVendorIndex,
                            onSelectedChange = { index ->
                                when (index) {
                                    // Indexes 0 to 3 each pick an enum constant, and any other
                                    // index picks none. onAuditVendorChange still runs afterwards
                                    // with the display string at that index.
                                    0 -> viewModel.selectVendor(AuditRealNameVendor.CHEN_SHUO)
                                    1 -> viewModel.selectVendor(AuditRealNameVendor.TIAN_BO)
                                    2 -> viewModel.selectVendor(AuditRealNameVendor.HUO_YAN)
                                    3 -> viewModel.selectVendor(AuditRealNameVendor.REN_ZI_XING)
                                }
                                viewModel.onAuditVendorChange(auditVendors[index])
                            }
                        )
                    }
                    Spacer(Modifier.height(22.dp))
                    FieldRow(label = labels[1], labelWidth = labelWidth) {
                        // The bar code field uses the default keyboard, unlike the server and
                        // password fields.
                        RoundedRectTextField(
                            value = state.barCode,
                            onValueChange = viewModel::onBarCodeChange
                        )
                    }

                    Spacer(Modifier.height(22.dp))
                    FieldRow(label = labels[2], labelWidth = labelWidth) {
                        // The server field asks for a numeric keyboard, and the test button goes
                        // in the trailing slot.
                        TrailingNotAffectWidth(gap = 10.dp, content = {
                            RoundedRectTextField(
                                value = state.server,
                                onValueChange = viewModel::onServerChange,
                                keyboardType = KeyboardType.Number
                            )
                        }) {

                            // The label follows alreadyCheckAuditVendor: one text after a passed
                            // check, another before it.
                            val text : String = if (viewModel.state.collectAsState().value.alreadyCheckAuditVendor){
                                "实名接口正常"
                            }else{
                                "测试实名接口"
                            }
                            // The coroutine runs on Dispatchers.IO so loginOnce does not block the
                            // main thread. It is tied to the view model's scope, not to this
                            // composition.
                            KioskButton(text = text, onClick = {
                                viewModel.viewModelScope.launch(Dispatchers.IO) {
                                    viewModel.loginOnce()
                                }
                            }, enabled = !viewModel.state.collectAsState().value.alreadyCheckAuditVendor)
                        }
                    }

                    Spacer(Modifier.height(22.dp))
                    FieldRow(label = labels[3], labelWidth = labelWidth) {
                        // The quit password field asks for a numeric keyboard, like the server
                        // field.
                        RoundedRectTextField(
                            value = state.quitPasswd,
                            onValueChange = viewModel::onQuitPasswdChange,
                            keyboardType = KeyboardType.Number
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(110.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The click handler reads state.value at click time, so it sees the flag as it is at
            // that moment.
            MainColorButton(
                text = stringResource(com.miterix.selfopencard.R.string.confirm),
                onClick = {
                    if (!viewModel.state.value.alreadyCheckAuditVendor) {
                        // Until the flag is set, pressing confirm only shows a toast and
                        // saveConfig is never called.
                        viewModel.toast("请先测试实名服务")
                    } else {
                        // The in-register toast is shown before saveConfig is called.
                        viewModel.toast(R.string.in_register)
                        viewModel.saveConfig()
                    }
                }
            )
            Spacer(Modifier.width(142.dp))
            // Quit calls quitApp directly, without the check-flag gate that confirm uses.
            SubColorButton(
                text = stringResource(R.string.quit),
                onClick = {
                    viewModel.quitApp()
                }
            )
        }
    }
}
