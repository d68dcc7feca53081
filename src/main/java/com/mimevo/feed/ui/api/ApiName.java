/*
 * Names each server call ApiCommon can make. The route is the path segment passed to the generic
 * API service, and the constant's name appears in ApiCommon's error logs.
 */
package com.mimevo.feed.ui.api;

/**
 * The server calls that ApiCommon makes, each with its path.
 */
public enum ApiName {
    /**
     * Only route and name are used in the shown code, so the order of the constants carries no
     * meaning.
     */
    ADD_DROP_LOCATION("add_drop_location"),
    /** Seats of a shuttle journey booked, or a booking's seats changed. */
    BOOK_FIXED_RIDE("book_fixed_ride"),
    CANCEL_REQUEST_BY_CUSTOMER("cancel_request_by_customer"),
    CANCEL_REQUEST_BY_DRIVER("cancel_request_by_driver"),
    CANCEL_RIDE_BY_CUSTOMER("cancel_ride_by_customer"),
    CLAIM_GIFT("claim_gift"),
    CUSTOMER_CREDIT_DETAILS("customer_credit_details"),
    DELETE_DOCUMENT("delete_document"),
    DELETE_SCHEDULE_RIDE("delete_schedule_ride"),
    FARE_DETAILS("fare_details"),
    FARE_ESTIMATE_WITH_NEW_DROP("fare_estimate_with_new_drop"),
    FETCH_AVAILABLE_SEATS("fetch_available_seats"),
    FETCH_DOCUMENTS("fetch_documents"),
    FETCH_FAIR_ESTIMATE("fetch_fair_estimate"),
    FETCH_FIXED_ROUTES("fetch_fixed_routes"),
    FETCH_FIXED_ROUTE_LIST("fetch_fixed_route_list"),
    FETCH_SCHEDULE_RIDE("fetch_schedule_ride"),
    FETCH_SUBSCRIPTION_DETAILS("fetch_subscription_details"),
    FIXED_ROUTE_FETCH_BOOKING_DETAILS("fixed_route_fetch_booking_details"),
    GET_OPERATOR_TOKEN("get_operator_token"),
    INITIATE_RIDE_END_PAYMENT("initiate_ride_end_payment"),
    MAKE_PARTNER_PAYMENT("make_partner_payment"),
    MLM_WITHDRAW_MONEY("mlm_withdraw_money"),
    MODIFY_PICKUP_SCHEDULE("modify_pickup_schedule"),
    PASSENGER_HISTORY("passenger_history"),
    RATE_THE_DRIVER("rate_the_driver"),
    REFERRAL_INFO("referral_info"),
    REFER_DRIVER("refer_driver"),
    SEND_OTP_VIA_CALL("send_otp_via_call"),
    UNLINK_PASSENGER("unlink_passenger"),
    UPDATE_DOC_FIELDS("update_doc_fields"),
    UPLOAD_VERICATION_DOCUMENTS("upload_verication_documents"),
    REQUEST_RIDE("request_ride"),
    SETTLE_USER_DEBT("settle_user_debt"),
    /** The ride history's pages. */
    GET_RECENT_RIDES("get_recent_rides"),
    /** A shuttle driver's profile and the reviews riders gave. */
    FETCH_DRIVER_DETAILS("fetch_driver_details"),
    /** A tip for the driver of the ride under way, set or removed. */
    EDIT_TIP("edit_tip");

    /**
     * Sent as it is, so it must match the server's path exactly.
     */
    private final String route;

    ApiName(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }
}
