/*
 * Hosts the Compose configuration screen and reacts to one-off events from ConfigViewModel. A save
 * response is shown as a toast and, on success, the app opens MainActivity and closes this screen.
 * A quit event restores the navigation and status bars through SDKUtils before the app is killed.
 */
package com.miterix.selfopencard.features.config

import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.miterix.feature.config.ConfigUiEvent
import com.miterix.feature.config.ConfigViewModel
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.shared.utils.AppUtils
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.mvi.CollectEvents
import com.miterix.ui_base.theme.SelfOpenCardTheme
import com.miterix.vendor.SDKUtils

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class ConfigActivity : Hilt_ConfigActivity() {
    /**
     * Filled in by Hilt during super.onCreate, before any event can call showNavAndStatus.
     */
    @Inject
    lateinit var sdkUtils: SDKUtils
    private val viewModel by viewModels<ConfigViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SelfOpenCardTheme {
                ConfigScreen(viewModel)
            }
            viewModel.CollectEvents { event ->
                when (event) {
                    is ConfigUiEvent.SaveConfigRsp -> {
                        ToastUtils.toast(event.msg)
                        // A failed save only shows its message and leaves the user on this screen
                        // to retry.
                        if (event.success) {
                            startActivity(Intent(this@ConfigActivity, MainActivity::class.java))
                            // Finishing after starting MainActivity removes this screen from the
                            // back stack, so Back does not return to it.
                            finish()
                        }
                    }

                    is ConfigUiEvent.QuitApp -> {
                        // Restores the system bars first, because the next call ends the app.
                        showNavAndStatus()
                        AppUtils.killApp()
                    }
                }
            }
        }
    }

    private fun showNavAndStatus() {
        sdkUtils.showNavAndStatus()
    }

}
