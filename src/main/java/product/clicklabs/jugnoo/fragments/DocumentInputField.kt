/*
 * Sets up one document field's EditText once, in the constructor, and afterwards reads it only
 * through valueProvider. Typed kinds get input filters; date and list kinds turn the box into a
 * button whose dialog writes its choice back into the same text, and every later read starts from
 * that text. matchField and refField start null and are not set here.
 */
package product.clicklabs.jugnoo.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import product.clicklabs.jugnoo.fragments.DocumentUploadFragment.FieldTypes
import product.clicklabs.jugnoo.retrofit.model.DocFieldsInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One field of a verification document, entered in its edit box the way its type asks: typed
 * text (with only letters and digits for the "ns" types, digits for int), a date from a picker
 * (only past or only future dates for date-past and date-future), or values chosen from the
 * field's list (one for set-ss, several for set-ms). matchField and refField are the fields this
 * one must match or depends on.
 */
class DocumentInputField(
    val index: Int,
    val key: String,
    val label: String,
    value: String?,
    private val editText: EditText,
    val type: String,
    editable: Boolean,
    val subFields: ArrayList<DocFieldsInfo>?,
    val valueList: ArrayList<String>,
    private val context: Context,
    val maxLength: Int?,
    val mandatory: Boolean = false,
    val matchKey: String? = null,
    val refKey: String? = null
) {
    var matchField: DocumentInputField? = null
    var refField: DocumentInputField? = null

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd"
    }

    init {
        editText.setText(value ?: "")
        editText.hint = label
        editText.isEnabled = editable
        val filters = ArrayList<InputFilter>()
        // A maxLength of zero or less adds no length limit.
        maxLength?.let { if (it > 0) filters.add(InputFilter.LengthFilter(it)) }
        when (type) {
            FieldTypes.INT.type -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            FieldTypes.TEXT_NS.type -> filters.add(allowed { it.isLetterOrDigit() })
            FieldTypes.TEXT_NS_SPACE.type -> filters.add(allowed { it.isLetterOrDigit() || it == ' ' })
            FieldTypes.TEXT_NS_HYPHEN.type -> filters.add(allowed { it.isLetterOrDigit() || it == '-' })
            FieldTypes.DATE.type, FieldTypes.DATE_PAST.type, FieldTypes.DATE_FUTURE.type -> chooseBy { pickDate() }
            FieldTypes.SET_SS.type, FieldTypes.SET_SS_REF.type -> chooseBy { pickOne() }
            FieldTypes.SET_MS.type -> chooseBy { pickSeveral() }
        }
        editText.filters = filters.toTypedArray()
    }

    /** The field's value as entered now. */
    fun valueProvider(): String? = editText.text?.toString()?.trim()

    /**
     * Returning null accepts the typed text as it is; otherwise the returned text replaces it with
     * the disallowed characters dropped, so pasting "AB-12" into a letters-and-digits field gives
     * "AB12".
     */
    private fun allowed(keep: (Char) -> Boolean) = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter(keep)
        if (kept.length == end - start) null else kept
    }

    /**
     * With focus and the cursor off, no keyboard opens and a tap reaches the click listener, so
     * the user can change the value only through the dialog.
     */
    private fun chooseBy(open: () -> Unit) {
        editText.isFocusable = false
        editText.isCursorVisible = false
        editText.setOnClickListener { open() }
    }

    private fun pickDate() {
        // Locale.ENGLISH keeps the yyyy-MM-dd digits the same in every device language, so the
        // saved text parses again the next time.
        val format = SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH)
        val calendar = Calendar.getInstance()
        try {
            // An empty or unparseable value leaves the picker on today.
            format.parse(valueProvider() ?: "")?.let { calendar.time = it }
        } catch (ignored: Exception) {
        }
        // Picker months count from 0, as Calendar's do, so they go straight into calendar.set.
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            editText.setText(format.format(calendar.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        when (type) {
            FieldTypes.DATE_PAST.type -> dialog.datePicker.maxDate = System.currentTimeMillis()
            FieldTypes.DATE_FUTURE.type -> dialog.datePicker.minDate = System.currentTimeMillis()
        }
        dialog.show()
    }

    private fun pickOne() {
        // The current text preselects its item; a value not in the list gives index -1, so nothing
        // is checked.
        AlertDialog.Builder(context)
            .setTitle(label)
            .setSingleChoiceItems(valueList.toTypedArray(), valueList.indexOf(valueProvider())) { dialog, which ->
                editText.setText(valueList[which])
                dialog.dismiss()
            }
            .show()
    }

    private fun pickSeveral() {
        // Rebuilds the ticked set from the text by splitting on ", ", the same separator used when
        // the choice is written back.
        val chosen = (valueProvider() ?: "").split(", ").filter { it.isNotEmpty() }.toMutableSet()
        // Ticks stay in checked until OK writes them out in valueList order; closing the dialog
        // any other way leaves the text unchanged.
        val checked = BooleanArray(valueList.size) { valueList[it] in chosen }
        AlertDialog.Builder(context)
            .setTitle(label)
            .setMultiChoiceItems(valueList.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                editText.setText(valueList.filterIndexed { i, _ -> checked[i] }.joinToString(", "))
            }
            .show()
    }
}
