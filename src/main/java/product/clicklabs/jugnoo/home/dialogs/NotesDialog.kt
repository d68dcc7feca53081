/*
 * Wraps an AlertDialog around one EditText filled with the given note, or left empty when the note
 * is null. show builds the dialog, shows it at once and returns it. Save hands back the text
 * trimmed, so a note of only spaces arrives at onNoteSaved as an empty string.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import product.clicklabs.jugnoo.datastructure.ProductType
import product.customer.alfa.R

/**
 * Lets the user write a note for the driver; the note is handed back when saved.
 */
class NotesDialog(private val context: Context, private val note: String?, private val onNoteSaved: (String) -> Unit) {

    fun show(productType: ProductType): AlertDialog {
        val editText = EditText(context).apply {
            setText(note ?: "")
            setHint(R.string.notes_dialog_hint)
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.notes_dialog_title)
            .setView(editText)
            .setPositiveButton(R.string.notes_dialog_save) { _, _ -> onNoteSaved(editText.text.toString().trim()) }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }
}
