package com.miterix.selfopencard.features.main

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

/**
 * Hosts a Fragment as a Compose destination: a FragmentContainerView is placed in the composition
 * and the fragment is added to the activity's FragmentManager while the page is composed, and
 * removed when it leaves. The fragment gets "arg_compose_hosted" = true and "arg_compose_route" =
 * pageKey (BaseFragment keys its card reader page, loading owner and saved view state on them),
 * then the bundle the previous page left under this route in MainActivity.fragmentDatas
 * (navigateComposeToRoute); entries in args are put after these and win.
 */
@Composable
fun ComposeFragmentPage(
    pageKey: String,
    fragmentClass: Class<out Fragment>,
    modifier: Modifier = Modifier.fillMaxSize(),
    args: Bundle? = null,
) {
    // The cast throws if this is hosted outside a FragmentActivity, as in MainScreen.
    val activity = LocalContext.current as FragmentActivity
    val fragmentManager = activity.supportFragmentManager
    val containerId = remember(pageKey) { View.generateViewId() }
    AndroidView(
        modifier = modifier,
        factory = { context -> FragmentContainerView(context).apply { id = containerId } },
        update = { view -> view.id = containerId },
    )
    DisposableEffect(fragmentManager, pageKey, fragmentClass) {
        val fragment = fragmentManager.fragmentFactory
            .instantiate(activity.classLoader, fragmentClass.name)
        fragment.arguments = Bundle().apply {
            putBoolean("arg_compose_hosted", true)
            putString("arg_compose_route", pageKey)
            MainActivity.fragmentDatas[pageKey]?.let { putAll(it) }
            args?.let { putAll(it) }
        }
        // Committed asynchronously, so the container view is attached when the fragment looks for it.
        // Reordering lets an add and remove still pending together (the page left before the add ran,
        // its container gone) cancel out instead of creating the view.
        fragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(containerId, fragment, "compose_fragment:$pageKey")
            .commitAllowingStateLoss()
        onDispose {
            fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .remove(fragment)
                .commitAllowingStateLoss()
        }
    }
}

/**
 * A fragment drawn over the current page (e.g. the open-card charge layer on the web view). It is
 * hosted like [ComposeFragmentPage] under the key "pageKeyPrefix:hostRoute" while visible.
 */
@Composable
fun ComposeFragmentOverlay(
    visible: Boolean,
    hostRoute: String,
    fragmentClass: Class<out Fragment>,
    modifier: Modifier = Modifier,
    pageKeyPrefix: String,
    embeddedArgs: Bundle? = null,
) {
    if (!visible) return
    ComposeFragmentPage(
        pageKey = "$pageKeyPrefix:$hostRoute",
        fragmentClass = fragmentClass,
        modifier = modifier,
        args = embeddedArgs,
    )
}
