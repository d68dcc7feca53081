/*
 * Shows one mixed list of section headers, place rows, a set-location-on-map row, a
 * continue-without-drop row and a footer of add-home, add-work and add-place buttons, and picks
 * each row's layout from the runtime class of its entry. View holders wire their click listeners
 * once, when they are created, and pass the tapped view and the row's root view back to the
 * adapter, which acts as their ItemListener and ItemLongClickListener. The adapter asks the
 * RecyclerView for that row's position, fetches the entry from the same list, and calls one
 * Callback method chosen by the entry's class and the tapped view's id. The list should be
 * replaced through setDatumList so that rows and entries stay in step.
 */
package product.clicklabs.jugnoo.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class RecentSavedPlacesAdapter(private val recyclerView: RecyclerView,
                               private val callback: Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemListener, ItemLongClickListener {

    /**
     * View-type codes returned by getItemViewType and matched again in onCreateViewHolder; they
     * must stay distinct, or a recycled holder could be bound to the wrong kind of entry.
     */
    private var headerViewType = 0
    private val placeViewType = 1
    private val setLocationViewType = 2
    private val footerViewType = 3
    private val continueViewType = 4

    /**
     * Mixed entries: the four marker classes declared at the end of this adapter, plus
     * SearchResult objects for place rows.
     */
    private var datumList = ArrayList<Any>()


    /**
     * Keeps the caller's list by reference and rebinds everything, so later changes the caller
     * makes to that list are not shown until the adapter is notified.
     */
    fun setDatumList(datumList: ArrayList<Any>){
        this.datumList = datumList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return datumList.size
    }

    /**
     * Anything that is not one of the four marker classes becomes a place row, so every other
     * entry must be a SearchResult, because binding casts it to one.
     */
    override fun getItemViewType(position: Int): Int {
        val obj = datumList[position]
        return when (obj) {
            is PlacesHeaderDatum -> headerViewType
            is SetLocationOnMapDatum -> setLocationViewType
            is FooterAddPlaces -> footerViewType
            is ContinueWODropDatum -> continueViewType
            else -> placeViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Returns without binding when the position is past the end of the current list.
        if(position >= datumList.size){
            return
        }
        // The holder's class follows from the view type of the entry at this position, so each
        // cast below matches the holder it is paired with.
        when (holder) {
            is ViewHolderPlacesHeader -> {
                val headerDatum = datumList[position] as PlacesHeaderDatum
                holder.itemView.findViewById<TextView>(id.tvPlacesHeader).text = headerDatum.name

            }
            is ViewHolderFooterAddPlaces -> {
                val footerAddPlacesDatum = datumList[position] as FooterAddPlaces
                holder.bind(footerAddPlacesDatum)
            }
            is ViewHolderSetLocationOnMap -> {
                // The set-location and continue rows inflate the same layout, so the text and icon
                // each bind sets are all that tell them apart.
                holder.bind()
            }
            is ViewHolderContinueWODrop -> {
                holder.bind()
            }
            is ViewHolderPlace -> {
                val searchResult = datumList[position] as SearchResult
                searchResult.bindNameAndIcon(holder.itemView.findViewById(id.textViewSearchName),
                    holder.itemView.findViewById(id.imageViewType)
                )
                // The delete icon is hidden on every place row here, even though ViewHolderPlace
                // still gives it a click listener.
                holder.itemView.findViewById<ImageView>(id.ivDeleteAddress).visibility = View.GONE


                // The add icon is shown only for types other than SAVED, HOME and WORK; for
                // example, a result of any other type gets the icon, and tapping it reaches
                // onAddSavedPlaceClicked.
                if(searchResult.getType() == SearchResult.Type.SAVED || searchResult.getType() == SearchResult.Type.HOME || searchResult.getType() == SearchResult.Type.WORK) {
                    holder.itemView.findViewById<ImageView>(id.ivAddAddress).visibility = View.GONE
                }
                else{
                    holder.itemView.findViewById<ImageView>(id.ivAddAddress).visibility = View.VISIBLE
                }

            }

        }

    }

    /**
     * The continue row reuses the set-location layout and its view ids, so a tap on either row
     * arrives with llSetLocationOnMap, and only the entry's class in onClickItem tells them apart.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == headerViewType){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_places_header, parent, false)
            return ViewHolderPlacesHeader(view)
        }
        else if(viewType == setLocationViewType){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_set_location_on_map, parent, false)
            return ViewHolderSetLocationOnMap(view, this)
        }
        else if(viewType == footerViewType){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.header_place_search_list, parent, false)
            return ViewHolderFooterAddPlaces(view, this)
        }
        else if(viewType == continueViewType){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_set_location_on_map, parent, false)
            return ViewHolderContinueWODrop(view, this)
        }
        else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_saved_place, parent, false)
            // The adapter is passed twice because place rows report both taps and long presses.
            return ViewHolderPlace(view, this, this)
        }
    }


    /**
     * Sets the bold font once, when the holder is created; the header text itself is set in
     * onBindViewHolder.
     */
    class ViewHolderPlacesHeader(view:View):RecyclerView.ViewHolder(view){
        init {
            itemView.findViewById<TextView>(id.tvPlacesHeader).setTypeface(Fonts.defaultTypeface(itemView.context), Typeface.BOLD)
        }
    }

    class ViewHolderSetLocationOnMap(view:View, listener: ItemListener):RecyclerView.ViewHolder(view){
        init {
            itemView.findViewById<TextView>(id.tvSetLocationOnMap).setTypeface(Fonts.defaultTypeface(itemView.context))
            // The listener is set once per holder and no position is stored, so a recycled holder
            // still reports its current row, which the adapter looks up at tap time.
            itemView.findViewById<ConstraintLayout>(id.llSetLocationOnMap).setOnClickListener{onItemClick(listener, this, it)}
        }

        private fun onItemClick(listener: ItemListener, holder: ViewHolderSetLocationOnMap, view:View){
            listener.onClickItem(view, holder.itemView)
        }

        fun bind(){
            itemView.findViewById<TextView>(id.tvSetLocationOnMap).text = itemView.context.getString(R.string.place_search_list_screen_tv_set_location_on_map)
            itemView.findViewById<ImageView>(id.ivSetLocationOnMap).setImageResource(R.drawable.ic_set_location_on_map_drawable)

        }
    }

    class ViewHolderContinueWODrop(view:View, listener: ItemListener):RecyclerView.ViewHolder(view){
        init {
            itemView.findViewById<TextView>(id.tvSetLocationOnMap).setTypeface(Fonts.defaultTypeface(itemView.context))
            itemView.findViewById<ConstraintLayout>(id.llSetLocationOnMap).setOnClickListener{onItemClick(listener, this, it)}
        }

        private fun onItemClick(listener: ItemListener, holder: ViewHolderContinueWODrop, view:View){
            listener.onClickItem(view, holder.itemView)
        }

        fun bind(){
            itemView.findViewById<TextView>(id.tvSetLocationOnMap).text = itemView.context.getString(R.string.place_search_list_screen_tv_continue_wo_drop)
            itemView.findViewById<ImageView>(id.ivSetLocationOnMap).setImageResource(R.drawable.ic_double_chevron)
        }
    }

    /**
     * Three tappable backgrounds all forward to the same listener, and the adapter tells home,
     * work and place apart by the tapped view's id.
     */
    class ViewHolderFooterAddPlaces(view:View, listener: ItemListener):RecyclerView.ViewHolder(view){
        init {
            itemView.findViewById<TextView>(id.tvAddHome).setTypeface(Fonts.defaultTypeface(itemView.context))
            itemView.findViewById<TextView>(id.tvAddWork).setTypeface(Fonts.defaultTypeface(itemView.context))
            itemView.findViewById<TextView>(id.tvAddPlace).setTypeface(Fonts.defaultTypeface(itemView.context))
            itemView.findViewById<View>(id.vBgAddHome).setOnClickListener{onHomeClick(listener, this, it)}
            itemView.findViewById<View>(id.vBgAddWork).setOnClickListener{onWorkClick(listener, this, it)}
            itemView.findViewById<View>(id.vBgAddPlace).setOnClickListener{onPlaceClick(listener, this, it)}
        }

        private fun onHomeClick(listener: ItemListener, holder: ViewHolderFooterAddPlaces, view:View){
            listener.onClickItem(view, holder.itemView)
        }

        private fun onWorkClick(listener: ItemListener, holder: ViewHolderFooterAddPlaces, view:View){
            listener.onClickItem(view, holder.itemView)
        }
        private fun onPlaceClick(listener: ItemListener, holder: ViewHolderFooterAddPlaces, view:View){
            listener.onClickItem(view, holder.itemView)
        }

        fun bind(footerAddPlaces: FooterAddPlaces){
            // The add-home group is shown only when home is empty (the ignore-case compare with ""
            // changes nothing), for example "" shows it and any non-empty text hides it; work
            // below follows the same rule.
            if(footerAddPlaces.home.equals("", true)){
                itemView.findViewById<Group>(id.groupAddHome).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<Group>(id.groupAddHome).visibility = View.GONE
            }

            if(footerAddPlaces.work.equals("", true)){
                itemView.findViewById<Group>(id.groupAddWork).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<Group>(id.groupAddWork).visibility = View.GONE
            }

            // Only the value 1 shows the add-place group; 0 or any other number hides it.
            if(footerAddPlaces.showAddSavedPlaces == 1){
                itemView.findViewById<Group>(id.groupAddPlace).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<Group>(id.groupAddPlace).visibility = View.GONE
            }
        }
    }

    class ViewHolderPlace(view: View, listener: ItemListener, longListener: ItemLongClickListener)
        : RecyclerView.ViewHolder(view) {
        init {
            // Gets the font from Data.context, not from the row's own context.
            itemView.findViewById<TextView>(id.textViewSearchName).setTypeface(Fonts.defaultTypeface(Data.context))
            itemView.findViewById<ConstraintLayout>(id.relative).setOnClickListener{onItemClick(listener, this, it)}
            itemView.findViewById<ConstraintLayout>(id.relative).setOnLongClickListener{onItemLongClick(longListener, this, it)}
            itemView.findViewById<ImageView>(id.ivDeleteAddress).setOnClickListener{onDeleteClick(listener, this, it)}
            itemView.findViewById<ImageView>(id.ivAddAddress).setOnClickListener{onAddClick(listener, this, it)}
        }

        private fun onItemClick(listener: ItemListener,holder: ViewHolderPlace, view:View){
            listener.onClickItem(view, holder.itemView)
        }
        private fun onItemLongClick(longListener: ItemLongClickListener,holder: ViewHolderPlace, view:View): Boolean {
            longListener.onLongClickItem(view, holder.itemView)
            // Returning true consumes the long press, so the row's ordinary click does not also
            // fire after it.
            return true
        }

        private fun onDeleteClick(listener: ItemListener,holder: ViewHolderPlace, view:View){
            listener.onClickItem(view, holder.itemView)
        }

        private fun onAddClick(listener: ItemListener,holder: ViewHolderPlace, view:View){
            listener.onClickItem(view, holder.itemView)
        }
    }

    /**
     * Requires a non-null parentView, which the !! enforces with an exception; the row's layout
     * position is used as the index into datumList.
     */
    override fun onClickItem(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            // a stale position is ignored
            val obj = try {
                // A position that is still in range may belong to a different entry after a list
                // change, and the type checks below then decide which callback runs.
                datumList.get(position)
            } catch (e: IndexOutOfBoundsException) {
                return
            }
            if (obj is SearchResult) {
                // Each of the three ids maps to one callback; taps on any other view in a place
                // row do nothing.
                when (viewClicked?.id) {
                    R.id.relative -> {
                        callback.onSavedPlaceClicked(obj)
                    }
                    R.id.ivDeleteAddress -> {
                        callback.onDeleteSavedPlace(obj)
                    }
                    R.id.ivAddAddress -> {
                        callback.onAddSavedPlaceClicked(obj)
                    }
                }
            }
            else if (obj is SetLocationOnMapDatum) {
                // This id also belongs to the continue row, which is why dispatch checks the
                // entry's class before the view id.
                when (viewClicked?.id) {
                    R.id.llSetLocationOnMap -> {
                        callback.onSetLocationOnMapClicked()
                    }
                }
            }
            else if (obj is FooterAddPlaces) {
                when (viewClicked?.id) {
                    R.id.vBgAddHome -> {
                        callback.onAddHomeClicked()
                    }
                    R.id.vBgAddWork -> {
                        callback.onAddWorkClicked()
                    }
                    R.id.vBgAddPlace -> {
                        callback.onAddPlaceClicked()
                    }
                }
            }
            else if (obj is ContinueWODropDatum) {
                when (viewClicked?.id) {
                    R.id.llSetLocationOnMap -> {
                        callback.onContinueWithoutDropClicked()
                    }
                }
            }
        }
    }

    /**
     * Only a long press on the container of a SearchResult row reaches the callback; every other
     * entry type and view is ignored.
     */
    override fun onLongClickItem(viewClicked: View, parentView: View) {
        val position = recyclerView.getChildLayoutPosition(parentView)
        if (position != RecyclerView.NO_POSITION) {
            val obj = datumList.get(position)
            if (obj is SearchResult) {
                when (viewClicked.id) {
                    R.id.relative -> {
                        callback.onSavedPlaceLongClicked(obj)
                    }
                }
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list; each method matches exactly one pair of entry
     * class and view id in the click handlers above.
     */
    interface Callback {
        fun onDeleteSavedPlace(searchResult: SearchResult)
        fun onSavedPlaceClicked(searchResult: SearchResult)
        fun onAddHomeClicked()
        fun onAddWorkClicked()
        fun onAddPlaceClicked()
        fun onAddSavedPlaceClicked(searchResult: SearchResult)
        fun onSavedPlaceLongClicked(searchResult: SearchResult)
        fun onSetLocationOnMapClicked()
        fun onContinueWithoutDropClicked()
    }


/**
 * These marker classes choose the row type by their class alone; only the header and footer
 * entries carry data, read when their rows are bound.
 */
class PlacesHeaderDatum(val name: String)
class SetLocationOnMapDatum
class ContinueWODropDatum
class FooterAddPlaces(val home: String, val work: String, val showAddSavedPlaces: Int)


}
