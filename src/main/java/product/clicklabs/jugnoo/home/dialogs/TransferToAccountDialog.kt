/*
 * Shows the transferable balance and an amount field filled with it, and checks the typed amount
 * before handing it to the host. The host is captured once in onAttach as a Callback, or as null
 * when the context doesn't implement it; in that case a valid transfer only closes the dialog.
 * Currency and balance travel in the arguments, so they are read again whenever the view is
 * rebuilt.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Asks how much of the referral balance to transfer to the bank account; the host confirms and
 * sends the transfer.
 */
class TransferToAccountDialog : DialogFragment() {

    interface Callback {
        fun confirmTransfer(currency: String, amount: Double)
    }

    private var callback: Callback? = null

    companion object {
        fun newInstance(currency: String, walletBalance: Double) = TransferToAccountDialog().apply {
            arguments = Bundle().apply {
                putString("currency", currency)
                putDouble("wallet_balance", walletBalance)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_transfer_to_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currency = requireArguments().getString("currency", "")
        val balance = requireArguments().getDouble("wallet_balance")
        view.findViewById<TextView>(R.id.tvTransferBalance).text =
            getString(R.string.referrals_screen_tv_transferable_format, Utils.formatCurrencyAmount(currency, balance, false))
        view.findViewById<EditText>(R.id.etTransferAmount).setText(Utils.formatCurrency(balance).replace(",", ""))
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btnTransfer).setOnClickListener {
            val amount = view.findViewById<EditText>(R.id.etTransferAmount).text.toString().toDoubleOrNull()
            // Text that can't be parsed, and zero or negative amounts, get a toast and the dialog
            // stays open. An amount above the balance is refused too: with a balance of 500, an
            // amount of 500 passes and 500.01 does not.
            if (amount == null || amount <= 0) {
                Utils.showToast(requireContext(), getString(R.string.referrals_screen_alert_enter_amount))
            } else if (amount > balance) {
                Utils.showToast(requireContext(), getString(R.string.referrals_screen_alert_amount_more_than_balance))
            } else {
                // The dialog is dismissed first. The host then gets the parsed amount, not the
                // prefilled text.
                dismiss()
                callback?.confirmTransfer(currency, amount)
            }
        }
    }
}
