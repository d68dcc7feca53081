/*
 * Shows the verification status of the user's documents and forwards document taps to the hosting
 * activity. Arguments from newInstance pick an optional document type and a bank-documents mode.
 * The document list comes from an asynchronous FETCH_DOCUMENTS call, sent when the view is created
 * and again whenever the fragment is unhidden. The response goes through showDocuments into the
 * adapter and the status line. Taps reach onDocumentClicked, which asks for confirmation on
 * rejected documents before calling the InteractionListener that onAttach requires the host to
 * implement.
 */
package product.clicklabs.jugnoo.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName

import kotlinx.android.synthetic.main.fragment_profile_verification.view.*

import product.clicklabs.jugnoo.BaseFragmentActivity
import product.clicklabs.jugnoo.Constants
import product.clicklabs.jugnoo.Constants.DocStatuses as DocStatus
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.adapters.DocumentStatusAdapter
import product.clicklabs.jugnoo.retrofit.model.DocumentData
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class ProfileVerificationFragment : Fragment() {
    /**
     * Implemented by the host activity, which gets the tapped document together with this
     * fragment's documentType filter.
     */
    interface InteractionListener {
        fun onDocumentSelected(documentData: DocumentData, documentType: Int)
    }

    /**
     * Set from arguments; when true, the need-help link is hidden.
     */
    private var forBankDocuments = false
    /**
     * Stays -1 when no type was given, and then the fetch sends no document_type filter.
     */
    private var documentType = -1
    private var listener: InteractionListener? = null
    /**
     * Null until the first fetch succeeds; showDocuments replaces it with each response.
     */
    private var documents: List<DocumentData>? = null
    private var adapter: DocumentStatusAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_verification, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement InteractionListener throws immediately, so
        // listener is non-null once attached.
        listener = if (context is InteractionListener) context else throw Exception("Context not implementing ProfileVerificationFragment.InteractionListener")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let{
            forBankDocuments = it.getBoolean("forBankDocuments", false)
            documentType = it.getInt("document_type", -1)
        }
        requireView().tvStatus.typeface = Fonts.regularTypeface(activity)
        requireView().tvNeedHelp.typeface = Fonts.regularTypeface(activity)
        requireView().rvVerificationDocs.itemAnimator = DefaultItemAnimator()
        requireView().rvVerificationDocs.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The request is asynchronous, so documents is normally still null when the adapter below
        // is built; the list reaches the adapter later through showDocuments.
        fetchDocuments()
        requireView().rvVerificationDocs.isNestedScrollingEnabled = false
        adapter = DocumentStatusAdapter(activity, documents, object : DocumentStatusAdapter.OnDocumentClicked {
            override fun onDocumentClis(position: Int) {
                // Indexes the fragment's current documents list, which showDocuments keeps in step
                // with the adapter's list.
                onDocumentClicked(documents!![position])
            }
        })
        requireView().rvVerificationDocs.adapter = adapter
        requireView().findViewById<TextView>(R.id.tvNeedHelp).setOnClickListener {
            (activity as BaseFragmentActivity).openNeedHelp()
        }

        if(forBankDocuments){
            requireView().findViewById<TextView>(R.id.tvNeedHelp).visibility = View.GONE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refetches each time the fragment is shown again, so statuses changed elsewhere are
        // picked up.
        if(!hidden){
            fetchDocuments()
        }
    }

    private fun fetchDocuments(){
        val params = HashMap<String, String>()
        // Only non-negative types are sent; the default of -1 asks for documents without a type
        // filter.
        if(documentType > -1){
            params["document_type"] = "$documentType"
        }
        ApiCommon<FetchDocumentResponse>(activity)
            .showLoader(true)
            .putDefaultParams(true)
            .execute(params, ApiName.FETCH_DOCUMENTS, object : APICommonCallback<FetchDocumentResponse>(){
                // Returns false to ApiCommon; the list is left unchanged on error.
                override fun onError(fetchDocuments: FetchDocumentResponse, message: String, flag: Int): Boolean {
                    return false
                }

                override fun onSuccess(fetchDocuments: FetchDocumentResponse, message: String, flag: Int) {
                    showDocuments(fetchDocuments.documentDataList)
                }
            })
    }

    fun showDocuments(docList: ArrayList<DocumentData>){

        // The response can arrive after the view is destroyed; returning here avoids requireView
        // throwing in updateStatusText.
        if(view == null) return

        this.documents = docList
        adapter?.updateList(docList)

        documents?.let {
            updateStatusText()
        }

    }

    /**
     * Also writes the global doc status as a side effect when every document is verified.
     */
    fun updateStatusText(){
        // Kotlin's all is true for an empty list, so a response with zero documents is treated as
        // all verified.
        val allVerified = documents!!.all { it.getStatus() == DocStatus.VERIFIED.status}

        if(allVerified){
            // All documents being verified moves the user's doc status to APPROVAL_PENDING rather
            // than to a verified state.
            Data.userData.setDocStatus(Constants.DocStatuses.APPROVAL_PENDING.status)
            val ssb = SpannableStringBuilder(getString(R.string.profile_verification_screen_tv_status_colon_approval, getString(R.string.profile_verification_screen_tv_verified)))
            // Bolds the first seven characters of the formatted status string, the same span in
            // both branches.
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tvStatus).text = ssb
        } else {
            val ssb = SpannableStringBuilder(getString(R.string.profile_verification_screen_tv_status_colon_approval, getString(R.string.profile_verification_screen_tv_pending)))
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tvStatus).text = ssb
        }
    }

    fun onDocumentClicked(documentData: DocumentData){
        try {
            // Only rejected documents go through the confirm dialog; any other status forwards the
            // tap directly.
            if (documentData.getStatus() == DocStatus.REJECTED.status)
                DialogPopup.alertPopupTwoButtonsWithListeners(activity,
                    getString(R.string.profile_verification_screen_tv_rejection_reason),
                    getString(R.string.profile_verification_screen_alert_your_documents_are_rejected_upload_again),
                    getString(R.string.profile_verification_screen_tv_upload_again),
                    getString(R.string.dialog_cancel), {
                        // Runs only when the user confirms the upload-again button; the cancel
                        // action does nothing.
                        listener?.onDocumentSelected(documentData, documentType)
                    }, {}, true, true)
            else {
                listener?.onDocumentSelected(documentData, documentType)
            }
        } catch (e: Exception) {
            // Exceptions from building the dialog, such as getString on a detached fragment, are
            // logged instead of crashing.
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(documentType: Int?, forBankDocuments: Boolean): ProfileVerificationFragment {
            val fragment = ProfileVerificationFragment()
            val bundle = Bundle()
            // A null type leaves the key out, so onViewCreated falls back to -1.
            documentType?.let{bundle.putInt("document_type", it) }
            bundle.putBoolean("forBankDocuments", forBankDocuments)
            fragment.arguments = bundle
            return fragment
        }
    }
}
