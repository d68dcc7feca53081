/*
 * Registers a ContentProvider that stores and serves nothing: insert, query and getType return
 * null, update and delete report zero rows, and onCreate reports a successful start.
 */
package product.clicklabs.jugnoo.p2prental.utiles

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class PhotoProvider : ContentProvider() {

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    /**
     * Returning true tells the system the provider loaded, so it stays available even though it
     * does nothing.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    companion object {
        private val authority = "product.customer.alfa.PhotoProvider"
    }
}
