/*
 * Shows the referral earnings as horizontal tiles, with a bank-details row and a transfer button.
 * currency, balance and bankDetailsAdded are shared state that two independent server calls fill
 * in, and both calls start in onViewCreated. The credit-details call sets the currency, the
 * balance and the tiles; the document fetch sets bankDetailsAdded. Each call ends in
 * updateTransferButton, so the button reflects both answers whichever one arrives last. The host
 * must implement InteractionListener, and can call refreshWithdrawButton and updateDocuments again
 * to reload or redraw.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.Constants.DocStatuses as DocStatus
import product.clicklabs.jugnoo.home.adapters.EarningTile
import product.clicklabs.jugnoo.home.adapters.EarningTilesAdapter
import product.clicklabs.jugnoo.home.models.CustomerCreditDetailsResponse
import product.clicklabs.jugnoo.retrofit.model.DocumentData
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

/**
 * The referral earnings: what was earned, transferred and is left, the bank details the
 * transfers go to, and the transfer button, which needs both a balance and bank details.
 */
class ReferralEarningsFragment : Fragment(), EarningTilesAdapter.Callback {

    /**
     * Required of the host: onAttach throws when the context doesn't implement it.
     */
    interface InteractionListener {
        /** There are no earnings yet. */
        fun onEmptyCallback()
        fun showTransferDialog(currency: String, walletBalance: Double)
        fun openProfileVerification()
    }

    private var listener: InteractionListener? = null
    private var tilesAdapter: EarningTilesAdapter? = null
    /**
     * These stay "" and 0.0 until the earnings call succeeds, and until then updateTransferButton
     * keeps the button disabled.
     */
    private var currency = ""
    private var balance = 0.0
    /**
     * Stays false until the document fetch returns a list, so a failed or empty fetch leaves the
     * transfer button disabled.
     */
    private var bankDetailsAdded = false

    companion object {
        /** The bank details' document type. */
        const val BANK_DOCUMENT_TYPE = 5

        fun newInstance(showBankDetails: Boolean) = ReferralEarningsFragment().apply {
            arguments = Bundle().apply { putBoolean("show_bank_details", showBankDetails) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here makes a host without the interface fail when the fragment attaches, rather
        // than on a later tap.
        listener = context as? InteractionListener
            ?: throw Exception("Context not implementing ReferralEarningsFragment.InteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_referral_earnings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvTiles = view.findViewById<RecyclerView>(R.id.rvEarningTiles)
        rvTiles.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // The adapter gets the screen width in pixels here, and again with each update of the
        // tiles.
        tilesAdapter = EarningTilesAdapter(resources.displayMetrics.widthPixels, this)
        rvTiles.adapter = tilesAdapter
        view.findViewById<View>(R.id.clBankDetails).visibility =
            if (arguments?.getBoolean("show_bank_details", true) != false) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.clBankDetails).setOnClickListener { listener?.openProfileVerification() }
        view.findViewById<Button>(R.id.btnTransfer).setOnClickListener { listener?.showTransferDialog(currency, balance) }
        // Fetches the earnings with the loader showing. The bank documents load next, without a
        // loader, and either answer may come back first.
        refreshWithdrawButton(true, true)
        fetchBankDocuments()
    }

    override fun onTileClick(tile: EarningTile, view: View) {
        DialogPopup.alertPopup(requireActivity(), tile.text, tile.info)
    }

    /** Loads the earnings again when fetchEarnings, else only redraws the transfer button. */
    fun refreshWithdrawButton(fetchEarnings: Boolean, showLoader: Boolean) {
        if (!fetchEarnings) {
            updateTransferButton()
            return
        }
        ApiCommon<CustomerCreditDetailsResponse>(requireActivity())
            .showLoader(showLoader)
            .setMessageFlag(ApiResponseFlags.TRANSACTION_HISTORY.getOrdinal())
            .execute(HashMap(), ApiName.CUSTOMER_CREDIT_DETAILS, object : APICommonCallback<CustomerCreditDetailsResponse>() {
                override fun onSuccess(t: CustomerCreditDetailsResponse?, message: String?, flag: Int) {
                    // A null body, or a view gone by the time the answer arrives, leaves all the
                    // state untouched.
                    if (t == null || view == null) return
                    currency = t.currency ?: ""
                    balance = t.withdrawableBalance
                    tilesAdapter?.updateTiles(resources.displayMetrics.widthPixels, t.earningTiles, currency)
                    // A null or empty transactions list tells the host there are no earnings yet,
                    // but the tiles and the button are still updated.
                    if (t.transactions.isNullOrEmpty()) listener?.onEmptyCallback()
                    updateTransferButton()
                }

                override fun onError(t: CustomerCreditDetailsResponse?, message: String?, flag: Int): Boolean = false
            })
    }

    private fun fetchBankDocuments() {
        val params = HashMap<String, String>()
        // Only documents of type BANK_DOCUMENT_TYPE are asked for.
        params["document_type"] = BANK_DOCUMENT_TYPE.toString()
        ApiCommon<FetchDocumentResponse>(requireActivity()).showLoader(false)
            .execute(params, ApiName.FETCH_DOCUMENTS, object : APICommonCallback<FetchDocumentResponse>() {
                override fun onSuccess(t: FetchDocumentResponse?, message: String?, flag: Int) {
                    // A null body or null list leaves bankDetailsAdded as it was.
                    t?.documentDataList?.let { updateDocuments(it) }
                }

                override fun onError(t: FetchDocumentResponse?, message: String?, flag: Int): Boolean = true
            })
    }

    /** Bank details are in place once each bank document is uploaded or verified. */
    fun updateDocuments(documents: ArrayList<DocumentData>) {
        // An empty list counts as not added. Two documents, one uploaded and one verified, give
        // true; one uploaded and one in any other status give false.
        bankDetailsAdded = documents.isNotEmpty() && documents.all {
            it.getStatus() == DocStatus.UPLOADED.status || it.getStatus() == DocStatus.VERIFIED.status
        }
        // The view may be gone, but the flag is still stored and read by the next redraw.
        view?.findViewById<TextView>(R.id.tvBankDetailsStatus)?.setText(
            if (bankDetailsAdded) R.string.referrals_screen_tv_bank_details_added else R.string.referrals_screen_tv_add_bank_details
        )
        updateTransferButton()
    }

    private fun updateTransferButton() {
        view?.findViewById<TextView>(R.id.tvTransferableBalance)?.text =
            getString(R.string.referrals_screen_tv_transferable_format, product.clicklabs.jugnoo.utils.Utils.formatCurrencyAmount(currency, balance, false))
        // Both conditions must hold: a balance of 200 without bank details, or bank details with a
        // balance of 0, leaves the button disabled.
        view?.findViewById<Button>(R.id.btnTransfer)?.isEnabled = balance > 0 && bankDetailsAdded
    }
}
