/*
 * Drives profile verification end to end against the test server. A host activity shows the
 * verification list, and a tapped document opens its upload screen. Each test then checks both the
 * UI and the document record the server stored, read back through serverDocument, so the
 * assertions see what was saved and not only what the screen shows. Lists are measured and laid
 * out by hand before rows are read, so that the RecyclerView has child views to index. waitUntil
 * bridges the asynchronous network calls between one step and the next.
 */
package product.clicklabs.jugnoo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.fragments.DocumentUploadFragment
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment
import product.clicklabs.jugnoo.retrofit.model.DocumentData
import product.customer.alfa.R
import java.io.File

/** Profile verification: the documents' statuses, their images (camera or gallery) and fields. */
class DocumentsTest : AccountAppTest() {

    /** Hosts the two screens as the partner screen does: a document tapped opens its upload. */
    class Host : BaseAppCompatActivity(), ProfileVerificationFragment.InteractionListener,
        DocumentUploadFragment.InteractionListener {
        /**
         * Counts onSubmitSuccess calls; the fields test expects exactly one after a successful
         * save.
         */
        var submitted = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setTheme(R.style.AppTheme)
            // The document_type extra is passed on to the list fragment, and the tests use 0 and 5
            // to reach different documents; commitNow makes the fragment present before setup()
            // returns.
            supportFragmentManager.beginTransaction().add(android.R.id.content,
                ProfileVerificationFragment.newInstance(intent.getIntExtra("document_type", 0), false)).commitNow()
        }

        /**
         * Added to the back stack so back returns to the list; commit() runs later, which is why
         * the tests wait for the upload screen instead of reading it at once.
         */
        override fun onDocumentSelected(documentData: DocumentData, documentType: Int) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, DocumentUploadFragment.newInstance(documentData, documentType))
                .addToBackStack(null).commit()
        }

        override fun onSubmitSuccess() {
            submitted++
        }

        /**
         * Left empty, because the tests read the documents from the RecyclerView instead.
         */
        override fun onDocumentsFetched(documentDatas: ArrayList<DocumentData>) {
        }
    }

    /**
     * Each call builds a fresh activity; the type extra has to be on the intent before setup(),
     * because onCreate reads it.
     */
    private fun host(type: Int) = Robolectric.buildActivity(Host::class.java,
        Intent(app, Host::class.java).putExtra("document_type", type)).setup().get()

    private fun documentRows(host: Host): RecyclerView {
        val list = host.findViewById<RecyclerView>(R.id.rvVerificationDocs)
        // The adapter fills only after the fetch returns, so rows are read only once it holds at
        // least one item.
        waitUntil("the documents") { (list.adapter?.itemCount ?: 0) > 0 }
        // Fixed 1080 by 2000 bounds make the list create child views that getChildAt can return.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return list
    }

    /**
     * Finds the stored record by doc_id among the user's documents; it throws if the user has none
     * or the id is absent, which fails the test at that point.
     */
    private fun serverDocument(userId: Int, docId: Int) =
        server.history.documentsByUser[userId]!!.map { it.asJsonObject }.first { it.get("doc_id").asInt == docId }

    @Test
    fun documentImageIsPickedFromTheGalleryUploadedAndDeleted() {
        val user = signIn("+16505550301", "Asha")
        val host = host(0)
        val list = documentRows(host)
        // A fresh user starts at Pending, and row 1 is the Photo document, whose status reads
        // Upload until it has an image.
        assertEquals("Status: Pending", text(host.window.decorView, R.id.tvStatus))
        val photo = list.getChildAt(1)
        assertEquals("Photo", text(photo, R.id.tvDocumentName))
        assertEquals("Upload", text(photo, R.id.tvDocumentStatus))
        click(photo)
        // This document is expected to offer exactly one image slot.
        waitUntil("the upload screen") { host.findViewById<RecyclerView>(R.id.rvDocImages)?.adapter?.itemCount == 1 }

        val images = host.findViewById<RecyclerView>(R.id.rvDocImages)
        images.measure(0, 0); images.layout(0, 0, 1080, 300)
        click(images.getChildAt(0).findViewById<ImageView>(R.id.ivDocImage1))
        // The image dialog offers gallery and camera; choosing the gallery must start an
        // ACTION_PICK_IMAGES request for a result.
        click(latestDialog()!!.findViewById(R.id.lytGalleryPick))
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)

        // Writes a real 40 by 30 PNG into the cache dir, so the upload has image bytes that
        // decode.
        val picked = File(app.cacheDir, "licence.png").apply { outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        // Feeds the file's URI back as the picker's result, as the system would after the user
        // picks.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The label reads Uploaded at once, before the server's confirmation arrives.
        assertEquals("Uploaded", text(host.window.decorView, R.id.tvDocStatus))
        waitUntil("the upload") { alertMessage() == "Your document has been uploaded." }
        val uploaded = serverDocument(user.userId, 2)
        assertTrue(uploaded.getAsJsonArray("images")[0].asString.startsWith("http://127.0.0.1:8123/documents/"))
        // An upload sets doc_status to 1; deleting it below sets the status back to 0 and leaves
        // an empty string where the image entry was, instead of removing it.
        assertEquals(1, uploaded.get("doc_status").asInt)

        // The uploaded image can be deleted again.
        waitUntil("the refresh") { images.layout(0, 0, 1080, 300); images.getChildAt(0)?.findViewById<View>(R.id.deleteImage1)?.visibility == View.VISIBLE }
        click(images.getChildAt(0).findViewById(R.id.deleteImage1))
        assertEquals("Are you sure you want to delete this image?", alertMessage())
        tapAlert()
        waitUntil("the deletion") { alertMessage() == "The image has been deleted." }
        assertEquals("", serverDocument(user.userId, 2).getAsJsonArray("images")[0].asString)
        assertEquals(0, serverDocument(user.userId, 2).get("doc_status").asInt)
    }

    @Test
    fun cameraNeedsItsPermissionFirst() {
        signIn("+16505550302", "Ravi")
        val host = host(0)
        click(documentRows(host).getChildAt(1))
        waitUntil("the upload screen") { host.findViewById<RecyclerView>(R.id.rvDocImages)?.adapter?.itemCount == 1 }
        val images = host.findViewById<RecyclerView>(R.id.rvDocImages)
        images.measure(0, 0); images.layout(0, 0, 1080, 300)
        click(images.getChildAt(0).findViewById<ImageView>(R.id.ivDocImage1))
        click(latestDialog()!!.findViewById(R.id.lytCameraPick))
        // The tap must request the CAMERA permission, which the shadow records as the last
        // permission request.
        assertTrue(shadowOf(host).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.CAMERA))
    }

    @Test
    fun documentFieldsAreCheckedThenSaved() {
        val user = signIn("+16505550303", "Mei")
        // Type 5 leads to a document that is made of three text fields instead of images.
        val host = host(5)
        click(documentRows(host).getChildAt(0))
        waitUntil("the fields") { host.findViewById<ConstraintLayout>(R.id.clRoot)?.let { views(it).filterIsInstance<EditText>().size == 3 } == true }
        val fields = views(host.findViewById(R.id.clRoot)).filterIsInstance<EditText>()
        assertEquals(listOf("Account number", "Confirm account number", "Account type"), fields.map { it.hint.toString() })
        val labels = views(host.findViewById(R.id.clRoot)).filterIsInstance<TextView>().filter { it !is EditText }.map { it.text.toString() }
        // Required fields carry an asterisk in their label; Account type has none.
        assertTrue(labels.containsAll(listOf("Account number*", "Confirm account number*", "Account type")))

        val submit = host.findViewById<View>(R.id.btSubmit)
        click(submit)
        // With every field empty, the toast names the first required field.
        assertEquals("Please fill in Account number.", ShadowToast.getTextOfLatestToast())

        fields[0].setText("12345678")
        fields[1].setText("12345679")
        click(submit)
        // Both account fields are filled but differ, which gives the mismatch toast.
        assertEquals("Account number do not match", ShadowToast.getTextOfLatestToast())

        fields[1].setText("12345678")
        // Account type is not typed: tapping it opens a single-choice dialog, and picking index 1
        // writes Current into the field.
        click(fields[2])
        val choices = shadowOf(android.app.AlertDialog::class.java.cast(latestDialog())).items
        assertEquals(listOf("Savings", "Current"), choices.map { it.toString() })
        shadowOf(android.app.AlertDialog::class.java.cast(latestDialog())).clickOnItem(1)
        assertEquals("Current", fields[2].text.toString())

        click(submit)
        waitUntil("the save") { alertMessage() == "Your details have been saved." }
        tapAlert()
        // The listener has been called by the time the success alert is dismissed.
        assertEquals(1, host.submitted)
        val saved = serverDocument(user.userId, 3)
        // Values are stored in field order, and the confirmation field is stored too.
        assertEquals(listOf("12345678", "12345678", "Current"),
            saved.getAsJsonArray("doc_fields").map { it.asJsonObject.get("value").asString })
        assertEquals(1, saved.get("doc_status").asInt)
    }
}
