package nz.co.obretor.ondemand

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import com.bluelinelabs.conductor.Controller
import com.welveza.core4.util.Debounce
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import nz.co.obretor.ondemand.common.model.LoginResult
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R

/**
 * Drives the app the way a person with a remote does, for the start and for every part's job
 * tests (Robolectric, the manifest's OnDemandApp): launch from the manifest's launcher, follow the
 * activities the app starts, send D-pad keys and clicks, and show the screen.
 */
class AppDriver {

    /** The activities the app has started and not finished, the front one last. */
    private val stack = mutableListOf<ActivityController<out Activity>>()

    private val app = RuntimeEnvironment.getApplication()

    init {
        // A TV is worked with keys, so its windows are not in touch mode and buttons take focus.
        Instrumentation().setInTouchMode(false)
        // Clicks are debounced on the system clock, which each test starts again while the
        // debounce times of earlier tests stay: forget them, as a fresh process would.
        (Debounce::class.java.getDeclaredField("lastDebouncedGroups").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Screens that an earlier test left open are closed first (each test has its own app).
        closeAll(drivers.filter { it.app !== app })
        drivers += this
        // The device has an id, as every Android device does.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        }
        // The click debounce keeps the clock time of the last click in a static map, while each
        // test starts the clock again: forget the clicks of earlier tests.
        (Debounce::class.java.getDeclaredField("lastDebouncedGroups").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The activity in front. */
    val activity: Activity get() = stack.last().get()

    /**
     * Starts the manifest's TV launcher, ends the splash video and runs until the app settles on
     * the screen after the splash (normally MainTVActivity).
     */
    fun launch(): AppDriver {
        startServer()
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        start(Intent(launcher).setClassName(app, info.name))
        idle()
        endSplash()
        return this
    }

    /** Starts an activity of the app with [intent] (e.g. a deep link) and follows what it starts. */
    fun start(intent: Intent): AppDriver {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.let { if (it.get().isFinishing) finish(it) else it.stop() }
        stack += controller
        return idle()
    }

    /** Plays the splash video to its end, as the video view would. */
    fun endSplash(): AppDriver {
        val splash = stack.lastOrNull()?.get() as? SplashScreenTVActivity ?: return this
        val video = splash.findViewById<VideoView>(R.id.splash_videoView)
        shadowOf(video).onCompletionListener?.onCompletion(MediaPlayer())
        return idle()
    }

    /**
     * Runs the main looper and waits for background work (network, Rx and coroutine threads)
     * until nothing has happened for a while, then starts or finishes the activities the app asked
     * for. Returns after [timeoutMs] at most.
     */
    fun idle(timeoutMs: Long = 10_000): AppDriver {
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || followActivities()
            // The app's clock moves on with the wall clock, so delayed posts and animations run.
            looper.idleFor(Duration.ofMillis(STEP_MS))
            if (busy) quietSince = System.currentTimeMillis()
            if (System.currentTimeMillis() - quietSince > QUIET_MS) break
            Thread.sleep(STEP_MS)
        }
        return this
    }

    /** Runs until [condition] holds (or fails after [timeoutMs]). */
    fun idleUntil(timeoutMs: Long = 10_000, condition: (AppDriver) -> Boolean): AppDriver {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition(this)) {
            check(System.currentTimeMillis() < end) { "timed out; screen:\n" + screen() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            followActivities()
            Thread.sleep(STEP_MS)
        }
        return idle()
    }

    /** Starts the activities the app asked for and drops the finished ones; true when anything changed. */
    private fun followActivities(): Boolean {
        var changed = false
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            val component = next.component
            if (component == null || component.packageName != app.packageName) {
                external += next
                continue
            }
            val top = stack.lastOrNull()
            top?.pause()
            val cls = Class.forName(component.className).asSubclass(Activity::class.java)
            val started = Robolectric.buildActivity(cls, next).setup()
            // With CLEAR_TOP the host closes the running instance of the activity and those above it.
            val running = stack.indexOfFirst { it.get().javaClass == cls }
            if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && running >= 0) {
                stack.drop(running).forEach { it.get().finish(); finish(it) }
            } else {
                top?.let { if (it.get().isFinishing) finish(it) else it.stop() }
            }
            stack += started
            changed = true
        }
        for (controller in stack.toList()) {
            if (controller.get().isFinishing) {
                val wasTop = controller === stack.last()
                finish(controller)
                if (wasTop && stack.isNotEmpty()) stack.last().restart().resume()
                changed = true
            }
        }
        return changed
    }

    private fun finish(controller: ActivityController<out Activity>) {
        stack.remove(controller)
        controller.pause().stop().destroy()
    }

    /** Intents for other apps (browser, system settings) that the app started. */
    val external = mutableListOf<Intent>()

    /** True when the app has no activity left (it exited). */
    val exited: Boolean get() = stack.isEmpty()

    /** Sends one D-pad key: up, down, left, right, enter (centre) or back. */
    fun key(name: String): AppDriver = key(
        when (name.trim().lowercase()) {
            "up" -> KeyEvent.KEYCODE_DPAD_UP
            "down" -> KeyEvent.KEYCODE_DPAD_DOWN
            "left" -> KeyEvent.KEYCODE_DPAD_LEFT
            "right" -> KeyEvent.KEYCODE_DPAD_RIGHT
            "enter", "ok", "center" -> KeyEvent.KEYCODE_DPAD_CENTER
            "back" -> KeyEvent.KEYCODE_BACK
            else -> throw IllegalArgumentException("unknown key $name")
        }
    )

    /** Sends a key to the window in front (a dialog over the activity takes it), as the host does. */
    fun key(code: Int): AppDriver {
        val target = windows().last()
        val handled = target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        if (!handled) moveFocus(target, code)
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        return idle()
    }

    /** What the window does with an arrow key no view took: focus moves to the next view that way. */
    private fun moveFocus(root: View, code: Int) {
        val direction = when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> return
        }
        val focused = root.findFocus()
        if (focused == null) {
            root.restoreDefaultFocus()
            return
        }
        focused.focusSearch(direction)?.takeIf { it !== focused }?.requestFocus(direction)
    }

    /**
     * Signs in before [launch] with the stand-in's account through the app's own broker, as the
     * login screen does, and (with [chooseProfile]) picks the account's first profile, as the
     * profile screen does.
     */
    fun signIn(email: String = EMAIL, password: String = PASSWORD, chooseProfile: Boolean = true): AppDriver {
        startServer()
        val broker = TvnzPlay.CONSUMER_API()
        check(broker.login(email, password).blockingGet() == LoginResult.ALLOWED) { "the stand-in refused $email" }
        val app = OnDemandApp.shared
        app.userContext.setCurrentUser(broker.getProfile().blockingGet())
        if (chooseProfile) {
            val profiles = broker.getConsumerProfiles().blockingGet()
            app.userContext.consumerProfiles = profiles
            app.preference.currentProfileId = profiles.first().id
        }
        return this
    }

    /** Types [text] into the focused text field. */
    fun type(text: String): AppDriver {
        val field = windows().last().findFocus() as? EditText ?: throw IllegalStateException("no text field has focus:\n" + screen())
        field.append(text)
        field.setSelection(field.length())
        return idle()
    }

    /** Clicks the view with [id] in the front activity. */
    fun click(id: Int): AppDriver {
        activity.findViewById<View>(id).performClick()
        return idle()
    }

    /** Clicks the shown view whose text is [label]. */
    fun clickText(label: String): AppDriver {
        val view = windows().asReversed().flatMap { views(it) }.firstOrNull { it is TextView && it.isShown && it.text.toString() == label }
            ?: throw IllegalStateException("no \"$label\" on screen:\n" + screen())
        // The click goes to the view that takes it: the label itself or the item around it.
        var target: View = view
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        target.performClick()
        return idle()
    }

    /** The top controller of MainTVActivity's root router, if MainTVActivity is in front. */
    fun topController(): Controller? = (activity as? MainTVActivity)?.router?.backstack?.lastOrNull()?.controller

    /** The texts on screen, top to bottom (window by window, the front one last), and the focused view. */
    fun screen(): String {
        if (exited) return "== the app has closed"
        val lines = mutableListOf("== " + activity.javaClass.simpleName + (topController()?.let { " / " + it.javaClass.simpleName } ?: ""))
        val windows = windows()
        for (view in windows.flatMap { views(it) }) {
            if (view in windows && view !== windows.first()) lines += "-- window in front"
            if (view !is TextView || !view.isShown) continue
            val text = view.text?.toString().orEmpty()
            lines += when {
                view is EditText -> "  [" + (if (text.isEmpty()) "(" + (view.hint ?: "") + ")" else shown(view, text)) + "]" + focusMark(view)
                view is Button || view.isFocusable -> "  <" + text + ">" + focusMark(view)
                text.isNotBlank() -> "  " + text
                else -> continue
            }
        }
        val focused = windows.last().findFocus()
        lines += "focus: " + (focused?.let { describe(it) } ?: "none")
        if (external.isNotEmpty()) lines += "opened outside the app: " + external.last().let { it.action + " " + (it.data ?: "") }
        return lines.joinToString("\n")
    }

    /** Writes the front activity's windows, dialogs over it included, as a PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows()) {
            // The host dims what is behind a window that asks for it, and draws the window where it is placed.
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * The front activity's windows, bottom first: its own and those shown over it since (dialogs),
     * the front one last.
     */
    private fun windows(): List<View> {
        val root = activity.window.decorView
        val all = WindowManagerGlobal.getInstance().windowViews
        return listOf(root) + all.drop(all.indexOf(root) + 1).filter { it.isShown }
    }

    private fun views(root: View): List<View> {
        val out = mutableListOf<View>()
        fun walk(view: View) {
            out += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** A hidden password shows as dots, as on screen. */
    private fun shown(view: TextView, text: String) =
        if (view.transformationMethod is PasswordTransformationMethod) "•".repeat(text.length) else text

    private fun focusMark(view: View) = if (view.hasFocus()) "  *focused*" else ""

    private fun describe(view: View): String {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.let { shown(it, it.text.toString()) }?.takeIf { it.isNotBlank() }
        return view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: "")
    }

    companion object {
        private val drivers = mutableListOf<AppDriver>()

        /**
         * Closes the activities of every driver of this test, front first, as leaving the app does,
         * so that none of their screens lives on into the next test (the event bus is static).
         */
        fun closeAll(which: List<AppDriver> = drivers.toList()) {
            for (driver in which) {
                for (controller in driver.stack.asReversed()) runCatching { controller.pause() }.also { runCatching { controller.stop() }; runCatching { controller.destroy() } }
                driver.stack.clear()
                runCatching { driver.idle(1_000) }
                drivers.remove(driver)
            }
        }

        private const val QUIET_MS = 500L
        private const val STEP_MS = 20L

        /**
         * Starts the content-API stand-in (once per test sandbox) and points the app's fixed hosts
         * at it through the "ondemand.standin" setting. The setting is JVM-wide while each
         * Robolectric sandbox has its own server, so every call points it at this one again.
         */
        fun startServer(): StandInServer {
            val started = server ?: StandInServer().start(0)
            System.setProperty("ondemand.standin", started.url())
            server = started
            return started
        }

        private var server: StandInServer? = null

        /** The stand-in's account. */
        const val EMAIL = "viewer@example.com"
        const val PASSWORD = "letmein1"
    }
}
