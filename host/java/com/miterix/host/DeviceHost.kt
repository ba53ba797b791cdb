// The host that runs the app on this machine (not a test, not part of the app): Robolectric plays the
// device. It starts the manifest's App and launcher activity, follows every activity the app starts,
// keeps the main looper running, prints what is on screen and feeds a user's input from a script file
// or stdin. Started by the README's start command (exec:exec@start in pom.xml).
//
// Commands, one a line ('#' starts a comment):
//   show                  text of the windows on screen (views and Compose semantics); [tap] = clickable,
//                         [field] = text field, * = focused
//   shot <file.png>       screenshot of the screen
//   tap <text>            taps the first clickable thing showing that text (exact, else containing it; a label: the field
//                         beside it) in the windows a finger reaches (a dialog keeps the page below from touches)
//   type <text>           types into the focused field, else the first empty one
//   back                  presses the back key
//   scan <code>           the USB scan gun reads a code (scan feed file devices/scan.txt)
//   card k=v k=v ...      places an ID card on the reader (feed file devices/idcard.txt): name, sex,
//                         nation, born (yyyyMMdd), address, no, apartment, period (yyyy.MM.dd-yyyy.MM.dd),
//                         head_photo (an image file; a plain one if not given)
//   pay [order]           the guest pays the order (default: the latest) on the phone: the cloud stand-in
//                         pushes paySuccess
//   sms <phone>           types the verify code the stand-ins last sent to that phone (as read off the phone)
//   standin <path?query>  a control of the stand-ins (http://127.0.0.1:9003/standin/<path>): what happens off the
//                         kiosk (an update offered, a push sent, …); prints the answer
//   start <activity> [key=value …]  starts an activity of the app with string extras, as `am start -n` does;
//                         the activity as package/class, package/.class or a class name
//   wait <seconds>        lets the app run
//   quit
//
// The host also plays the device's installer: an install broadcast the app sends (android.intent.action.appinstall,
// or the vendors' silent-install ones) has the named APK "installed" (checked, kept under target/installed/), and
// the app then gets PACKAGE_ADDED and PACKAGE_REPLACED for it, as after a real install.
package com.miterix.host

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.Instant
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-port-xhdpi") // a 1080x1920 portrait kiosk screen
class DeviceHost {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("host.script", args.firstOrNull().orEmpty())
            standins.StandInServers().start() // the server stand-ins (stubs/servers), up before the app
            val quit = Thread { println("(the app ended the process; its log: target/host-logcat.txt)") }
            Runtime.getRuntime().addShutdownHook(quit) // the app exits by itself after a crash (its CrashHandler) or kills its own process (step)
            val result = JUnitCore().run(DeviceHost::class.java)
            Runtime.getRuntime().removeShutdownHook(quit)
            result.failures.forEach { System.err.println("(the app stopped)\n${it.trace}") }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var toasts = 0
    private var broadcasts = 0

    /** Something on screen: its text, and what a finger or the keyboard can do with it. */
    private class Item(val text: String, val click: (() -> Unit)?, val setText: ((String) -> Unit)?, val focused: Boolean, val empty: Boolean, val top: Float, val bottom: Float) {
        override fun toString() = (if (setText != null) "[field${if (focused) "*" else ""}] " else if (click != null) "[tap] " else "") + text
    }

    @Test
    fun run() {
        setUpDevice()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest has no launcher activity")
        start(launch)
        val input = LinkedBlockingQueue<String>()
        Thread({
            val script = System.getProperty("host.script").orEmpty()
            (if (script.isEmpty()) System.`in`.bufferedReader() else File(script).bufferedReader()).useLines { lines -> lines.forEach(input::put) }
            input.put("quit")
        }, "host-input").apply { isDaemon = true }.start()
        repeat(20) { step(50) }
        while (true) {
            val line = input.poll()?.trim()
            if (line == null) { step(50); continue }
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val (cmd, arg) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
            when (cmd) {
                "show" -> show()
                "shot" -> shot(File(arg.ifEmpty { "screen.png" }))
                "tap" -> tap(arg)
                "type" -> type(arg)
                "back" -> back()
                "scan" -> feedFile("wsm.scan.file", "scan.txt").let { feed(it, (if (it.isFile) it.readText() else "") + arg + "\n") }
                "card" -> feed(feedFile("zenridex.idcard.file", "idcard.txt"), arg.split(Regex("\\s+(?=\\w+=)")).joinToString("\n", postfix = "\n") +
                    if ("head_photo=" in arg) "" else "head_photo=${photo()}\n")
                "pay" -> println(runCatching { URL("http://127.0.0.1:9003/standin/pay" + if (arg.isEmpty()) "" else "?order_id=$arg").readText() }
                    .getOrElse { "(no such order to pay)" })
                "sms" -> type(Regex("\"$arg\":\"(\\d+)\"").find(URL("http://127.0.0.1:9003/standin/state").readText())?.groupValues?.get(1).orEmpty())
                "standin" -> println(runCatching { URL("http://127.0.0.1:9003/standin/" + urlSafe(arg)).readText() }.getOrElse { "(stand-in: ${it.message})" })
                "start" -> startCommand(arg)
                "wait" -> repeat(((arg.toDoubleOrNull() ?: 1.0) * 20).toInt()) { step(50) }
                "quit" -> return
                else -> println("(unknown command: $cmd)")
            }
            repeat(6) { step(50) }
        }
    }

    /** What the kiosk's owner has done to the device before the app runs: external storage present, all-files access and the app's permissions granted. */
    private fun setUpDevice() {
        // A display that draws a frame every 16 ms of the clock, as the clock goes (by default Robolectric
        // draws the next frame at once, so an endless animation never lets the looper go idle)
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) // the device's clock (Robolectric's starts at 1970)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")) // the café's zone, the one its clock shows (GMT+08:00); the stand-ins stamp their records in it
        ShadowBuild.setModel("A80") // a model the app lists as a 1080x1920 portrait kiosk (CommonConstants), so its sizes match the screen
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*requested)
        // the café's network: the active connection reaches the internet (Coil loads pictures only when a network says so)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        EthernetStandIn.install(app) // the device's "ethernet" system service (the provisioning tool sets eth0's address through it)
        // the manifest's content providers, which a device creates as the process starts and Robolectric doesn't
        // (androidx.startup's starts ProcessLifecycleOwner: the face flow asks it whether the app is in front)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    }

    /** Runs the device for [ms]: real time for the app's threads, then the main looper's clock. */
    private fun step(ms: Long) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        if (ShadowProcess.wasKilled(Process.myPid())) System.exit(0) // the app killed its own process: a device ends it there
        layOut()
        while (true) start(shadowOf(app).nextStartedActivity ?: break)
        shadowOf(app).broadcastIntents.let { sent -> while (broadcasts < sent.size) install(sent[broadcasts++]) }
        if (reapFinished()) stack.lastOrNull()?.restart()?.resume() ?: println("(no activity left: the app is closed)")
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            val toast = ShadowToast.getLatestToast()
            println("(toast) ${ShadowToast.getTextOfLatestToast() ?: texts(toast.view)}")
        }
    }

    /**
     * Measures and places what Compose changed, as a device's next frame would: a Compose root lays out
     * its changes when it draws, and nothing draws here (no surface), so new nodes (the home menu, once
     * the cloud's menu arrives) would stay unplaced and out of sight until a screenshot.
     */
    private fun layOut() {
        fun roots(v: View): List<View> = listOfNotNull(v.takeIf { it is RootForTest }) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        for (w in windowViews()) for (r in roots(w)) (r as RootForTest).measureAndLayoutForTest()
    }

    /** Starts an activity the way the system would for this intent (task flags, launch modes). */
    private fun start(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("(leaves the app: $intent)")
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { it.get().finish() }
            reapFinished()
        }
        val existing = stack.indexOfLast { it.get().javaClass.name == info.name && !it.get().isFinishing }
        val reuse = existing >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ||
            intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ||
            (existing == stack.lastIndex && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)))
        if (reuse) {
            stack.drop(existing + 1).forEach { it.get().finish() }
            val uncovered = reapFinished()
            stack[existing].newIntent(intent)
            if (uncovered) stack[existing].restart().resume()
            println("(activity ${info.name.substringAfterLast('.')}: new intent)")
            return
        }
        val below = stack.lastOrNull()
        below?.pause()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent)
        stack += controller
        println("(activity ${info.name.substringAfterLast('.')})")
        controller.setup()
        below?.stop()
    }

    /** `start`: an explicit intent with string extras, as `am start -n COMPONENT --es key value …` sends it. */
    private fun startCommand(arg: String) {
        val words = arg.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val name = words.firstOrNull() ?: return println("(start what?)")
        val pkg = name.substringBefore('/', app.packageName)
        val cls = name.substringAfter('/').let { if (it.startsWith(".")) pkg + it else it }
        val intent = Intent().setComponent(ComponentName(pkg, cls)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        words.drop(1).forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        start(intent)
    }

    /**
     * The device's installer: an install broadcast names an APK (the vendors' silent installs, or the system's
     * appinstall); it is installed when the file is there (a device's /sdcard is its external storage), and the
     * system then announces the package to the app.
     */
    private fun install(intent: Intent) {
        if (intent.action !in setOf("android.intent.action.appinstall", "android.intent.action.SILENTINSTALL", "com.zenridex.install.androidp.apk.BROADCAST")) return
        val path = listOf("apkPath", "packagePath", "quiet_install").firstNotNullOfOrNull { intent.getStringExtra(it) }.orEmpty()
        val apk = listOf(File(path.replaceFirst(Regex("^/sdcard/"), Environment.getExternalStorageDirectory().path + "/")), File(path)).firstOrNull { it.isFile }
            ?: return println("(installer: no package at \"$path\")")
        val pkg = intent.getStringExtra("packName") ?: intent.getStringExtra("packageName") ?: app.packageName
        apk.copyTo(File("target/installed/$pkg.apk"), overwrite = true)
        println("(installer: $pkg installed from $path, kept as target/installed/$pkg.apk)")
        val data = Uri.fromParts("package", pkg, null)
        for (action in listOf(Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED)) {
            val announce = Intent(action, data).putExtra(Intent.EXTRA_REPLACING, true)
            // to the receivers the manifest declares, as the system delivers them (Robolectric delivers only to registered ones)
            for (r in app.packageManager.queryBroadcastReceivers(announce, 0)) {
                println("(${action.substringAfterLast('.')} → ${r.activityInfo.name.substringAfterLast('.')})")
                (Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, Intent(announce).setComponent(ComponentName(app, r.activityInfo.name)))
            }
        }
    }

    /**
     * Destroys the activities that finished (all but the top one are stopped already); true when the top
     * one went, so the one now on top is to be brought back.
     */
    private fun reapFinished(): Boolean {
        val top = stack.lastOrNull()
        for (c in stack.filter { it.get().isFinishing }) {
            if (c === top) c.pause().stop()
            c.destroy()
            stack.remove(c)
            println("(activity ${c.get().javaClass.simpleName} finished)")
        }
        return top != null && top !== stack.lastOrNull()
    }

    /** The windows on screen, bottom to top: those of the top activity and of no activity (not the covered activities' own). */
    private fun windows(): List<View> {
        val top = stack.lastOrNull()?.get()
        val covered = stack.dropLast(1).mapNotNull { it.get().window?.peekDecorView() }
        return windowViews().filter { v ->
            val owner = generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity }
            v.visibility == View.VISIBLE && v.isAttachedToWindow && (owner == null || owner === top) && covered.none { it === v }
        }
    }

    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>).filterIsInstance<View>()
    }

    private fun items(root: View): List<Item> = mutableListOf<Item>().also { viewItems(root, it) }

    private fun viewItems(v: View, out: MutableList<Item>) {
        if (!v.isShown) return
        val r = Rect()
        val seen = v.getGlobalVisibleRect(r)
        val tap = clickable(v)?.let { c -> { c.performClick(); Unit } }
        when {
            v is RootForTest -> composeItems(v.semanticsOwner.rootSemanticsNode, out)
            !seen -> {}
            v is EditText -> out += Item("${v.hint?.let { "‹$it› " } ?: ""}\"${v.text}\"", { v.requestFocus(); v.performClick() },
                { v.setText(it); v.setSelection(v.length()) }, v.isFocused, v.text.isEmpty(), r.top.toFloat(), r.bottom.toFloat())
            v is TextView && v.text.isNotBlank() -> out += Item(v.text.toString(), tap, null, false, false, r.top.toFloat(), r.bottom.toFloat())
            !v.contentDescription.isNullOrBlank() -> out += Item("‹${v.contentDescription}›", tap, null, false, false, r.top.toFloat(), r.bottom.toFloat())
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) viewItems(v.getChildAt(i), out)
    }

    /** The text of a view not on screen (a toast's). */
    private fun texts(v: View?): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }.trim()
        else -> ""
    }

    private fun clickable(v: View): View? = generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable && it.isEnabled }

    private fun composeItems(n: SemanticsNode, out: MutableList<Item>) {
        val c = n.config
        val editable = c.getOrNull(SemanticsProperties.EditableText)?.text
        val setText = c.getOrNull(SemanticsActions.SetText)?.action
        val text = listOfNotNull(
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") { "‹$it›" },
            editable?.let { "\"$it\"" },
        ).filter { it.isNotBlank() }.joinToString(" ")
        if (n.layoutInfo.isPlaced && (text.isNotEmpty() || setText != null)) {
            val click = if (c.getOrNull(SemanticsProperties.Disabled) != null) null
            else generateSequence(n) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick)?.action }
            val b = n.boundsInWindow
            out += Item(text, click?.let { a -> { a(); Unit } }, setText?.let { a -> { s: String -> a(AnnotatedString(s)); Unit } },
                c.getOrNull(SemanticsProperties.Focused) == true, editable.isNullOrEmpty(), b.top, b.bottom)
        }
        n.children.forEach { composeItems(it, out) }
    }

    private fun show() {
        val ws = windows()
        if (ws.isEmpty()) println("(nothing on screen)")
        for (w in ws) {
            println("-- ${if (w === stack.lastOrNull()?.get()?.window?.decorView) stack.last().get().javaClass.simpleName else "window ${w.javaClass.simpleName}"}")
            for (row in rows(items(w))) println("  " + row.joinToString("") { (sep, item) -> sep + item })
        }
    }

    /**
     * The items a row at a time, each with what goes before it on its line: things side by side on screen
     * (a label and its field, a label spelled one Text a character) share a line.
     */
    private fun rows(items: List<Item>): List<List<Pair<String, Item>>> {
        val rows = mutableListOf<MutableList<Pair<String, Item>>>()
        var last: Item? = null
        for (i in items) {
            if (last != null && (i.top + i.bottom) / 2 in last.top..last.bottom) {
                val glued = last.text.length == 1 && i.text.length == 1 && last.click == null && i.click == null
                rows.last() += (if (glued) "" else "  ") to i
            } else rows += mutableListOf("" to i)
            last = i
        }
        return rows
    }

    private fun tap(text: String) {
        val all = touched().map(::items)
        val tappable = all.flatten().filter { it.click != null }
        // a label taps the field beside it on its row (its own row may be clickable too: a tap there hits the row)
        val field = all.flatMap(::rows).firstNotNullOfOrNull { row ->
            row.indexOfFirst { it.second.setText != null }.takeIf { it > 0 && row.take(it).joinToString("") { (sep, i) -> sep + i.text }.trim() == text }?.let { row[it].second }
        }
        val item = field ?: tappable.firstOrNull { it.text == text } ?: tappable.firstOrNull { it.text.contains(text) }
            // a plain label taps the field or button beside it on its row
            ?: all.flatMap(::rows).firstOrNull { row -> row.filter { it.second.click == null }.joinToString("") { it.first + it.second.text }.trim() == text }
                ?.firstOrNull { it.second.click != null }?.second
        if (item == null) println("(nothing to tap shows \"$text\")") else item.click!!()
    }

    /** The windows a finger reaches, top first: down to the first touch-modal one (a dialog keeps touches from the page below). */
    private fun touched(): List<View> {
        val out = mutableListOf<View>()
        for (w in windows().reversed()) {
            val flags = (w.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0
            if (flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) continue
            out += w
            if (flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0) break
        }
        return out
    }

    private fun type(text: String) {
        val fields = windows().reversed().flatMap(::items).filter { it.setText != null }
        val field = fields.firstOrNull { it.focused } ?: fields.firstOrNull { it.empty }
        if (field == null) println("(no field to type into)") else field.setText!!(text)
    }

    private fun back() {
        val w = windows().lastOrNull() ?: return println("(nothing on screen)")
        w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun feedFile(property: String, name: String) =
        System.getProperty(property)?.let(::File) ?: File(app.filesDir, "devices/$name")

    /** [s] as a URL carries it: what it can't hold as written (quotes, braces, spaces, Chinese) percent-encoded; %XX, & and = stay. */
    private fun urlSafe(s: String) = s.toByteArray().joinToString("") { b ->
        val c = (b.toInt() and 0xFF).toChar()
        if (c.code < 0x80 && (c.isLetterOrDigit() || c in "-._~%&=?/:,+*!$'()@;")) "$c" else "%%%02X".format(b.toInt() and 0xFF)
    }

    /** Writes a device's feed file whole: a temp file renamed into place, as the stand-ins ask. */
    private fun feed(file: File, content: String) {
        file.parentFile?.mkdirs()
        File(file.path + ".tmp").apply { writeText(content) }.renameTo(file)
    }

    /** A card's photo when none is given (every ID card carries one): a plain grey 102x126 picture. */
    private fun photo(): String = File(app.filesDir, "devices/head.png").apply {
        parentFile?.mkdirs()
        outputStream().use { Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    private fun shot(file: File) {
        val dm = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.BLACK) }
        val at = IntArray(2)
        for (w in windows()) {
            val params = w.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            w.getLocationOnScreen(at)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screenshot ${file.path}, ${bitmap.width}x${bitmap.height})")
    }
}
