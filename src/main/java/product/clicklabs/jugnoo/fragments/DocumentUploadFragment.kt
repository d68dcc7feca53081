/*
 * Collects one verification document from the user, made of a row of images and an optional set of
 * typed text fields, and sends both to the server. The host activity must implement
 * InteractionListener, and is told when a submission finishes and when a fresh document list
 * arrives. Images are picked one slot at a time: the tapped slot index is stored, the picker fills
 * that slot's local entry, and uploadImages compresses the pending images and posts them as
 * multipart. Field views are inflated at runtime into clRoot from the DocumentData field list, and
 * their values are checked, serialized to JSON and posted by submitDocumentFields. After every
 * successful upload, delete or submit, fetchDocuments reloads the document and bindDocumentData
 * rebuilds the image list, so local state follows the server.
 */
package product.clicklabs.jugnoo.fragments

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvenor.image.ImagePicker
import com.pelvenor.image.model.ImageEntry
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.mimevo.utils.ImageCompression
import com.mimevo.utils.Utils
import com.mimevo.utils.toPixels

import product.clicklabs.jugnoo.Constants.DocStatuses as DocStatus
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.adapters.DocImage
import product.clicklabs.jugnoo.adapters.DocImagesAdapter
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.retrofit.model.DocFieldsInfo
import product.clicklabs.jugnoo.retrofit.model.DocumentData
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse
import product.clicklabs.jugnoo.retrofit.model.UploadDocumentResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts

import retrofit.mime.MultipartTypedOutput
import retrofit.mime.TypedFile
import retrofit.mime.TypedString

/**
 * Also serves as the image adapter's callback, supplying the empty-slot icon and handling image
 * taps and delete taps.
 */
class DocumentUploadFragment : Fragment(), DocImagesAdapter.Callback {

    /**
     * The document being edited; read from the arguments in onCreate and replaced by
     * bindDocumentData whenever the server returns a newer copy.
     */
    private var documentData: DocumentData? = null
    private var imageCompression: ImageCompression? = null
    private var docImagesAdapter: DocImagesAdapter? = null
    /**
     * Stays 0 in this class and is passed unchanged to updateDocImages.
     */
    private var imageOffset = 0
    /**
     * Index of the image slot the picker result goes into; it is saved in onSaveInstanceState so a
     * result that arrives after the fragment is recreated lands in the same slot.
     */
    private var imageUploadPosition: Int = 0
    private var listener: InteractionListener? = null
    private val docImages: ArrayList<DocImage> = arrayListOf()
    /**
     * -1 means no type was supplied; fetchDocuments sends document_type only when the value is
     * above -1.
     */
    private var documentType: Int = -1
    private val gson = Gson()
    /**
     * Field key to input wrapper, filled by buildDocumentFields; if two fields share a key, the
     * later one replaces the earlier one here even though both sets of views stay on screen.
     */
    private val documentInputFields: HashMap<String, DocumentInputField> = hashMapOf()


    companion object {
        // The document type goes into the bundle only when it is non-null, so onCreateView's
        // default of -1 stands for an absent type.
        fun newInstance(documentData: DocumentData, defaultDocumentType: Int?): DocumentUploadFragment {
            val fragment = DocumentUploadFragment()
            val bundle = Bundle()
            bundle.putParcelable("documentData", documentData)
            if (defaultDocumentType != null) {
                bundle.putInt("document_type", defaultDocumentType)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Registered as a property initializer, before the fragment is created. The result handler
     * puts the first returned Uri into the slot at imageUploadPosition, marks the status as
     * uploaded and starts the upload right away.
     */
    private val imagePicker = ImagePicker(
        null, this,
    ){ uris: List<Uri> ->
        this.docImages.forEachIndexed { index, _ ->
            if (index == imageUploadPosition) {
                this.docImages[index].entry = ImageEntry.Builder.from(uris[0]).build()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvDocStatus).text = getString(R.string.upload_document_screen_tv_uploaded)
        uploadImages(imageUploadPosition, documentData!!.docId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast if the host cannot receive callbacks, because submit and fetch results are
        // only reported through listener.
        if (context is InteractionListener) {
            listener = context
        } else {
            throw Exception("Context not implementing DocumentUploadFragment.InteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        documentData = requireArguments().getParcelable("documentData")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_document_upload, container, false)
        if (savedInstanceState != null) {
            imageUploadPosition = savedInstanceState.getInt("imageUploadPosition", imageUploadPosition)
        }
        arguments?.let {
            // getInt never returns null, so this let always runs and, with no argument, sets
            // documentType to -1.
            it.getInt("document_type", -1)?.let { value ->
                documentType = value
            }
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the in-memory image slots; bindDocumentData rebuilds them from documentData the
        // next time data is bound.
        docImages.clear()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("imageUploadPosition", imageUploadPosition)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvDocImages).layoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.HORIZONTAL, false)
        docImagesAdapter =
            DocImagesAdapter(requireActivity(), requireView().findViewById(R.id.rvDocImages), this)
        requireView().findViewById<RecyclerView>(R.id.rvDocImages).adapter = docImagesAdapter
        // Binding before the field views are built is fine, because bindDocumentData only touches
        // images and the status row.
        bindDocumentData(documentData)

        requireView().findViewById<AppCompatTextView>(R.id.tvDocStatus).typeface = Fonts.appTypeface(requireContext())
        requireView().findViewById<Button>(R.id.btSubmit).run {
            setTypeface(Fonts.appTypeface(requireContext()), Typeface.BOLD)
            // Chooses at tap time. With any input fields, the full validation in
            // submitDocumentFields runs. With none, the image count must equal numImagesRequired
            // unless the document is already verified; otherwise the host is told of success
            // directly.
            setOnClickListener {
                if (documentInputFields.isNotEmpty()) {
                    submitDocumentFields()
                } else if (docImages.size != documentData!!.numImagesRequired && documentData!!.docStatus != DocStatus.VERIFIED.status) {
                    Utils.showToast(requireContext(),
                        getString(R.string.upload_document_screen_alert_min_documents_required, documentData!!.numImagesRequired.toString())
                    )
                } else {
                    listener?.onSubmitSuccess()
                }
            }
        }
        // Runs after the click listener is set, but before any tap can happen, so
        // documentInputFields is always filled when the listener reads it.
        buildDocumentFields()
    }

    private fun buildDocumentFields() {
        // Each new view is anchored below the view added just before it, starting from the status
        // text. For mandatory field A followed by field B the chain is tvDocStatus, label "A*"
        // (20dp gap), edit A (10dp), label "B" (20dp), edit B (10dp).
        var linkToViewId: Int? = requireView().findViewById<AppCompatTextView>(R.id.tvDocStatus).id
        val topMargin = 20.toPixels(requireContext())
        val topEditText = 10.toPixels(requireContext())
        val side = 18.toPixels(requireContext())
        documentData?.let { documentData ->
            documentData.docFields?.forEachIndexed { index, documentInputElement ->
                (layoutInflater.inflate(R.layout.list_item_document_detail_label, null) as TextView).apply {
                    setViewLayout(linkToViewId, topMargin, side)
                    setTypeface(Fonts.appTypeface(requireContext()), Typeface.BOLD)
                    text = "${documentInputElement.label}${if (documentInputElement.isMandatory) "*" else ""}"
                    linkToViewId = id
                }
                (layoutInflater.inflate(R.layout.list_item_document_edit_input, null) as EditText).apply {
                    typeface = Fonts.appTypeface(requireContext())
                    setViewLayout(linkToViewId, topEditText, side)
                    // Wraps the EditText with the field's metadata. Editability comes from
                    // fieldsEditable == 1 on the document, not from the field itself.
                    val inputFields = DocumentInputField(
                        index,
                        documentInputElement.key,
                        documentInputElement.label,
                        documentInputElement.value,
                        this,
                        documentInputElement.type,
                        documentData.fieldsEditable == 1,
                        documentInputElement.subFields,
                        documentInputElement.valueList as ArrayList<String>,
                        requireContext(),
                        documentInputElement.maxLength,
                        mandatory = documentInputElement.isMandatory,
                        matchKey = documentInputElement.matchKey,
                        refKey = documentInputElement.refKey
                    )
                    documentInputFields[documentInputElement.key] = inputFields
                    linkToViewId = id
                }
            }
            // A second pass is needed because a field can name a match or ref field declared after
            // it. Only keys present in the map are linked, so an unknown key leaves the link null.
            documentData.docFields?.forEach { documentInputElement ->
                if (!documentInputElement.matchKey.isNullOrEmpty() && documentInputFields.containsKey(documentInputElement.matchKey)) {
                    documentInputFields[documentInputElement.key]?.matchField = documentInputFields[documentInputElement.matchKey]
                }
                if (!documentInputElement.refKey.isNullOrEmpty() && documentInputFields.containsKey(documentInputElement.refKey)) {
                    documentInputFields[documentInputElement.key]?.refField = documentInputFields[documentInputElement.refKey]
                }
            }

        }
    }

    // Adds the view to clRoot below linkToViewId, or at the parent's top when there is none
    private fun View.setViewLayout(linkToViewId: Int?, topMargin: Int, side: Int) {
        // A fresh id is required because ConstraintSet connects views by id and every inflated
        // view would otherwise share its layout id.
        id = ViewCompat.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(
            0, // MATCH_CONSTRAINT
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // The view must be in clRoot before clone(), or the cloned set would hold no constraints
        // for it and applyTo would not position it.
        requireView().findViewById<ConstraintLayout>(R.id.clRoot).addView(this)
        ConstraintSet().run {
            clone(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
            linkToViewId?.let { linkTo ->
                connect(id, ConstraintSet.TOP, linkTo, ConstraintSet.BOTTOM, topMargin)
            } ?: connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, topMargin)
            connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, side)
            connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, side)
            applyTo(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
        }
    }


    /**
     * Redraws the image row, the submit button and the status label from documentData. It is
     * called after binding, upload and delete.
     */
    fun refreshDocumentView() {
        // A verified document is forced non-editable locally, so the adapter gets false whatever
        // the server sent in imagesEditable.
        if (documentData != null && documentData!!.docStatus == DocStatus.VERIFIED.status) {
            documentData?.imagesEditable = 0
        }
        if (docImagesAdapter != null) {
            docImagesAdapter!!.updateDocImages(
                docImages,
                requireView().findViewById(R.id.rvDocImages),
                documentData?.imagesEditable == 1, imageOffset
            )
        }
        // Shown first and then hidden only in the VERIFIED branch, so leaving the verified state
        // makes the button visible again.
        requireView().findViewById<Button>(R.id.btSubmit).visibility = View.VISIBLE

        // Maps the status to a label and start icon. Any status not listed, including a
        // not-yet-uploaded one, falls through to the upload prompt with the grey icon.
        val (stringId, iconId) = when (documentData!!.docStatus) {
            DocStatus.UPLOADED.status -> R.string.upload_document_screen_tv_uploaded to R.drawable.ic_tick_yellow
            DocStatus.REJECTED.status -> R.string.upload_document_screen_tv_rejected to R.drawable.ic_cross_red
            DocStatus.VERIFIED.status -> {
                requireView().findViewById<Button>(R.id.btSubmit).visibility = View.GONE
                R.string.upload_document_screen_tv_verified to R.drawable.ic_tick_green
            }
            DocStatus.APPROVAL_PENDING.status -> R.string.upload_document_screen_tv_approval_pending to R.drawable.ic_doc_waiting
            else -> R.string.upload_document_screen_tv_upload to R.drawable.ic_upload_grey
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvDocStatus).setText(stringId)
        requireView().findViewById<AppCompatTextView>(R.id.tvDocStatus)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                iconId, 0, 0, 0,
            )
    }

    /**
     * Checks are run in order: images present, mandatory fields filled, match fields equal. Each
     * failure shows a toast and stops before any request is made.
     */
    fun submitDocumentFields() {
        documentData?.let { documentData ->

            if (((documentData.docStatus == DocStatus.REJECTED.status) || (documentData.docStatus == DocStatus.UPLOADED.status) || (documentData.imagesEditable == 1)) && (documentData.numImagesRequired > 0)) {
                if (documentData.numImagesRequired > 0 && areImagesEmpty()) {
                    Utils.showToast(requireContext(), getString(R.string.upload_document_screen_alert_min_documents_required, documentData.numImagesRequired.toString()))
                    return
                }
            }

            if (documentInputFields.isEmpty()) {
                listener?.onSubmitSuccess()
                return
            }
            // Sorting by key gives the JSON array a stable order, independent of HashMap
            // iteration.
            val valuesData = documentInputFields.values.sortedBy { it.key }
            val inputFieldsData = hashMapOf<String, DocFieldsInfo>()
            val inputData = valuesData.map { documentInputField ->

                if (documentInputField.mandatory) {
                    if (documentInputField.valueProvider().isNullOrBlank()) {
                        Utils.showToast(requireActivity(), getString(R.string.upload_document_screen_alert_error_empty_mandatory_field, documentInputField.label))
                        // map is inline, so this return leaves submitDocumentFields itself; the
                        // first blank mandatory field cancels the whole submission.
                        return
                    }
                }
                // Only the three set types send their subFields. Every other type sends null
                // subFields, and every field sends false as the last argument.
                val fieldData = if (documentInputField.type == FieldTypes.SET_SS.type || documentInputField.type == FieldTypes.SET_MS.type
                    || documentInputField.type == FieldTypes.SET_SS_REF.type) {
                    DocFieldsInfo(
                        documentInputField.key,
                        documentInputField.label,
                        documentInputField.type,
                        documentInputField.valueProvider(),
                        documentInputField.subFields,
                        documentInputField.valueList,
                        documentInputField.maxLength,
                        documentInputField.matchKey,
                        documentInputField.refKey,
                        documentInputField.mandatory,
                        false,
                    )
                } else {
                    DocFieldsInfo(
                        documentInputField.key,
                        documentInputField.label,
                        documentInputField.type,
                        documentInputField.valueProvider(),
                        null,
                        documentInputField.valueList,
                        documentInputField.maxLength,
                        documentInputField.matchKey,
                        documentInputField.refKey,
                        documentInputField.mandatory,
                        false,
                    )
                }
                // Kept by key so that onSuccess can copy the submitted values back into
                // documentData.docFields.
                inputFieldsData[documentInputField.key] = fieldData
                return@map fieldData
            }

            var valuesPassed = true
            var matchFieldValues = ""
            // Collects the labels of every match field whose value differs, comma-separated. If X
            // must match Y and Z must match W and both differ, the toast reads "Y, W" plus the
            // not-match text.
            valuesData.forEach {
                if (it.matchField != null) {
                    if (it.valueProvider() != it.matchField!!.valueProvider()) {
                        matchFieldValues = "$matchFieldValues${if (valuesPassed) "" else ", "}${it.matchField!!.label}"
                        valuesPassed = false
                    }
                }
            }
            if (matchFieldValues.isNotEmpty()) {
                Utils.showToast(this.activity, "$matchFieldValues ${this.activity?.resources?.getString(R.string.upload_document_screen_tv_not_match)}")
                return
            }
            // The explicit TypeToken makes Gson serialize the list as List<DocFieldsInfo>, giving
            // a JSON array that is sent as a string in doc_values.
            val inputFieldsSubmit = gson.toJsonTree(inputData, object : TypeToken<List<DocFieldsInfo>>() {}.type).asJsonArray

            val params = HashMap<String, String>().apply {
                put("access_token", Data.userData.accessToken)
                put("doc_id", documentData.docId.toString())
                put("doc_values", inputFieldsSubmit.toString())
            }

            ApiCommon<FeedCommonResponse>(requireActivity()).showLoader(true)
                .execute(params, ApiName.UPDATE_DOC_FIELDS, object : APICommonCallback<FeedCommonResponse>() {
                    override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
                        // Updates the local copy of each submitted field before reloading. The
                        // host is told of success only after the user dismisses the server's
                        // message.
                        this@DocumentUploadFragment.documentData?.let { documentData ->
                            for (index in 0 until documentData.docFields.size) {
                                if (inputFieldsData.containsKey(documentData.docFields[index].key)) {
                                    documentData.docFields[index].value = inputFieldsData[documentData.docFields[index].key]!!.value
                                }
                            }
                            fetchDocuments()
                            DialogPopup.alertPopupWithListener(requireActivity(), "", message) {
                                listener?.onSubmitSuccess()
                            }
                        }
                    }

                    override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean {
                        return false
                    }
                })
        }

    }

    /**
     * Sends every slot that holds a local pick, not just imagePos, each as an "image" part.
     * imagePos only labels the request and chooses which slot is cleared on failure.
     */
    fun uploadImages(imagePos: Int, docId: Int) {
        val images = arrayListOf<ImageEntry>().apply {
            for (image in docImages) {
                if (image.entry != null) {
                    this.add(image.entry!!)
                }
            }
        }

        if (images.size > 0) {
            // Compression runs first and posts from its completion callback. If the callback
            // returns a null array, nothing is sent.
            imageCompression = ImageCompression(object : ImageCompression.AsyncResponse {
                override fun processFinish(response: Array<ImageCompression.CompressedImageModel?>?) {
                    val typedOutput = MultipartTypedOutput()
                    if (response != null) {
                        response.forEach { compressedImageModel ->
                            if (compressedImageModel != null) {
                                // Null entries in the compression result are skipped, so the
                                // number of parts can be lower than the number of picks.
                                typedOutput.addPart("image", TypedFile("application/octet-stream", compressedImageModel.file))
                            }
                        }
                        typedOutput.addPart("doc_id", TypedString(docId.toString()))
                        typedOutput.addPart("img_position", TypedString(imagePos.toString()))
                        ApiCommon<UploadDocumentResponse>(requireActivity()).showLoader(true).putDefaultParams(true)
                            .executeMultipart(typedOutput, ApiName.UPLOAD_VERICATION_DOCUMENTS,
                                object : APICommonCallback<UploadDocumentResponse>() {
                                    override fun onSuccess(t: UploadDocumentResponse, message: String, flag: Int) {
                                        // On success the server's image list replaces the local
                                        // one and the document is reloaded. Any other flag clears
                                        // the pick at imagePos so it is not sent again with the
                                        // next upload.
                                        if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                            DialogPopup.dismissLoadingDialog()
                                            DialogPopup.alertPopup(activity, "", message)
                                            documentData?.images = t.images
                                            refreshDocumentView()
                                            fetchDocuments()
                                        } else {
                                            docImages[imagePos].entry = null
                                        }
                                    }

                                    override fun onError(t: UploadDocumentResponse, message: String, flag: Int): Boolean {
                                        DialogPopup.dismissLoadingDialog()
                                        DialogPopup.alertPopup(activity, "", t.error)
                                        docImages[imagePos].entry = null
                                        return false
                                    }
                                })
                    }
                }

                override fun onError() {
                    DialogPopup.dismissLoadingDialog()
                }
            }, activity)

            imageCompression!!.execute(*images.toTypedArray())
        } else {
            // Reached when no slot holds a local pick, for example if the picker result never set
            // an entry.
            Utils.showToast(activity, requireActivity().getString(R.string.upload_document_screen_alert_please_upload_images))
        }
    }

    /**
     * Reloads the document list, filtered by documentType when one is set, then rebinds this
     * fragment's document and passes the whole list to the host.
     */
    private fun fetchDocuments() {

        val params = HashMap<String, String>()
        if (documentType > -1) {
            params["document_type"] = documentType.toString()
        }

        ApiCommon<FetchDocumentResponse>(activity).putAccessToken(true).showLoader(true)
            .execute(params, ApiName.FETCH_DOCUMENTS, object : APICommonCallback<FetchDocumentResponse>() {
                override fun onSuccess(fetchDocumentResponse: FetchDocumentResponse, message: String, flag: Int) {
                    // Replaces documentData with the entry that has the same docId. If none
                    // matches, the current copy is kept and bound again.
                    for (documentData in fetchDocumentResponse.documentDataList) {
                        if (this@DocumentUploadFragment.documentData == null) continue
                        if (this@DocumentUploadFragment.documentData!!.docId == documentData.docId) {
                            this@DocumentUploadFragment.documentData = documentData
                            break
                        }
                    }
                    bindDocumentData(documentData)
                    listener?.onDocumentsFetched(fetchDocumentResponse.documentDataList)
                }

                override fun onError(fetchDocumentResponse: FetchDocumentResponse, message: String, flag: Int): Boolean {
                    return false
                }
            })
    }

    /**
     * Rebuilds docImages as one slot per server image URL, with no local entry. The view is
     * refreshed only when there is at least one image, so an empty list leaves the previous status
     * row as it is.
     */
    private fun bindDocumentData(data: DocumentData?) {
        this.documentData = data
        this.documentData?.let { documentData ->
            docImages.clear()
            if (documentData.images != null && documentData.images.size > 0) {
                for (image in documentData.images) {
                    docImages.add(DocImage(image, null))
                }
                refreshDocumentView()
            }
        }
    }

    /**
     * Rejected documents show a reload icon in empty slots to ask for a re-upload; every other
     * status shows the add icon.
     */
    override fun getEmptyImageResource(docIndex: Int): Int {
        documentData?.let {
            if (it.docStatus == DocStatus.REJECTED.status) {
                return R.drawable.reload_image
            }
        }
        return R.drawable.add_img_selector

    }

    override fun onImageClicked(imagePosition: Int, docImage: DocImage, docIndex: Int) {
        // Must be set before the chooser opens, because the picker result reads this field to find
        // its slot.
        this.imageUploadPosition = imagePosition
        showImageChooser()
    }

    override fun onDeleteClicked(imagePosition: Int, docImage: DocImage, docIndex: Int) {
        showDeleteConfirmation(imagePosition)
    }

    private fun showDeleteConfirmation(imagePosition: Int) {
        val message = getString(R.string.upload_document_screen_alert_are_you_sure_to_delete_document)
        DialogPopup.alertPopupTwoButtons(activity, "", message, getString(R.string.dialog_confirm), getString(R.string.dialog_cancel),
            View.OnClickListener { deleteDocument(documentData!!.docId, imagePosition) },
            null, false, false)
    }

    /**
     * Sends the slot index as img_position. On success, response flag ACTION_COMPLETE clears both
     * the local pick and the URL of that slot before the server's list is applied and the document
     * reloaded.
     */
    private fun deleteDocument(docId: Int, imagePosition: Int) {
        val params: HashMap<String, String> = hashMapOf()
        params["doc_id"] = docId.toString()
        params["img_position"] = "$imagePosition"
        ApiCommon<UploadDocumentResponse>(activity).putDefaultParams(true)
            .putAccessToken(true).showLoader(true).execute(params, ApiName.DELETE_DOCUMENT, object : APICommonCallback<UploadDocumentResponse>() {
                override fun onSuccess(t: UploadDocumentResponse?, message: String?, flag: Int) {
                    if (t != null && t.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        DialogPopup.alertPopup(activity, "", message)
                        docImages[imagePosition].entry = null
                        docImages[imagePosition].imageUrl = null
                        documentData?.images = t.images
                        refreshDocumentView()
                        fetchDocuments()
                    }
                }

                override fun onError(t: UploadDocumentResponse?, message: String?, flag: Int): Boolean {
                    DialogPopup.alertPopup(activity, "", t?.message)
                    return false
                }
            })
    }


    private fun areImagesEmpty(): Boolean {
        // all() returns true on an empty list, so a document with no slots counts as having no
        // images.
        return docImages.all { TextUtils.isEmpty(it.imageUrl) && it.entry == null }
    }

    private fun showImageChooser() {
        imagePicker.showChooserDialog()
    }


    /**
     * Callbacks the host activity must implement; onAttach throws if it does not.
     */
    interface InteractionListener {
        fun onSubmitSuccess()
        fun onDocumentsFetched(documentDatas: ArrayList<DocumentData>)
    }

    /**
     * The strings are compared with DocumentInputField.type. Only SET_SS, SET_MS and SET_SS_REF
     * change submission, by including subFields.
     */
    enum class FieldTypes(val type: String) {
        DATE("date"),
        TEXT("text"),
        SET_SS("set-ss"),
        SET_MS("set-ms"),
        SET_SS_REF("set-ss-ref"),
        TEXT_NS("text-ns"),
        TEXT_NS_SPACE("text-ns-allow-space"),
        TEXT_NS_HYPHEN("text-ns-allow-hyphen"),
        DATE_PAST("date-past"),
        DATE_FUTURE("date-future"),
        INT("int")
    }
}
