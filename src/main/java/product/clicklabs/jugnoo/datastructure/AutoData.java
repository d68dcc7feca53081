/*
 * AutoData is a serializable holder for the state of booking and riding: service types and the
 * chosen one, regions, pickup and drop, stops, fares, the assigned driver, the engagement and
 * partner programme data. setServiceTypes or addOnDemandService fixes the selected service type,
 * and getVisibleRegions, getRegionItems and hasRestrictedRegions filter the stored regions by that
 * type's supported ride types. Setting appMode to 1 makes the next getVisibleRegions call run a
 * one-shot auto assignment check against the shared Data.autoData instance. currentLatLng doubles
 * as the drop point, and clearing it also clears the stops. getMultiDestinations empties the stops
 * on every read unless keepDestinations is true, so setKeepDestinations(true) must come first for
 * stops to survive.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.models.PartnerData;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.SafetyInfoData;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide;
import product.clicklabs.jugnoo.p2prental.ptpbases.models.response.CarRentalCurrentRideResponse;
import product.clicklabs.jugnoo.retrofit.model.CustomerBanners;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.PopularDestination;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.retrofit.model.VehicleServices;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;

public class AutoData implements Serializable {

	private ArrayList<ServiceType> serviceTypes;
	private ServiceType selectedServiceType;

    private int rideStatus, rideCategory, sequenceNum;
    private int serviceLevel;
    private long startTime, endTime;
    private double walkDistance;
    private SearchResult searchResult;
	private LatLng currentLatLng, destinationLatLng;

	private ArrayList<String> labels;
    /**
     * Selected Region Data
     */
    private ArrayList<Region> regions;
    /**
     * Reused output list: getRegionItems clears and refills this same instance on each call, so a
     * list returned earlier changes under its holder.
     */
    private ArrayList<Object> regionItems;
    /**
     * Starts as an empty list rather than null, but setServiceIds stores whatever it is given,
     * null included.
     */
    private ArrayList<Integer> serviceIds = new ArrayList<>();
    private List<String> tagList;
    private String regionName, city, mapAddress;
	private double minFare, surcharge;

	/**
	 * Has no setter, so getDrivers hands out this one list and callers fill or clear it in place.
	 */
	private ArrayList<DriverInfo> drivers = new ArrayList<>();
	private ArrayList<FindADriverResponse.RequestLevels> requestLevels;
	private DriverInfo driverInfo;
	private int retryCount;
	private int ratingCount;
	private String driverName, driverPhone, vehicleNumber, vehicleType, pickupName, pickupArea;
	private String currency;
	private String currencyCode;

    private String distanceUnit;
	private int offlineFlag, shuttleMode, outstationFlag, outstationMode, pickupRadius, waitTime, maxPassengers;
	/**
	 * Holds the PAYTM ordinal until changed; getPaymentOption, getPaymentOptionId and
	 * getPickupPaymentOption all read this one field, while only setPaymentOption resolves the
	 * value through the payment manager before storing it.
	 */
	private int paymentOptionId = PaymentOption.PAYTM.getOrdinal();
	private String cityName, promoText, paymentMode, tripStatus, fareText, shareUrl, reviewText, routeCode, trackingId;
	private String supportNumber;
	private ArrayList<CustomerBanners> banners;
	private ArrayList<MultiDestDatum> multiDestinations = new ArrayList<>();
	private boolean keepDestinations;

	private int tipPercent;
	/**
	 * These start as "" so their getters return "" instead of null until a setter stores null.
	 */
	private String cancelReason = "", dropText = "", paymentText = "", couponText = "", remarks = "";
	/**
	 * The money fields start at 0; estimatedDistance is also overwritten by setWalkDistance.
	 */
	private double cashAmount = 0D, tipAmount = 0D, discount = 0D, totalFare = 0D, estimatedDistance, estimatedTime;
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private ArrayList<FeedBackInfo> feedbackInfos = new ArrayList<>();
	private CarRentalCurrentRideResponse carRentalRide = null;

	private PartnerData partnerData;
	/**
	 * Package-private and returned as the live map by getExtraParams, so entries callers add stay
	 * in this object.
	 */
	HashMap<String, String> extraParams = new HashMap<>();

	private int vehicleTypeId = 0;
	private int tripType = 0;
    /**
     * Acts as a one-shot flag: 1 makes the next getVisibleRegions call run the auto assignment
     * check, and applyAutoAssign then puts it back to 0.
     */
    private int appMode = 0;
    private PlaceOrderResponse.ReferralPopupContent referralPopup;
    private int cancelSeq = 0;
    private int retryBase = 0;

    private String serviceName, priceText = "", suggestionText = "";

	private EndRideData endRideData;
	private ArrayList<FeedbackReason> feedbackReasons = new ArrayList<>();

	private ArrayList<PopularDestination> popularDestinations;

	/**
	 * Result of the last auto assignment check: true when a service type supporting one of the
	 * selected type's ride types was found, or when the On Demand type was added because no
	 * service types existed.
	 */
	private boolean autoAssign;

	NearbyPickupRegions nearbyRegions;
    private boolean isRentCard = false;

	private UpcomingRide upcomingRide;
	private String pickupNote, dropNote;
    private int feedbackStatus = 0, promoFlag = 0;

	// regions currently being displayed
    private ArrayList<Region> filteredRegions;

	public boolean isAvailable() {
		return true;
	}

	private CancelOptionsList cancelOptions;

	private SafetyInfoData safetyInfo;
    private product.clicklabs.jugnoo.retrofit.model.Package travelPackage;

	private ArrayList<VehicleServices> vehicleServices;

	/**
	 * Only copies the arguments. Every other field keeps its declared default, so regions and
	 * serviceTypes stay null until set or first read through their lazily creating getters, and
	 * selectedServiceType stays null until setServiceTypes, setSelectedServiceType or
	 * addOnDemandService fills it.
	 */
	public AutoData(String pickupName, String pickupArea, String vehicleType, String serviceName, String paymentMode,
                    String cityName, String promoText, String vehicleNumber, String driverName, String driverPhone,
					int ratingCount, String supportNumber, String currencyCode, int tipPercent, String shareUrl,
					String reviewText, int waitTime, String routeCode, String trackingId, NearbyPickupRegions nearbyRegions,
                    String pickupNote, String dropNote, int pickupRadius, int shuttleMode, int outstationFlag,
                    int offlineFlag, int maxPassengers, int vehicleTypeId, int tripType) {
        this.vehicleTypeId = vehicleTypeId;
		this.pickupName = pickupName;
		this.pickupArea = pickupArea;
        this.vehicleType = vehicleType;
        this.serviceName = serviceName;
		this.paymentMode = paymentMode;
		this.cityName = cityName;
		this.promoText = promoText;
		this.vehicleNumber = vehicleNumber;
		this.driverName = driverName;
		this.driverPhone = driverPhone;
		this.ratingCount = ratingCount;
		this.supportNumber = supportNumber;
        this.currencyCode = currencyCode;
        this.tipPercent = tipPercent;
		this.shareUrl = shareUrl;
		this.reviewText = reviewText;
        this.waitTime = waitTime;
        this.routeCode = routeCode;
        this.trackingId = trackingId;
		this.nearbyRegions = nearbyRegions;
        this.pickupNote = pickupNote;
        this.dropNote = dropNote;
        this.pickupRadius = pickupRadius;
        this.shuttleMode = shuttleMode;
        this.outstationFlag = outstationFlag;
        this.offlineFlag = offlineFlag;
        this.maxPassengers = maxPassengers;
        this.tripType = tripType;

    }

	public SearchResult getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(SearchResult searchResult) {
		// Mutates the passed object before storing it: a result with an empty or null name and
		// address "X" is stored with name "X".
		if (searchResult != null && TextUtils.isEmpty(searchResult.getName())) {
			searchResult.setName(searchResult.getAddress());
		}
		this.searchResult = searchResult;
	}

    public void setSearchResultFromLocation(String address, LatLng latlng) {
        // latlng is dereferenced, so null throws a NullPointerException; the address serves as
        // both the name and the address.
        searchResult = new SearchResult(address, address, "", latlng.latitude, latlng.longitude);
    }

	public LatLng getSearchLatLng() {
		if (searchResult != null) {
			return searchResult.getLatLng();
		}
		return null;
	}

    public String getSearchAddress(LatLng location){
        // Returns "" in three cases: no stored result, an address equal to "Unnamed" ignoring
        // case, or a given location farther than 200 from the result by MapUtils.distance.
        if(searchResult != null){
            if(searchResult.getAddress() != null && searchResult.getAddress().equalsIgnoreCase("Unnamed")){
                return "";
            }
            // A null location skips the distance check, so the stored address is returned whatever
            // its distance.
            if(location != null && MapUtils.distance(searchResult.getLatLng(), location) > 200){
                return "";
            }
        } else{
            return "";
        }
        return searchResult != null ? searchResult.getAddress() : "";
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public LatLng getCurrentLatLng() {
		// A position of exactly (0,0), checked with Utils.compare, counts as unset. It is cleared
		// through setCurrentLatLng(null), so merely reading it also empties the stops list.
		if(currentLatLng != null){
			if(Utils.compare(currentLatLng.latitude, 0) == 0
					&& Utils.compare(currentLatLng.longitude, 0) == 0){
				setCurrentLatLng(null);
			}
		}
		return currentLatLng;
	}

	public void setCurrentLatLng(LatLng currentLatLng) {
		this.currentLatLng = currentLatLng;
        // Clearing the position clears the stops too, since they make no sense without a drop
        // point. This writes the field directly and does not depend on keepDestinations.
        if(currentLatLng == null){
            multiDestinations.clear();
        }
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public String getUnitSystem() {
		// The match is case sensitive: "miles" gives "imperial", while "km", "" or null give
		// "metric".
		if(!TextUtils.isEmpty(getDistanceUnit()) && getDistanceUnit().contains("mile")){
			return "imperial";
		}
		return "metric";
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public ArrayList<BidInfo> getBids() {
		return bids;
	}

	public void setBids(ArrayList<BidInfo> bids) {
		this.bids = bids;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public String getPaymentText() {
		return paymentText;
	}

	public void setPaymentText(String paymentText) {
		this.paymentText = paymentText;
	}

	public String getDropText() {
		return dropText;
	}

	public void setDropText(String dropText) {
		this.dropText = dropText;
	}

	public String getSuggestion() {
		return suggestionText;
	}

	public void setSuggestion(String suggestion) {
		this.suggestionText = suggestion;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String status) {
		statusText = status;
	}

	public String getPriceText() {
		return priceText;
	}

	public ArrayList<FeedBackInfo> getFeedbackInfos() {
		return feedbackInfos;
	}

	public ArrayList<Integer> getServiceIds() {
		return serviceIds;
	}

	public EndRideData getEndRideData() {
		return endRideData;
	}

	public void setEndRideData(EndRideData endRideData) {
		this.endRideData = endRideData;
	}

	public void setServiceIds(ArrayList<Integer> serviceIds) {
		this.serviceIds = serviceIds;
	}

	public String getTripStatus() {
		return tripStatus;
	}

	public void setTripStatus(String tripStatus) {
		this.tripStatus = tripStatus;
	}

	public String getFareText() {
		return fareText;
	}

	public void setFareText(String fareText) {
		this.fareText = fareText;
	}

	public ArrayList<DriverInfo> getDrivers() {
		return drivers;
	}

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(DriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}

	/**
	 * Rebuilds the regions the user should see for the selected service type. First, if appMode is
	 * 1, it runs the auto assignment check. Then it keeps regions whose ride type the selection
	 * supports, or every region when the selection lists no ride types. When the preference asks
	 * for it, regions whose ETA is "-" are dropped. If that drops everything, the ETA test is
	 * skipped, so the result is empty only when no region matches by ride type. The selected
	 * service type must be non-null here, because it is dereferenced without a check.
	 */
	public ArrayList<Region> getVisibleRegions() {
		if (filteredRegions == null) {
			filteredRegions = new ArrayList<>();
		}
		if (regions == null) {
			regions = new ArrayList<>();
		}
		// filteredRegions is shared with getRegionsForOutstationMode, and each call clears and
		// refills it, so the two overwrite each other's result.
		filteredRegions.clear();
		boolean valid = false;
		// auto assignment mode
		if (appMode == 1) {
			// This reads the service types of the shared Data.autoData instance, not this object's
			// serviceTypes field, and looks for any type whose supported ride types share at least
			// one value with the selected type's.
			if (Data.autoData != null
					&& Data.autoData.getServiceTypes() != null
					&& Data.autoData.getServiceTypes().size() > 0
					&& getSelectedServiceType().getSupportedRideTypes() != null
					&& getSelectedServiceType().getSupportedRideTypes().size() > 0) {
				for (int i = 0; i < Data.autoData.getServiceTypes().size(); i++) {
					List<Integer> serviceIds = Data.autoData.getServiceTypes().get(i).getSupportedRideTypes();
					if (serviceIds != null && serviceIds.size() > 0) {
						List<Integer> selectedServiceIds = getSelectedServiceType().getSupportedRideTypes();
						for (int j = 0; j < selectedServiceIds.size(); j++) {
							if (serviceIds.contains(selectedServiceIds.get(j))) {
								valid = true;
								break;
							}
						}
					}
					if (valid) {
						break;
					}
				}
			}
			// When Data.autoData holds no service types at all, the built-in On Demand type is
			// selected (only if nothing is selected yet), and the check counts as passed.
			if (!valid && Data.autoData != null &&
					(Data.autoData.getServiceTypes() == null || Data.autoData.getServiceTypes().isEmpty())) {
				addOnDemandService();
				valid = true;
			}

			// On failure, the name of the old selection is kept in priceText, and the first of
			// this object's service types becomes the new selection. The filtering below then uses
			// that new selection.
			if (!valid && getServiceTypes() != null && getServiceTypes().size() > 0) {
                priceText = "" + getSelectedServiceType().getName();
				setSelectedServiceType(getServiceTypes().get(0));
			}
			// Must run after the check: it records the outcome and resets appMode to 0, so the
			// check is not repeated on the next call.
			applyAutoAssign(valid);
		}

		// Reads the integer preference "hide_regions_with_no_drivers" on every call; only the
		// value 1 enables hiding regions whose ETA is "-".
		boolean hideZeroDriverRegions = Prefs.with(MyApplication.getInstance())
				.getInt("hide_regions_with_no_drivers", 0) == 1;
        if(getSelectedServiceType().getSupportedRideTypes() != null && getSelectedServiceType().getSupportedRideTypes().size() > 0) {
			for (Region region : regions) {
				if (getSelectedServiceType().getSupportedRideTypes().contains(region.getRideType())
						&& !(hideZeroDriverRegions && region.getEta().equalsIgnoreCase("-"))) {
					filteredRegions.add(region);
				}
			}
			// Example: the regions have ride types 0 and 2, the selection supports [0], hiding is
			// on, and region 0 has ETA "-". The first pass keeps nothing, so this pass returns
			// region 0 anyway.
			if(filteredRegions.size() == 0) {
				for (Region region : regions) {
					if (getSelectedServiceType().getSupportedRideTypes().contains(region.getRideType())) {
						filteredRegions.add(region);
					}
				}
			}
		} else {
			for (Region region : regions) {
				if (!(hideZeroDriverRegions && region.getEta().equalsIgnoreCase("-"))) {
					filteredRegions.add(region);
				}
			}
			// Same fallback for a selection without ride types: when every region has ETA "-" and
			// hiding is on, all regions are returned.
			if(filteredRegions.size() == 0) {
				filteredRegions.addAll(regions);
			}
		}



		return filteredRegions;
	}

	/**
	 * Fills the shared filteredRegions with either only outstation regions (outstationMode 1) or
	 * only non-outstation regions (outstationMode 0). Any other outstationMode value yields an
	 * empty list.
	 */
	public ArrayList<Region> getRegionsForOutstationMode() {
		if (regions == null) {
			regions = new ArrayList<>();
		}
		if (filteredRegions == null) {
			filteredRegions = new ArrayList<>();
		}
		filteredRegions.clear();
		// getMultiDestinations, called inside the loop, empties the stops whenever
		// keepDestinations is false. The skip below can therefore only apply while
		// keepDestinations is true and stops exist.
		for (Region region : regions) {
			// skip regions without multiple destination support while destinations are set
			if (region.getMultipleDestinationsEnabled() == 0 && getMultiDestinations().size() != 0) {
				continue;
			}
			if (outstationMode == 1 && region.getRideType().intValue() == ServiceTypeValue.OUTSTATION.getType()) {
				filteredRegions.add(region);
				continue;
			}
			if (outstationMode == 0 && region.getRideType().intValue() != ServiceTypeValue.OUTSTATION.getType()) {
				filteredRegions.add(region);
			}
		}
		return filteredRegions;
	}

	/**
	 * Filters by the selected type's ride types only, with no ETA test and no fallback. It
	 * iterates this.regions directly, so regions must already be set or created by an earlier
	 * call.
	 */
	public ArrayList<Object> getRegionItems(Context context) {
		if (regionItems == null) {
			regionItems = new ArrayList<>();
		}
		regionItems.clear();
		ArrayList<Region> regions = new ArrayList<>();
		for (Region region : this.regions) {
			if(getSelectedServiceType().getSupportedRideTypes() != null && getSelectedServiceType().getSupportedRideTypes().size() > 0) {
				if (getSelectedServiceType().getSupportedRideTypes().contains(region.getRideType())) {
                    regions.add(region);
                }
			} else {
                regions.add(region);
			}
		}
        regionItems.addAll(regions);

		return regionItems;
	}

	public void setRegions(ArrayList<Region> regions) {
		this.regions = regions;
	}

	public void addRegion(Region region) {
		if (regions == null) {
			regions = new ArrayList<>();
		}
		this.regions.add(region);
	}

	public ArrayList<Region> getRegions() {
		if (regions == null) {
			regions = new ArrayList<>();
		}
		return regions;
	}

	public void setRegionName(String name) {
		regionName = name;
	}

	public String getRegionName() {
		return regionName;
	}

	/**
	 * Keeps the list instance, emptying it in place, so holders of a reference from getRegions see
	 * it empty.
	 */
	public void clearRegions() {
		if (regions == null) {
			regions = new ArrayList<>();
		}
		regions.clear();
	}

	/**
	 * Keeps the regions but drops their fare structure and region fare, for when fares must be
	 * fetched again.
	 */
	public void clearRegionDetails() {
		if (regions != null) {
			for (Region region : regions) {
				region.setFareStructure(null);
				region.setRegionFare(null);
			}
		}
	}

	public void setSurcharge(double surcharge) {
		this.surcharge = surcharge;
	}

	public product.clicklabs.jugnoo.retrofit.model.Package getTravelPackage() {
		return travelPackage;
	}

	public void setTravelPackage(product.clicklabs.jugnoo.retrofit.model.Package travelPackage) {
		this.travelPackage = travelPackage;
	}

    /**
     * Returns the first service type whose supported ride types contain id. Example: types A[0,1]
     * and B[2] with id 2 give B. With no match, or no supported ride types anywhere, the current
     * selection is returned, which may be null.
     */
    public ServiceType findServiceType(int id){
        if(getServiceTypes() != null) {
            for (ServiceType serviceType : getServiceTypes()) {
                if (serviceType.getSupportedRideTypes() != null) {
                    if (serviceType.getSupportedRideTypes().contains(id)) {
                        return serviceType;
                    }

                }
            }
        }

        return getSelectedServiceType();
    }

    // only applies in auto assignment mode, then switches back to normal mode
    private void applyAutoAssign(boolean autoAssign) {
        // Acts only in mode 1, so calling it from normal mode leaves the previous autoAssign
        // result untouched.
        if (appMode == 1) {
            this.autoAssign = autoAssign;
            setAppMode(0);
        }
    }

    public void addOnDemandService() {
		// Acts only when nothing is selected, so an existing selection is never replaced. The
		// built type lists the NORMAL, POOL, BIKE_RENTAL and SHUTTLE ride types and has an empty
		// region id list.
		if (selectedServiceType == null) {
			ArrayList<Integer> providerIds = new ArrayList<>();
			ArrayList<Integer> regionIds = new ArrayList<>();

			providerIds.add(ServiceTypeValue.NORMAL.getType());
			providerIds.add(ServiceTypeValue.POOL.getType());
			providerIds.add(ServiceTypeValue.BIKE_RENTAL.getType());
			// The "schedule_ride_enabled" preference, default false, decides the scheduling value
			// passed to the On Demand type: 1 when enabled, else 0.
			boolean isScheduledRideEnabled = Prefs.with(MyApplication.getInstance()).getBoolean("schedule_ride_enabled", false);
			providerIds.add(ServiceTypeValue.SHUTTLE.getType());
			selectedServiceType = new ServiceType("On Demand", "", "", 1, providerIds, regionIds, null, "on_demand", "", isScheduledRideEnabled ? 1 : 0, true, 0, 0L, 0L, 1, 1, 1);

		}
	}

	public ArrayList<ServiceType> getServiceTypes() {
		if (serviceTypes == null) {
			serviceTypes = new ArrayList<>();
		}
		return serviceTypes;
	}

	/**
	 * The list must be non-null, since its size is read. When it is non-empty, the current
	 * selection must also be non-null, because its name is compared.
	 */
	public void setServiceTypes(ArrayList<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
        if (serviceTypes.size() > 0) {
            boolean isFound = false;
			for (ServiceType serviceType : this.serviceTypes) {
                // The selection is kept across refreshes by name, ignoring case. Example: the
                // selection is "Pool" and the new list is ["Normal", "pool"], so "pool" is marked
                // selected and becomes the selection.
                if (serviceType.getName().equalsIgnoreCase(getSelectedServiceType().getName())) {
					serviceType.setSelected(true);
                    setSelectedServiceType(serviceType);
                    isFound = true;
                    break;
                }
            }
            // No name matched, so the first type in the new list is marked and selected.
            if (!isFound) {
				this.serviceTypes.get(0).setSelected(true);
                setSelectedServiceType(this.serviceTypes.get(0));
            }
        }
    }

	public ServiceType getSelectedServiceType() {
		return selectedServiceType;
	}

	public void setSelectedServiceType(ServiceType selectedServiceType) {
		this.selectedServiceType = selectedServiceType;
	}

	public boolean getAutoAssign() {
		return autoAssign;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryCount() {
		return retryCount;
	}

    public int getMaxPassengers() {
        return maxPassengers;
    }

	public void setSequence(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	public int getSequence() {
		return sequenceNum;
	}

	/**
	 * Unless keepDestinations is true, this empties the list on every read, the list passed to
	 * setMultiDestinations included. Every caller, the JSON builder and getStops among them, sees
	 * no stops in that case.
	 */
	public ArrayList<MultiDestDatum> getMultiDestinations() {
		if (multiDestinations == null) {
			multiDestinations = new ArrayList<>();
		}
		if(!keepDestinations) {
			multiDestinations.clear();
		}
		return multiDestinations;
	}

	public String getMultiDestinationsJson() {
		JSONArray destArray = new JSONArray();
		// order_id numbers the stops from 1 in list order, and is only incremented after a stop
		// was added. Two stops give order_id 1 and 2, and no stops give "[]".
		int position = 1;
		for (MultiDestDatum destination : getMultiDestinations()) {
			try {
				JSONObject desObj = new JSONObject();
				// Latitude and longitude are sent as strings, not JSON numbers.
				desObj.put("latitude", String.valueOf(destination.getLatLng().latitude));
				desObj.put("longitude", String.valueOf(destination.getLatLng().longitude));
				desObj.put("chosen_address", destination.getDropAddress());
				desObj.put("order_id", position);
				destArray.put(desObj);
				position++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return destArray.toString();
	}

	public void setMultiDestinations(ArrayList<MultiDestDatum> multiDestinations) {
		this.multiDestinations = multiDestinations;
	}

	public void setKeepDestinations(boolean keepDestinations) {
		this.keepDestinations = keepDestinations;
	}

	public boolean getKeepDestinations() {
		return keepDestinations;
	}

    /**
     * The walk distance also becomes the estimated distance, replacing any earlier estimate.
     */
    public void setWalkDistance(double walkDistance) {
        this.walkDistance = walkDistance;
        setEstimatedDistance(walkDistance);
    }

    public double getWalkDistance() {
        return walkDistance;
    }

    public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public double getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(double cashAmount) {
		this.cashAmount = cashAmount;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getTotalFare() {
		return totalFare;
	}

	public void setTotalFare(double totalFare) {
		this.totalFare = totalFare;
	}


	public String getCouponText() {
		return couponText;
	}

	public void setCouponText(String couponText) {
		this.couponText = couponText;
	}

	public ArrayList<VehicleServices> getVehicleServices() {
		return vehicleServices;
	}

	public void setVehicleServices(ArrayList<VehicleServices> vehicleServices) {
		this.vehicleServices = vehicleServices;
	}

	public ArrayList<CustomerBanners> getBanners() {
		if (banners == null) {
			banners = new ArrayList<>();
		}
		return banners;
	}

	public ArrayList<PopularDestination> getPopularDestinations() {
		if (popularDestinations == null) {
			popularDestinations = new ArrayList<>();
		}
		return popularDestinations;
	}

	public ArrayList<PromoCoupon> getPromoCoupons() {
		return promoCoupons;
	}

	public void setPromoCoupons(ArrayList<PromoCoupon> promoCoupons) {
		this.promoCoupons = promoCoupons;
	}

	public void setAppMode(int appMode) {
		this.appMode = appMode;
	}

	public Integer getExtraCharge() {
		return extraCharge;
	}

	public void setExtraCharge(Integer extraCharge) {
		this.extraCharge = extraCharge;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public boolean isOutstationEnabled() {
		return outstationFlag == 1;
	}

    public void setOutstationMode(int outstationMode) {
        this.outstationMode = outstationMode;
    }

    public int getOutstationMode() {
        return outstationMode;
    }

    public void setOfflineFlag(int offlineFlag) {
        this.offlineFlag = offlineFlag;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public int getTripType() {
        return tripType;
    }

    public boolean supportsOffline() {
        return offlineFlag == 1;
    }

    public boolean isShuttleEnabled() {
        return shuttleMode == 1;
    }

    public int getPickupRadius() {
        return pickupRadius;
    }

    public void setShuttleMode(int shuttleMode) {
        this.shuttleMode = shuttleMode;
    }

    public int getShuttleMode() {
        return shuttleMode;
    }

    public CancelOptionsList getCancelOptions() {
        return cancelOptions;
    }

    public void setCancelOptions(CancelOptionsList cancelOptions) {
        this.cancelOptions = cancelOptions;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currencyVal) {
        this.currency = currencyVal;
        // The currency is also saved to preferences under "currency", so it outlasts this object.
        Prefs.with(MyApplication.getInstance()).save("currency", currencyVal);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean getFeedbackStatus(){
        return feedbackStatus == 1;
    }

    public void setFeedbackStatus(int feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    public boolean getPromoFlag(){
        return promoFlag == 1;
    }

    public void setPromoFlag(int promoFlag) {
        this.promoFlag = promoFlag;
    }

    public void setServiceLevel(int serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setNearbyRegions(NearbyPickupRegions nearbyRegions) {
        this.nearbyRegions = nearbyRegions;
    }

    public int getRideCategory() {
        return rideCategory;
    }

	public void setRideStatus(int rideStatus) {
		this.rideStatus = rideStatus;
	}

	public int getRideStatus() {
		return rideStatus;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

    public String getPickupNote() {
        return pickupNote;
    }

    public String getDropNote() {
        return dropNote;
    }

    public UpcomingRide getUpcomingRide() {
		return upcomingRide;
	}

	public void setUpcomingRide(UpcomingRide upcomingRide) {
		this.upcomingRide = upcomingRide;
	}

	public void setSafetyInfo(SafetyInfoData safetyInfo) {
		this.safetyInfo = safetyInfo;
	}

	public SafetyInfoData getSafetyInfo() {
		return safetyInfo;
	}

    public String getMapAddress() {
        return mapAddress;
    }

    public void setMapAddress(String mapAddress) {
        this.mapAddress = mapAddress;
    }

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public ArrayList<FindADriverResponse.RequestLevels> getRequestLevels() {
		// Without levels from the server, one default level is created once and cached: level 0,
		// distance 0, 1 retry. Callers therefore always get at least one level unless null or an
		// empty list was set explicitly.
		if(requestLevels == null) {
			FindADriverResponse.RequestLevels defaultLevel = new FindADriverResponse().new RequestLevels();
			defaultLevel.setLevel(0);
			defaultLevel.setDistance(0);
			defaultLevel.setRetries(1);
			requestLevels = new ArrayList<>();
			requestLevels.add(defaultLevel);
		}
		return requestLevels;
	}

	public void setRequestLevels(ArrayList<FindADriverResponse.RequestLevels> requestLevels) {
		this.requestLevels = requestLevels;
	}

	public String getServiceName() {
		return serviceName;
	}

	private Double estimatedFare;
	private Double actualFare;
	private Integer extraCharge;

	public Double getEstimatedFare() {
		return estimatedFare;
	}

	public void setEstimatedFare(Double estimatedFare) {
		this.estimatedFare = estimatedFare;
	}

	public double getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(double estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public double getEstimatedDistance() {
		return estimatedDistance;
	}

	public void setEstimatedDistance(double estimatedDistance) {
		this.estimatedDistance = estimatedDistance;
	}

	public FareStructure getFareStructure() {
		return fareStructure;
	}

	public void setFareStructure(FareStructure fareStructure) {
		this.fareStructure = fareStructure;
	}

	public Double getActualFare() {
		return actualFare;
	}

	public void setActualFare(Double actualFare) {
		this.actualFare = actualFare;
	}

	private FareStructure fareStructure;



	private ArrayList<BidInfo> bids;

	private String statusText = "";

	public PartnerData getPartnerData() {
		return partnerData;
	}

	public void setPartnerData(PartnerData partnerData) {
		this.partnerData = partnerData;
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<String> labels) {
		this.labels = labels;
	}

	public HashMap<String, String> getExtraParams() {
		return extraParams;
	}

	public boolean isRentCard() {
		return isRentCard;
	}

	public void setRentCardAvailable(boolean rentCard) {
		isRentCard = rentCard;
	}

	public void setCarRentalRide(CarRentalCurrentRideResponse carRentalRide) {
		this.carRentalRide = carRentalRide;
	}

	public int getVehicleTypeId() {
		return vehicleTypeId;
	}

	public void setVehicleTypeId(int vehicleTypeId) {
		this.vehicleTypeId = vehicleTypeId;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public int getPaymentOption() {
		return paymentOptionId;
	}

	public void setPaymentOption(int paymentOption) {
		// The requested option is passed through the payment manager, which may store a different
		// option than the one asked for.
		paymentOptionId = MyApplication.getInstance().getPaymentManager().resolvePaymentOption(paymentOption);
	}

	public ArrayList<FeedbackReason> getFeedbackReasons() {
		return feedbackReasons;
	}

	public void setFeedbackReasons(ArrayList<FeedbackReason> feedbackReasons) {
		this.feedbackReasons = feedbackReasons;
	}

	public PlaceOrderResponse.ReferralPopupContent getReferralPopup() {
		return referralPopup;
	}

	public void setReferralPopup(PlaceOrderResponse.ReferralPopupContent referralPopup) {
		this.referralPopup = referralPopup;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }



	public int getCancelSeq() {
		return cancelSeq;
	}

	public void setCancelSeq(int cancelSeq) {
		this.cancelSeq = cancelSeq;
	}

	public int getRetryBase() {
		return retryBase;
	}

	public void setRetryBase(int retryBase) {
		this.retryBase = retryBase;
	}

	/**
	 * Calls getVisibleRegions, with all its effects: an auto assignment check in mode 1 and
	 * overwriting filteredRegions. A region counts as restricted if it is outstation, airport or
	 * pool, or has any of the three restriction flags set to 1.
	 */
	public boolean hasRestrictedRegions() {
		ArrayList<Region> visibleRegions = getVisibleRegions();
		int restrictedRegions = 0;
		for(Region region: visibleRegions) {
			if (region.getRideType().intValue() == ServiceTypeValue.OUTSTATION.getType()
					|| region.getRideType().intValue() == ServiceTypeValue.AIRPORT.getType()
					|| region.getRideType().intValue() == ServiceTypeValue.POOL.getType()
					|| region.getRestrictionFlag() == 1
					|| region.getRestrictedBooking() == 1
					|| region.getRestrictedPickup() == 1) {
				restrictedRegions++;
			}
		}
		// True when at least one visible region is unrestricted. Example: 3 visible regions with 2
		// restricted gives 2 != 3, so true. With no visible regions, 0 == 0 gives false.
		return restrictedRegions != visibleRegions.size();
	}

	/**
	 * Returns the first region with that id, or null. It iterates the regions field directly, so
	 * regions must be non-null.
	 */
	public Region findRegion(int regionId) {
		Region selectedRegion = null;
		for(Region region: regions) {
			if(region.getRegionId() == regionId) {
				selectedRegion = region;
				break;
			}
		}
		return selectedRegion;
	}

	private LatLng pickupLatLng;
	private String pickupAddress, dropAddress;

	/** Where the ride starts. */
	public LatLng getPickupLatLng() {
		return pickupLatLng;
	}

	public void setPickupLatLng(LatLng pickupLatLng) {
		this.pickupLatLng = pickupLatLng;
	}

	public LatLng getPickupLocation() {
		return pickupLatLng;
	}

	/** The pickup's address, when the pickup lies within 200 of this point; else "". */
	public String getPickupAddress(LatLng near) {
		// Also returns "" when no pickup address or pickup point is stored. A null near point
		// skips the distance test.
		if (pickupAddress == null || pickupLatLng == null
				|| (near != null && MapUtils.distance(pickupLatLng, near) > 200)) {
			return "";
		}
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	/** Where the ride ends: the destination chosen, kept as the current latLng. */
	public LatLng getDropLatLng() {
		// Going through getCurrentLatLng means a stored (0,0) is reported as null and also clears
		// the stops.
		return getCurrentLatLng();
	}

	public void setDropLatLng(LatLng dropLatLng) {
		// Passing null here also clears the stops, because setCurrentLatLng does.
		setCurrentLatLng(dropLatLng);
	}

	public String getDropAddress() {
		return dropAddress;
	}

	public void setDropAddress(String dropAddress) {
		this.dropAddress = dropAddress;
	}

	/** The ride under way, as the server names it (the same as getcEngagementId). */
	public String getEngagementId() {
		// Reads the same field as getcEngagementId, so either setter changes both getters.
		return cEngagementId;
	}

	public void setEngagementId(String engagementId) {
		this.cEngagementId = engagementId;
	}

	/** The chosen payment option as it is stored, without resolving it against the enabled ones. */
	public int getPaymentOptionId() {
		return paymentOptionId;
	}

	public void setPaymentOptionId(int paymentOptionId) {
		// Stores the value as given, bypassing the payment manager's resolution done in
		// setPaymentOption.
		this.paymentOptionId = paymentOptionId;
	}

	public ServiceType getServiceTypeSelected() {
		return getSelectedServiceType();
	}

	/** The payment option chosen for the ride being requested. */
	public int getPickupPaymentOption() {
		// Returns the stored id; any resolution happened earlier in setPaymentOption.
		return getPaymentOption();
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	/** The ride under way, while there is one. */
	private String cEngagementId = "";
	/** 1 when the user is a full-time partner of the partner programme. */
	public int isFullTimePartner;
	/**
	 * Starts as an empty object, so getPartnerTypeData does not return null before
	 * parsePartnerData runs.
	 */
	private product.clicklabs.jugnoo.home.models.PartnerTypeData partnerTypeData = new product.clicklabs.jugnoo.home.models.PartnerTypeData();

	public String getcEngagementId() {
		return cEngagementId;
	}

	public void setcEngagementId(String cEngagementId) {
		this.cEngagementId = cEngagementId;
	}

	/** The partner programme's two ways to partner, with their videos and pictures. */
	public product.clicklabs.jugnoo.home.models.PartnerTypeData getPartnerTypeData() {
		return partnerTypeData;
	}

	/** The partner programme's part of the sign-in answer's user_data. */
	public void parsePartnerData(JSONObject user) {
		// user must be non-null. A missing "full_time_partner" resets the flag to 0, while missing
		// objects below leave the earlier values in place.
		isFullTimePartner = user.optInt("full_time_partner", 0);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		JSONObject types = user.optJSONObject("partner_type_data");
		if (types != null) {
			// The whole PartnerTypeData is replaced by the parsed object, not merged.
			partnerTypeData = gson.fromJson(types.toString(), product.clicklabs.jugnoo.home.models.PartnerTypeData.class);
		}
		JSONObject partner = user.optJSONObject("partner_data");
		if (partner != null) {
			PartnerData banners = gson.fromJson(partner.toString(), PartnerData.class);
			if (partnerData == null) {
				partnerData = banners;
			} else {
				partnerData.setBanners(banners.getPartnerTodoBanners(), banners.getPartnerBenefitBanners());
			}
		}
	}

	// ---- the engaged ride and its end

	/** The ride's session on the server, sent with a change of the drop. */
	private String cSessionId = "";
	/** The route of the ride, as the directions encode it. */
	private String encodedPolyline = "";
	/** The in-ride payment's deadline (UTC date-time), as the ride panel reads it; "" for none. */
	private String vehicleName = "";
	/** The saved place the drop matches, by its id. */
	private int bookingStatus;
	/**
	 * Both start as "" and are only written by setCancellationChargesPopupText, which turns null
	 * into "", so their getters never return null.
	 */
	private String cancellationChargesPopupTextLine1 = "", cancellationChargesPopupTextLine2 = "";
	/** The driver may be tipped at the ride's end. */
	private boolean tipEnabled;
	/** The badges and text reasons offered for each star rating, 1 star first. */
	private ArrayList<FeedBackInfo> feedBackInfoRatingData = new ArrayList<>();
	/** Where the driver has driven since the ride was accepted. */
	private ArrayList<LatLng> driverPathPoints = new ArrayList<>();

	public String getcSessionId() {
		return cSessionId;
	}

	/**
	 * Unlike the neighbouring setters, this stores null as given.
	 */
	public void setcSessionId(String cSessionId) {
		this.cSessionId = cSessionId;
	}

	/** The assigned driver's id. */
	public String getcDriverId() {
		// Gives "" when no driver is assigned, instead of failing on a null driverInfo.
		return driverInfo == null ? "" : driverInfo.getDriverId();
	}

	public DriverInfo getAssignedDriverInfo() {
		return getDriverInfo();
	}

	public String getEncodedPolyline() {
		return encodedPolyline;
	}

	public void setEncodedPolyline(String encodedPolyline) {
		// null is stored as "", so the getter never returns null.
		this.encodedPolyline = encodedPolyline == null ? "" : encodedPolyline;
	}

	/** The stops between the pickup and the drop, as the request sends them. */
	public String getMultiStopsString() {
		return getMultiDestinationsJson();
	}

	/** The stops of the ride: its destinations between the pickup and the drop. */
	public ArrayList<MultiDestDatum> getStops() {
		// Goes through getMultiDestinations, so it returns an emptied list unless keepDestinations
		// is true.
		return getMultiDestinations();
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		// null is stored as "", so the getter never returns null.
		this.vehicleName = vehicleName == null ? "" : vehicleName;
	}

	public int getBookingStatus() {
		return bookingStatus;
	}

	public void setBookingStatus(int bookingStatus) {
		this.bookingStatus = bookingStatus;
	}

	public String getCancellationChargesPopupTextLine1() {
		return cancellationChargesPopupTextLine1;
	}

	public String getCancellationChargesPopupTextLine2() {
		return cancellationChargesPopupTextLine2;
	}

	public void setCancellationChargesPopupText(String line1, String line2) {
		cancellationChargesPopupTextLine1 = line1 == null ? "" : line1;
		cancellationChargesPopupTextLine2 = line2 == null ? "" : line2;
	}

	public boolean isTipEnabled() {
		return tipEnabled;
	}

	public void setTipEnabled(boolean tipEnabled) {
		this.tipEnabled = tipEnabled;
	}

	public ArrayList<FeedBackInfo> getFeedBackInfoRatingData() {
		return feedBackInfoRatingData;
	}

	public void setFeedBackInfoRatingData(ArrayList<FeedBackInfo> feedBackInfoRatingData) {
		// null becomes a new empty list, so the getter never returns null.
		this.feedBackInfoRatingData = feedBackInfoRatingData == null ? new ArrayList<>() : feedBackInfoRatingData;
	}

	/**
	 * Returns the live list, which is never reassigned, so callers add points to it in place.
	 */
	public ArrayList<LatLng> getDriverPathPoints() {
		return driverPathPoints;
	}

	/** The ride panel offers a tip in the ride when this is 1 (see EngagedLayoutFragment). */
	public void setOutstationFlag(int outstationFlag) {
		// Sets the value that isOutstationEnabled compares with 1.
		this.outstationFlag = outstationFlag;
	}
}
