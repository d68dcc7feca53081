/*
 * A bottom-sheet fragment that lets the user pick a date and time no sooner than a minimum number
 * of minutes from now and no later than a set number of days ahead. The arguments set by
 * newInstance are read in onCreateView into the starting date and limits, and onViewCreated then
 * applies them to the picker. The picker listener keeps selectedDate current. Continue checks
 * selectedDate against the clock again before passing it to the host activity's Callback, and
 * Clear passes null instead.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.dialog_date_time_selection.*

import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Utils

class DateTimeSelectionDialog : BottomSheetDialogFragment() {

	/**
	 * Used only as the tag for debug logging of picker changes.
	 */
	private val tag = DateTimeSelectionDialog::class.java.simpleName

	private var rootView: View? = null

	private var callback: Callback? = null

	/**
	 * Written by the picker listener and read by Continue; stays null when the fragment has no
	 * arguments.
	 */
	private var selectedDate: Date? = null
	/**
	 * True only when the caller supplied a date; this turns off minute rounding and shows the
	 * Clear button.
	 */
	private var hasInitialDate: Boolean = false
	private var maxLimitDays = 2
	private var minCurrentTimeDiff = 30

	/**
	 * Splits minCurrentTimeDiff into hours and minutes for the alert, using the plural form only
	 * above 1. For example, 90 gives 1 hour 30 mins, 60 gives 1 hour with the minutes omitted, and
	 * 30 gives 30 mins.
	 */
	private fun showMinimumTimeMessage() {
		val text = StringBuilder(getString(R.string.home_screen_alert_please_select_time))
		text.append(" ")

		val hrs = minCurrentTimeDiff / 60
		val mins = minCurrentTimeDiff % 60

		if (hrs > 0) {
			text.append(hrs).append(" ").append(getString(if (hrs > 1) R.string.hours else R.string.hour))
			if (mins > 0) {
				text.append(" ")
						.append(mins).append(" ").append(getString(if (mins > 1) R.string.mins else R.string.min))
			}
		} else {
			text.append(mins).append(" ").append(getString(if (mins > 1) R.string.mins else R.string.min))
		}

		text.append(" ")
				.append(getString(R.string.home_screen_dialog_tv_after_current_time))
		Utils.showMessage(requireContext(), text.toString())
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Only a host that implements Callback receives results; otherwise every callback?. call
		// is skipped and the choice is dropped.
		if (context is Callback) {
			callback = context
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		rootView = inflater.inflate(R.layout.dialog_date_time_selection, container, false)
		// Expand the bottom sheet to its full height once shown
		dialog?.setOnShowListener { dialogInterface ->
			val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
			val parent = bottomSheet!!.parent as CoordinatorLayout
			val behaviour = BottomSheetBehavior.from(bottomSheet)
			behaviour.setPeekHeight(bottomSheet.height)
			parent.parent.requestLayout()
		}

		// Without arguments the default limits stay in place and selectedDate is not set here.
		arguments?.let { arguments ->
			maxLimitDays = arguments.getInt("max_limit_days", maxLimitDays)
			minCurrentTimeDiff = arguments.getInt("min_current_time_diff", minCurrentTimeDiff)

			hasInitialDate = arguments.containsKey("date")

			// When no date is given, the default is now plus the minimum gap in milliseconds, e.g.
			// 30 minutes is 1,800,000 ms.
			val l = arguments.getLong("date", System.currentTimeMillis() + ((minCurrentTimeDiff) * 60 * 1000))
			val date = Date(l)

			val calendar = Calendar.getInstance()
			calendar.time = date
			if(!hasInitialDate){
				// Rounds up to the next multiple of 5 minutes to match the picker step, e.g. 10:32
				// becomes 10:35. An exact multiple still moves forward, so 10:35 becomes 10:40.
				calendar.add(Calendar.MINUTE, (5 - (calendar.get(Calendar.MINUTE) % 5)) )
			}
			selectedDate = calendar.time
		}

		return rootView
	}

	override fun onStart() {
		super.onStart()
		if (dialog != null) {
			isCancelable = true
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		tvSelectTime.typeface = Fonts.headingFont(requireContext())
		buttonContinue.typeface = Fonts.bodyFont(requireContext())
		buttonClear.typeface = Fonts.bodyFont(requireContext())


		ivCross.setOnClickListener { dismiss() }

		// The upper bound is the current time plus maxLimitDays days.
		val calendar = Calendar.getInstance()
		calendar.add(Calendar.DAY_OF_MONTH, maxLimitDays)

		singleDateTimePicker.setDayCount(maxLimitDays)
		singleDateTimePicker.setTypeface(Fonts.bodyFont(requireContext()))
		singleDateTimePicker.setDefaultDate(selectedDate)
		singleDateTimePicker.setMaxDate(Date(calendar.timeInMillis))
		// The lower bound is fixed when the view is created, so it does not advance while the
		// sheet stays open.
		singleDateTimePicker.setMinDate(Date(System.currentTimeMillis() + (minCurrentTimeDiff *60 * 1000)))
		singleDateTimePicker.setStepSizeMinutes(5)
		singleDateTimePicker.addOnDateChangedListener(object : SingleDateAndTimePicker.OnDateChangedListener {
			override fun onDateChanged(displayed: String, date: Date) {
				selectedDate = date
				Log.debug(tag, "onDateChanged dateSelected=$selectedDate")
			}
		})

		buttonContinue.setOnClickListener {
			// Recomputed at click time, so a time that was valid when picked can be rejected if
			// the sheet was left open too long.
			val currentMinTime = Date(System.currentTimeMillis() + (minCurrentTimeDiff *60 * 1000))

			if (currentMinTime.after(selectedDate)) {
				showMinimumTimeMessage()
			} else {
				callback?.onDateSelected(selectedDate)
				dismiss()
			}
		}
		buttonClear.setOnClickListener {
			callback?.onDateSelected(null)
			dismiss()
		}
		// Clear is offered only when an existing date is being edited.
		buttonClear.visibility = if(hasInitialDate) View.VISIBLE else View.GONE
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Implemented by the host activity to receive the chosen date,
	 * or null when the selection is cleared.
	 */
	interface Callback {
		fun onDateSelected(selectedDate: Date?)
	}

	companion object {
		fun newInstance(date: Date?, maxLimitDays: Int, minCurrentTimeDiff: Int): DateTimeSelectionDialog {
			val f = DateTimeSelectionDialog()
			val bundle = Bundle()
			// A null date leaves the key out of the bundle, which is how onCreateView knows there
			// was no initial date.
			if (date != null) {
				bundle.putLong("date", date.time)
			}

			bundle.putInt("max_limit_days", maxLimitDays)
			bundle.putInt("min_current_time_diff", minCurrentTimeDiff)

			f.arguments = bundle
			return f
		}
	}
}
