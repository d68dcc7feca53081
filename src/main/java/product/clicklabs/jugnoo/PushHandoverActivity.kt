/*
 * Works as a pass-through screen. It builds a fresh intent that carries over the original extras,
 * data and action, starts it, and finishes at once so it never stays on screen.
 */
package product.clicklabs.jugnoo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import product.clicklabs.jugnoo.home.HomeActivity

/**
 * Forwards the launching intent to HomeActivity if it is already running,
 * otherwise to SplashNewActivity.
 */
class PushHandoverActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = Intent()
        // A non-null interruptHandler is treated as the sign that HomeActivity is running. The
        // reorder flag brings that existing instance to the front.
        if (HomeActivity.interruptHandler != null) {
            intent.setClass(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        } else {
            intent.setClass(this, SplashNewActivity::class.java)
        }

        // Extras, data and action are all copied, so the destination receives the same payload
        // this screen was started with.
        intent.putExtras(this.intent)
        intent.data = this.intent.data
        intent.action = this.intent.action

        startActivity(intent)
        finish()
    }
}
