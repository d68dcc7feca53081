/*
 * Bottom sheet that lists the vehicle services offered by its host and lets the user change which
 * are selected before confirming. All data comes through Callback, which onAttach picks up only
 * when the attached context implements it. Without it, the list and the selection are null or
 * empty and the currency falls back to a string resource. onViewCreated runs setupServiceList,
 * which copies the host's selected services into a private list that the adapter reads and edits
 * through ServiceSelectInterface. Continue hands that list back through onServicesConfirmed and
 * closes the sheet, while the cross closes it without reporting anything.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mimevo.utils.Utils
import kotlinx.android.synthetic.main.dialog_vehicle_services.*
import product.clicklabs.jugnoo.adapters.VehicleServicesAdapter
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.retrofit.model.VehicleServices
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class VehicleServicesDialog : BottomSheetDialogFragment() {

    /**
     * Set in setupServiceList once the service list and the selection callbacks are ready.
     */
    private lateinit var adapter: VehicleServicesAdapter
    private var rootView: View? = null

    private var callback: Callback? = null
    /**
     * A working copy of the selection: it holds the same VehicleServices objects as the host's
     * list but is a separate ArrayList. Adding or removing here leaves the host's list unchanged
     * until it is handed back on confirm.
     */
    private var selectedServices: ArrayList<VehicleServices>? = null

    companion object {
        /**
         * The arguments bundle stays empty; all data is pulled from Callback after the fragment is
         * attached.
         */
        fun newInstance(): VehicleServicesDialog {
            val args = Bundle()
            val fragment = VehicleServicesDialog()
            fragment.setArguments(args)
            return fragment
        }
    }

    private fun setupServiceList() {

        try {


            val rideInfoTagsList: ArrayList<VehicleServices>? = callback?.getAvailableServices()
            val selectedTagsList: ArrayList<VehicleServices>? = callback?.getSelectedServices()

            // A fresh list is built each time setup runs, so a recreated view starts again from
            // the host's current selection.
            this.selectedServices = ArrayList()
            selectedTagsList?.forEach {
                selectedServices?.add(it)
            }

            rvServices.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)



            val serviceSelectInterface = object : VehicleServicesAdapter.ServiceSelectInterface {
                override fun isSelected(vehicleService: VehicleServices?): Boolean {
                    // contains relies on VehicleServices equality; a null selection or no match
                    // reads as not selected.
                    return selectedServices?.contains(vehicleService) ?: false
                }

                override fun onServiceSelected(vehicleService: VehicleServices?) {
                    if (selectedServices?.contains(vehicleService) == true) {
                        selectedServices?.remove(vehicleService)
                    }
                }

                override fun onServiceDeselected(vehicleService: VehicleServices?) {
                    if (selectedServices?.contains(vehicleService) == false) {
                        selectedServices?.add(vehicleService!!)
                    }
                }

                override fun getCurrencySymbol(): String {
                    // Uses the host's currency from AutoData, or the default_currency string when
                    // the callback, its data or the currency is null.
                    return callback?.getAutoData()?.currency ?: getString(R.string.default_currency)

                }
            }
            adapter = VehicleServicesAdapter(requireContext(), rideInfoTagsList, serviceSelectInterface)

            val layoutParams = rvServices.layoutParams as ConstraintLayout.LayoutParams

            // Example: 3 services gives 3 > 2, so the list is capped at 220 dp; with 2 services,
            // or a null list counted as 0, the layout height is kept.
            if (rideInfoTagsList?.size ?: 0 > 2) {
                layoutParams.height = Utils.dpToPx(requireActivity(), 220f)
            }

            rvServices.layoutParams = layoutParams

            rvServices.adapter = adapter
            tvServicesLabel.setTypeface(Fonts.primaryFont(requireActivity()), Typeface.BOLD)
            buttonContinue.typeface = Fonts.primaryFont(requireActivity())

            ivCross.setOnClickListener {
                onCrossClick(it)
            }

            buttonContinue.setOnClickListener {
                onContinueClick(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCrossClick(it: View) {
        dismiss()
    }

    private fun onContinueClick(it: View) {
        // Passes the working list itself rather than a copy; with a null callback the choice is
        // dropped and the sheet still closes.
        callback?.onServicesConfirmed(selectedServices)
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement Callback; any other context leaves callback null.
        if (context is Callback) {
            callback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is applied in onCreate so it is in place before the dialog is created.
        setStyle(
            STYLE_NORMAL, R.style.CustomBottomSheetDialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_vehicle_services, container, false)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Lets back press and outside taps dismiss the sheet; the flag is set only when the
        // fragment has a dialog.
        dialog?.also {
            isCancelable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs here because the synthetic view references such as rvServices resolve only
        // once onCreateView has returned the inflated root.
        setupServiceList()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity to supply the service lists and currency data and to
     * receive the confirmed selection.
     */
    interface Callback {
        fun getAvailableServices(): ArrayList<VehicleServices>?

        fun getSelectedServices(): ArrayList<VehicleServices>?
        fun onServicesConfirmed(vehicleServicesList: ArrayList<VehicleServices>?)
        fun getAutoData(): AutoData?
    }
}
