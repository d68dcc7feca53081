/*
 * Checks the typed message, then hands it to a mail app with the support address and a fixed
 * subject, and finishes once the mail app starts.
 */
package product.clicklabs.jugnoo.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

/**
 * Writing to support by mail, where the in-app chat is off: the message goes to the mail app,
 * addressed to the support address.
 */
class SupportMailActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_mail)
        findViewById<android.view.View>(R.id.imageViewBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.bSendMail).setOnClickListener {
            val message = findViewById<EditText>(R.id.etSupportMessage).text.toString().trim()
            if (message.isEmpty()) {
                DialogPopup.alertPopup(this, "", getString(R.string.support_mail_alert_write_message))
                return@setOnClickListener
            }
            // A support_email saved in Prefs wins over the address built into the resources.
            val address = Prefs.with(this).getString("support_email", getString(R.string.support_email))
            // ACTION_SENDTO with a mailto: URI offers only apps that handle mail, not every app
            // that shares text.
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_mail_subject))
                    .putExtra(Intent.EXTRA_TEXT, message)
            // finish comes after startActivity, so when no app takes the intent the catch shows an
            // alert and the typed message stays on screen.
            try {
                startActivity(mail)
                finish()
            } catch (e: Exception) {
                DialogPopup.alertPopup(this, "", getString(R.string.support_mail_alert_no_mail_app))
            }
        }
    }
}
