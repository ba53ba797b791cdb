package com.miterix.feature.init

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import com.miterix.ui_base.theme.SelfOpenCardTheme
import com.miterix.ui_base.theme.dp

/**
 * 文件路径：com/miterix/feature/init/InitActivity.kt
 * 文件内容：显示初始化过程的日志 UI，提供开始与退出按钮
 */
@androidx.compose.runtime.Composable
private fun InitScreen(
    running: Boolean,
    onStart: (logger: (String) -> Unit) -> Unit,
    onStop: (logger: (String) -> Unit) -> Unit,
    onExit: (logger: (String) -> Unit) -> Unit
) {
    val logs = remember { mutableStateListOf<String>() }
    val listState = rememberLazyListState()
    // Remembered so the callbacks always get the same logger, which keeps writing into this
    // screen's list.
    val log: (String) -> Unit = remember {
        { line ->
            logs.add(line)
            // Keep only the latest 2000 lines
            if (logs.size > 2000) {
                // Drops the oldest entries from the front; at 2001 lines this removes index 0
                // only, leaving the newest 2000.
                logs.removeRange(0, logs.size - 2000)
            }
        }
    }
    // Keyed on the size, so once the list is capped at 2000 an add plus trim leaves the size
    // unchanged and no new scroll runs.
    LaunchedEffect(logs.size) {
        if (logs.isNotEmpty()) {
            listState.animateScrollToItem(logs.lastIndex)
        }
    }
    SelfOpenCardTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(dp(12)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "Init Console", color = Color.Black, modifier = Modifier.padding(bottom = dp(8)))
            // Weight gives the log box the leftover height, keeping the buttons and status
            // visible.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .border(dp(1), Color(0xFFCCCCCC), RoundedCornerShape(dp(8)))
                    .padding(dp(8))
            ) {
                LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                    items(logs) { line ->
                        Text(text = line, color = Color.Black, fontFamily = FontFamily.Monospace)
                    }
                }
            }
            Spacer(modifier = Modifier.height(dp(12)))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dp(12)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabled while running so a second start cannot begin; the click is logged
                // before any lines onStart writes.
                Button(
                    onClick = { log("UI: Start clicked"); onStart(log) },
                    modifier = Modifier.weight(1f),
                    enabled = !running
                ) { Text(text = "开始") }
                // Exit is never disabled, so onStop always runs before onExit, even when idle.
                Button(
                    onClick = { log("UI: Exit clicked"); onStop(log); onExit(log) },
                    modifier = Modifier.weight(1f)
                ) { Text(text = "退出") }
            }
            Spacer(modifier = Modifier.height(dp(8)))
            Text(text = if (running) "状态：运行中" else "状态：空闲", color = Color.Gray)
        }
    }
}
