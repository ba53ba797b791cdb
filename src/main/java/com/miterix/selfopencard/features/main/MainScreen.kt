/*
 * Hosts the main Compose navigation graph for an activity and overlays an auto-close countdown on
 * it. MainScreen gets an activity-scoped bridge ViewModel and passes it to NewFlowEntry.
 * NewFlowEntry applies incoming nav targets and replays the bridge's navigation commands onto one
 * NavController. On every route change it updates global ad and dialog owners and reports whether
 * the home route is showing. MainAutoCloseCountdown keeps per-route countdown state, reacts to
 * bridge commands, and calls back to return to a config-resolved route when time runs out.
 */
package com.miterix.selfopencard.features.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.miterix.flow.main.MainNavHost
import com.miterix.flow.main.MainNavigatorImpl
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.GlobalFeatureDialogController
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

import kotlinx.coroutines.delay

@Composable
fun MainScreen(
    navTarget: String?,
    onNavTargetConsumed: () -> Unit,
    onHomeStateChanged: (Boolean) -> Unit
) {
    // The cast throws if the composition's context is not a FragmentActivity.
    val activity = LocalContext.current as FragmentActivity
    // ViewModelProvider scoped to the activity returns the same instance across recompositions and
    // configuration changes, so navigation commands survive rotation.
    val composeBridgeViewModel = remember(activity) {
        ViewModelProvider(activity)[MainComposeBridgeViewModel::class.java]
    }
    NewFlowEntry(
        composeBridgeViewModel = composeBridgeViewModel,
        navTarget = navTarget,
        onNavTargetConsumed = onNavTargetConsumed,
        onHomeStateChanged = onHomeStateChanged
    )
}

@Composable
fun NewFlowEntry(
    composeBridgeViewModel: MainComposeBridgeViewModel,
    navTarget: String?,
    onNavTargetConsumed: () -> Unit,
    onHomeStateChanged: (Boolean) -> Unit,
    autoCloseConfig: MainAutoCloseConfig = MainAutoCloseConfig.default()
) {
    val navController = rememberNavController()
    val mainNavigator = remember(navController) { MainNavigatorImpl(navController) }
    val pageContentProvider = remember { SelfOpenCardMainPageProvider() }
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentBackStackEntry?.destination?.route

    // Keyed on navTarget, so an identical target delivered twice in a row does not re-run. The
    // consume callback fires even when already on the route, letting the caller clear the target.
    LaunchedEffect(navTarget) {
        val target = navTarget ?: return@LaunchedEffect
        if (target != currentRoute) {
            navController.navigate(target) {
                launchSingleTop = true
                restoreState = true
            }
        }
        onNavTargetConsumed()
    }

    LaunchedEffect(navController, composeBridgeViewModel) {
        // Commands are handled one at a time for as long as this composition lives.
        composeBridgeViewModel.commands.collect { command ->
            when (command) {
                MainComposeNavCommand.Back -> navController.popBackStack()
                is MainComposeNavCommand.Navigate -> {
                    if (command.clearBackStack) {
                        // Fragment view states are dropped before the whole stack is cleared, so
                        // the new root does not restore stale fragment views.
                        composeBridgeViewModel.clearFragmentViewStates()
                    }
                    navController.navigate(command.route) {
                        if (command.clearBackStack) {
                            // clearBackStack takes precedence over popUpToRoute. Popping up to id
                            // 0 inclusively removes every entry, so the new route becomes the only
                            // one.
                            popUpTo(0) { inclusive = true }
                        } else if (!command.popUpToRoute.isNullOrBlank()) {
                            popUpTo(command.popUpToRoute) { inclusive = command.inclusive }
                        }
                        launchSingleTop = command.singleTop
                        restoreState = command.restoreState
                    }
                }

                is MainComposeNavCommand.PopTo -> {
                    // saveState = false discards the popped entries' state. The call returns false
                    // when the route is not on the stack, and only then is fallbackNavigate
                    // consulted.
                    val poppedByRouteMatch = navController.popBackStack(
                        route = command.route,
                        inclusive = command.inclusive,
                        saveState = false
                    )
                    if (!poppedByRouteMatch && command.fallbackNavigate) {
                        navController.navigate(command.route) {
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                }
            }
        }
    }

    LaunchedEffect(currentRoute) {
        val route = currentRoute ?: return@LaunchedEffect

        // Reaching home wipes the saved states of all other routes on the stack. Without this, a
        // later restoreState navigation would bring back old pages.
        if (route == "main_home") {
            composeBridgeViewModel.clearFragmentViewStates()
            navController.currentBackStack.value
                .mapNotNull { it.destination.route }
                .filter { it != "main_home" }
                .forEach { navController.clearBackStack(it) }
        }

        // Runs after every route change: the new route becomes the ad loading owner and any open
        // global dialogs are closed.
        GlobalAdLoadingManager.updateActiveRouteOwner(route)
        GlobalCommonDialogController.dismiss()
        GlobalFeatureDialogController.dismiss()
        onHomeStateChanged(route == "main_home")
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MainNavHost(
            controller = navController,
            navigator = mainNavigator,
            provider = pageContentProvider
        )
        // Remembered so the countdown gets a stable callback. Closing only acts when the resolved
        // destination is non-blank and differs from the route being closed. For example, closing
        // on "main_home" when it resolves to "main_home" does nothing.
        val autoCloseToMain = remember(autoCloseConfig, navController) {
            { targetRoute: String? ->
                val destination = autoCloseConfig.resolveTargetRoute(targetRoute)
                if (!destination.isNullOrBlank() && destination != targetRoute) {
                    // Pops back to the destination and keeps it on top. If the destination is not
                    // on the stack, it is pushed instead.
                    val poppedByRouteMatch = navController.popBackStack(
                        route = destination,
                        inclusive = false,
                        saveState = false
                    )
                    if (!poppedByRouteMatch) {
                        navController.navigate(destination) {
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                }
                Unit
            }
        }
        MainAutoCloseCountdown(
            currentRoute = currentRoute,
            config = autoCloseConfig,
            composeBridgeViewModel = composeBridgeViewModel,
            onAutoClose = autoCloseToMain
        )
    }
}

@Composable
private fun MainAutoCloseCountdown(
    currentRoute: String?,
    config: MainAutoCloseConfig,
    composeBridgeViewModel: MainComposeBridgeViewModel,
    onAutoClose: (String?) -> Unit
) {
    val shouldShow = config.shouldShow(currentRoute)
    val defaultSeconds = config.resolveSeconds(currentRoute)
    // Keyed on currentRoute, so each route starts with fresh countdown state that still survives
    // configuration changes.
    var remainSeconds by rememberSaveable(currentRoute) { mutableIntStateOf(defaultSeconds) }
    var paused by rememberSaveable(currentRoute) { mutableStateOf(false) }
    var tickVersion by rememberSaveable(currentRoute) { mutableLongStateOf(0L) }

    // 路由变化时统一重置，避免上一个页面残留倒计时状态
    LaunchedEffect(currentRoute, defaultSeconds, shouldShow) {
        // Bumping tickVersion restarts the ticker even when remainSeconds and paused already hold
        // the reset values.
        remainSeconds = defaultSeconds
        paused = false
        tickVersion += 1
    }

    LaunchedEffect(composeBridgeViewModel, currentRoute, shouldShow) {
        // Commands arriving while the countdown is hidden are dropped, not queued. Re-keying on
        // currentRoute keeps the captured route current.
        composeBridgeViewModel.autoCloseCommands.collect { command ->
            if (!shouldShow) return@collect
            when (command) {
                is MainAutoCloseCommand.Reset -> {
                    // A null seconds value falls back to the route's configured default.
                    remainSeconds = command.seconds ?: config.resolveSeconds(currentRoute)
                    paused = false
                    tickVersion += 1
                }

                MainAutoCloseCommand.Pause -> {
                    // Flipping paused changes a ticker key, which cancels the running loop; the
                    // loop also checks the flag itself.
                    paused = true
                }

                MainAutoCloseCommand.Resume -> {
                    paused = false
                    // The bump forces a restart even if the countdown was not paused, so a fresh
                    // full second passes before the next decrement.
                    tickVersion += 1
                }

                MainAutoCloseCommand.CloseNow -> {
                    onAutoClose(currentRoute)
                }
            }
        }
    }

    // Any key change cancels the running loop and starts a new one. With 5 seconds, decrements
    // happen at 1s, 2s, 3s, 4s and 5s; the fifth reaches 0 and triggers the close.
    LaunchedEffect(currentRoute, shouldShow, paused, tickVersion) {
        if (!shouldShow) return@LaunchedEffect
        if (paused) return@LaunchedEffect
        // A count of zero or less at start, such as a configured default of 0, closes at once
        // without waiting.
        if (remainSeconds <= 0) {
            onAutoClose(currentRoute)
            return@LaunchedEffect
        }

        // 1 秒后自减，避免第一次进入页面直接减一
        delay(1_000L)
        while (true) {
            if (paused) return@LaunchedEffect
            remainSeconds -= 1
            if (remainSeconds <= 0) {
                onAutoClose(currentRoute)
                return@LaunchedEffect
            }
            delay(1_000L)
        }
    }

    // Hidden routes render nothing, but the effects above stay composed and keep their state.
    if (!shouldShow) return

    // Shows the remaining whole seconds, updated by each decrement of remainSeconds.
    Text(
        text = "自动关闭：${remainSeconds}s",
        modifier = Modifier.offset(x = dp(19), y = dp(23)),
        color = Color.White,
        fontSize = sp(19),
        fontWeight = FontWeight.Bold
    )
}
