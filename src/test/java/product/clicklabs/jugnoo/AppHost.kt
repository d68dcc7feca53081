/*
 * Keeps its own back stack of ActivityControllers. launch pushes an activity and stops the one
 * below, or empties the stack for FLAG_ACTIVITY_CLEAR_TASK. settle advances the main looper in 100
 * ms slices and does what a device would: it launches started activities, runs started services,
 * and pops a finishing top screen. Steps come from the steps system property. show prints the
 * visible texts of the window on top, and save renders the top activity.
 */
package product.clicklabs.jugnoo

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's host: runs the stand-in server, starts the app as a device would (the Application
 * from the manifest, then the launcher activity from its MAIN/LAUNCHER filter, with location
 * allowed, in the service area), lets the first screen come up, then plays the user's steps, if any:
 *   type <view id> <text> | click <view id> | otp <view id> <phone> (the OTP the stand-in sent) | back
 * After each step it prints the screen's texts; at the end it saves target/screen.png.
 * Run by `./run.sh start ["step; step; ..."]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppHost {

    /**
     * Ordered bottom to top. top() is the last entry, and every step acts on it or on a dialog
     * over it.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private lateinit var server: StandInServer

    @Test
    fun start() {
        // The same port AppTest binds. If another run holds it, this constructor throws, with no
        // retry here.
        server = StandInServer(8123).apply { start() }
        val app = RuntimeEnvironment.getApplication()
        // Granted before the launcher activity starts, so the permission already holds when the
        // first screen checks it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The device stands in the stand-in's service area (Sector 17), as in the tests.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = 30.7398; it.longitude = 76.7827
        })
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails when the package has no launcher activity or more than one.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        // A copy of the launcher intent with its class set, since launch loads the activity class
        // from intent.component.
        launch(Intent(launcher).setClassName(app, info.name))
        settle()
        show()
        // An absent or empty property gives one empty string, which the filter drops, so the app
        // is only started and saved. For example, "type etSearch Sector 22; click btnGo" gives
        // ["type", "etSearch", "Sector 22"] and then ["click", "btnGo"].
        System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            println("> $step")
            act(step.split(" ", limit = 3))
            settle()
            show()
        }
        // Drawn from the top activity's window, not window(), so a dialog still showing at the end
        // is not in the picture.
        save(top().window.decorView)
        server.stop()
    }

    private fun top(): Activity = stack.last().get()

    private fun launch(intent: Intent) {
        // A clearing intent destroys every held activity, newest first, before the new one is
        // pushed.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.reversed().forEach { it.pause().stop().destroy() }
            stack.clear()
        }
        // The old top is stopped but kept, so that a later finish of the new one can restart it.
        stack.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup takes the activity through create, start, post-create, resume and visible.
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    /** Lets the app run for a while, starting what it starts and closing what it finishes. */
    private fun settle() {
        // A wall-clock budget of 3 s. Each pass sleeps at least 20 ms but moves the looper 100 ms,
        // so at most about 150 passes give up to about 15 s of looper time.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // nextStartedActivity removes the intent it returns, so each started activity is
            // launched once, at most one per pass.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) launch(next)
            // At most one started service per pass, each run in a new instance.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let { run(it) }
            // The bottom entry is never popped, so a launcher that finishes stays on the stack.
            if (stack.size > 1 && top().isFinishing) {
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                // The screen below is restarted, resumed and given focus again, as when a device
                // returns to it.
                stack.last().restart().resume().windowFocusChanged(true)
            } else {
                stack.last().windowFocusChanged(true)
            }
            Thread.sleep(20)
        }
    }

    /** Runs a service the app started, as the device would. */
    @Suppress("UNCHECKED_CAST")
    private fun run(service: Intent) {
        // startCommand with flags 0 and start id 1 on a new instance every time, so nothing is
        // kept between runs of a service.
        Robolectric.buildService(Class.forName(service.component!!.className) as Class<out Service>, service).create().startCommand(0, 1)
    }

    /** The window the user sees: the dialog on top, if one shows, else the top screen. */
    private fun window(): View {
        // The latest dialog may already be dismissed; isShowing sends that case back to the top
        // screen.
        val dialog = ShadowDialog.getLatestDialog()
        return if (dialog != null && dialog.isShowing) dialog.window!!.decorView else top().window.decorView
    }

    private fun view(name: String): View {
        // The id is found by resource name in the app's package. The dialog is searched first,
        // then the screen under it.
        val id = top().resources.getIdentifier(name, "id", top().packageName)
        return window().findViewById(id) ?: top().window.decorView.findViewById(id)
            ?: throw IllegalArgumentException("no view $name on this screen")
    }

    private fun act(words: List<String>) {
        // A step splits into at most three words, so type takes the rest of the step as its text,
        // spaces included, and types nothing when no text is given. otp uses the code the server
        // holds for the phone; with none there, setText(null) empties the field.
        when (words[0]) {
            "type" -> (view(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "click" -> view(words[1]).performClick()
            "otp" -> (view(words[1]) as EditText).setText(server.pendingOtps[words[2]])
            "back" -> top().onBackPressed()
            else -> throw IllegalArgumentException("unknown step ${words[0]}")
        }
    }

    private fun show() {
        println("Screen: ${top().javaClass.simpleName}")
        texts(window()).forEach { println("  text: $it") }
    }

    /**
     * Walks the tree depth-first in child order. A hidden parent hides its whole subtree, and
     * blank texts are dropped. EditTexts are TextViews, so typed text is printed too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(root: View) {
        val file = File("target/screen.png")
        try {
            // Each side is at least 1, because createBitmap rejects a zero size, which a root that
            // was never laid out has.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${file.absolutePath}")
        } catch (e: Throwable) {
            println("No picture on this machine: $e")
        }
    }
}
