/*
 * Answers the app's split-fare, referral, driver-referral, withdrawal and full-time-partner calls
 * from state held in memory for each server; register creates that state and routes to it, and of
 * lets a test read and set it. Every route first looks up the user for the access token and
 * answers with sessionExpired() when there is none. Referral earnings are never stored: each call
 * recounts the users whose applied code matches the user's own code, ignoring case, and prices
 * each one at the catalogue's base credit plus a credit per ended ride. Nothing is charged.
 * Settling a debt and paying from the wallet succeed only once a test sets paymentsGoThrough. The
 * other two payment methods only return an order, and completePartnerPayment must then be called
 * to make the user a partner.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.StandInServer.*;

/**
 * The stand-in's partner and referral programme calls, split fares and the settling of a user's
 * debt. Earnings come from the users who signed up with a user's referral code; payments go
 * through payment services that answer unpaid unless a test says otherwise.
 */
public class PromotionRoutes {

    /** The split-fare codes, as the app sends them. */
    public static final int INVITED = 0, INVITE = 1;
    public static final int PENDING = 0, ACCEPTED = 1, REJECTED = 2;
    static final int USER_IN_DEBT = 112, TRANSACTION_HISTORY = 113;

    private static final Map<StandInServer, PromotionRoutes> ROUTES = new WeakHashMap<>();

    /** An invitation to share a ride's fare. */
    public static class SplitInvite {
        public String engagementId, phoneNo;
        public int inviterId, status = PENDING;
    }

    public static class Withdrawal {
        public double amount;
        public String date;
    }

    public static class ReferredDriver {
        public String name, phoneNo;
    }

    public static class PartnerPayment {
        public int orderId, subscriptionId, paymentOption;
        public double amount;
        public boolean paid;
    }

    /** What earlier requests stored. */
    public final List<SplitInvite> splitInvites = new ArrayList<>();
    /** The user each ride's fare is split by: the first who invited someone to it. */
    public final Map<String, Integer> engagementOwners = new HashMap<>();
    /** The pushes sent, by phone number: each is the JSON payload the app's push carries. */
    public final Map<String, List<String>> pushes = new LinkedHashMap<>();
    public final Map<Integer, Double> debts = new HashMap<>();
    public final Map<Integer, String> joinedOn = new HashMap<>();
    public final Map<Integer, List<Withdrawal>> withdrawals = new HashMap<>();
    public final Map<Integer, List<ReferredDriver>> referredDrivers = new HashMap<>();
    public final Map<Integer, PartnerPayment> partnerPayments = new LinkedHashMap<>();
    /** The partner id each full-time partner was given. */
    public final Map<Integer, Integer> partners = new HashMap<>();
    /**
     * The payment services' answer: unpaid, unless a test's own call says the payments go
     * through.
     */
    public boolean paymentsGoThrough = false;
    int nextOrderId = 5001, nextPartnerId = 901;

    private final StandInServer s;
    private final JsonObject catalogue;

    private PromotionRoutes(StandInServer s) {
        this.s = s;
        this.catalogue = s.catalogue.getAsJsonObject("promotion");
    }

    /** The routes of this server, whose state a test may read and set. */
    public static PromotionRoutes of(StandInServer s) {
        return ROUTES.get(s);
    }

    static void register(StandInServer s) {
        PromotionRoutes r = new PromotionRoutes(s);
        ROUTES.put(s, r);
        s.route("/split_fare/add_user", p -> r.withUser(p, user -> r.addSplitUser(user, p)));
        s.route("/split_fare/fetch_requests", p -> r.withUser(p, user -> r.splitRequests(user, p)));
        s.route("/split_fare/request_status", p -> r.withUser(p, user -> r.splitRequests(user, p)));
        s.route("/split_fare/update_status", p -> r.withUser(p, user -> r.cancelInvite(user, p)));
        s.route("/split_fare/update_request_status", p -> r.withUser(p, user -> r.answerInvite(user, p)));
        s.route("/settle_user_debt", p -> r.withUser(p, user -> r.settleDebt(user)));
        s.route("/referral_info", p -> r.withUser(p, r::referralInfo));
        s.route("/customer_credit_details", p -> r.withUser(p, user -> r.creditDetails(user, p)));
        s.route("/refer_driver", p -> r.withUser(p, user -> r.referDriver(user, p)));
        s.route("/mlm_withdraw_money", p -> r.withUser(p, user -> r.withdraw(user, p)));
        s.route("/fetch_subscription_details", p -> r.withUser(p, r::subscriptionDetails));
        s.route("/make_partner_payment", p -> r.withUser(p, user -> r.partnerPayment(user, p)));
    }

    private JsonObject withUser(Map<String, String> p, java.util.function.Function<User, JsonObject> answer) {
        User user = s.userFor(p.get("access_token"));
        return user == null ? sessionExpired() : answer.apply(user);
    }

    private String currency() {
        return catalogue.get("currency").getAsString();
    }

    /** The referral part of a signed-in user's user_data. */
    void addReferralData(User user, JsonObject data) {
        data.addProperty("refer_driver_enabled", 1);
        data.addProperty("leaderboard_enabled", 0);
        data.addProperty("user_debt", debts.getOrDefault(user.userId, 0.0));
        data.addProperty("currency", currency());
        data.addProperty("max_usd_to_inr", catalogue.get("usd_to_inr").getAsDouble());
        JsonObject messages = catalogue.getAsJsonObject("referral_messages").deepCopy();
        List<User> referred = referredBy(user);
        messages.addProperty("referrals_count", referred.size());
        messages.addProperty("referral_earned_total", earnedBy(user, false));
        messages.addProperty("referral_earned_today", earnedBy(user, true));
        data.add("referral_messages", messages);
        data.addProperty("full_time_partner", partners.containsKey(user.userId) ? 1 : 0);
        data.add("partner_type_data", catalogue.getAsJsonObject("partner_types").deepCopy());
        JsonObject partnerData = new JsonObject();
        partnerData.add("partner_todo_banners", catalogue.getAsJsonArray("partner_todo_banners").deepCopy());
        partnerData.add("partner_benefit_banners", catalogue.getAsJsonArray("partner_benefit_banners").deepCopy());
        // The partner prompt's banner, and the page its franchise offer links to.
        partnerData.addProperty("image_url", s.address() + "/images/partner-banner.png");
        partnerData.addProperty("url", s.address() + "/franchise");
        data.add("partner_data", partnerData);
    }

    /** Adds the referral part to a sign-in answer of this server. */
    static void addReferralData(StandInServer s, User user, JsonObject data) {
        PromotionRoutes r = of(s);
        if (r != null) r.addReferralData(user, data);
    }

    // Split fare

    private JsonObject addSplitUser(User user, Map<String, String> p) {
        String engagementId = p.getOrDefault("engagement_id", "");
        String phone = p.getOrDefault("phone_no", "");
        if (engagementId.isEmpty() || phone.isEmpty()) return failed("Please enter a phone number.");
        Integer owner = engagementOwners.get(engagementId);
        if (owner != null && owner != user.userId) return failed("Only the rider who booked this ride can split its fare.");
        if (phone.equals(user.phoneNo)) return failed("You cannot split the fare with yourself.");
        int open = 0;
        for (SplitInvite invite : invitesOf(engagementId)) {
            if (invite.status == REJECTED) continue;
            if (invite.phoneNo.equals(phone)) return failed(phone + " has already been asked to split this fare.");
            open++;
        }
        if (open >= catalogue.get("split_fare_max_users").getAsInt()) {
            return failed("The fare of a ride can be split with at most " + open + " riders.");
        }
        engagementOwners.put(engagementId, user.userId);
        SplitInvite invite = new SplitInvite();
        invite.engagementId = engagementId;
        invite.phoneNo = phone;
        invite.inviterId = user.userId;
        splitInvites.add(invite);
        JsonObject push = new JsonObject();
        push.addProperty("message", user.nameOrPhone() + " wants to split the fare of a ride with you.");
        push.addProperty("engagement_id", engagementId);
        push.addProperty("user_id", String.valueOf(user.userId));
        pushes.computeIfAbsent(phone, k -> new ArrayList<>()).add(push.toString());
        User invited = s.usersByPhone.get(phone);
        if (invited != null) {
            s.push.send(invited.userId, PushRoutes.SPLIT_FARE_REQUEST, "Split fare", push.get("message").getAsString(), push);
        }
        return answer(ACTION_COMPLETE, "Your request has been sent to " + phone + ".");
    }

    private List<SplitInvite> invitesOf(String engagementId) {
        List<SplitInvite> list = new ArrayList<>();
        for (SplitInvite invite : splitInvites) {
            if (invite.engagementId.equals(engagementId)) list.add(invite);
        }
        return list;
    }

    /** The id the lists name an invited rider by: their user id, or their number before they sign up. */
    private String invitedId(SplitInvite invite) {
        User invited = s.usersByPhone.get(invite.phoneNo);
        return invited == null ? invite.phoneNo : String.valueOf(invited.userId);
    }

    private JsonObject splitRequests(User user, Map<String, String> p) {
        String engagementId = p.getOrDefault("engagement_id", "");
        Integer owner = engagementOwners.get(engagementId);
        if (owner != null && owner != user.userId) return failed("Only the rider who booked this ride can see its split fare.");
        JsonArray data = new JsonArray();
        for (SplitInvite invite : invitesOf(engagementId)) {
            JsonObject item = new JsonObject();
            item.addProperty("phone_no", invite.phoneNo);
            item.addProperty("status", invite.status);
            item.addProperty("engagement_id", engagementId);
            item.addProperty("user_id", invitedId(invite));
            data.add(item);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject cancelInvite(User user, Map<String, String> p) {
        if (!String.valueOf(INVITE).equals(p.get("share_ride_user_type"))) return failed("This request cannot be changed here.");
        String engagementId = p.getOrDefault("engagement_id", "");
        Integer owner = engagementOwners.get(engagementId);
        if (owner == null || owner != user.userId) return failed("Only the rider who booked this ride can change its split fare.");
        for (SplitInvite invite : invitesOf(engagementId)) {
            if (!invitedId(invite).equals(p.get("shared_engagement_id")) || invite.status == REJECTED) continue;
            if (invite.status == ACCEPTED) return failed(invite.phoneNo + " has already accepted to split the fare.");
            invite.status = REJECTED;
            return answer(ACTION_COMPLETE, "The request to " + invite.phoneNo + " has been cancelled.");
        }
        return failed("This request is no longer pending.");
    }

    private JsonObject answerInvite(User user, Map<String, String> p) {
        if (!String.valueOf(INVITED).equals(p.get("share_ride_user_type"))) return failed("This request cannot be answered here.");
        int status;
        try {
            status = Integer.parseInt(p.getOrDefault("status", ""));
        } catch (NumberFormatException e) {
            return failed("Please accept or decline the request.");
        }
        if (status != ACCEPTED && status != REJECTED) return failed("Please accept or decline the request.");
        for (SplitInvite invite : invitesOf(p.getOrDefault("engagement_id", ""))) {
            if (!invite.phoneNo.equals(user.phoneNo) || invite.status != PENDING) continue;
            double debt = debts.getOrDefault(user.userId, 0.0);
            if (status == ACCEPTED && debt > 0) {
                JsonObject answer = new JsonObject();
                answer.addProperty("flag", USER_IN_DEBT);
                answer.addProperty("error", "Please settle your outstanding amount first.");
                answer.addProperty("user_debt", debt);
                return answer;
            }
            invite.status = status;
            return answer(ACTION_COMPLETE, status == ACCEPTED ? "You will share the fare of this ride." : "You declined to share the fare.");
        }
        return failed("This request is no longer available.");
    }

    private JsonObject settleDebt(User user) {
        double debt = debts.getOrDefault(user.userId, 0.0);
        if (debt <= 0) return answer(ACTION_COMPLETE, "You owe nothing.");
        if (!paymentsGoThrough) return failed("Your payment could not be completed. Please try again.");
        debts.put(user.userId, 0.0);
        return answer(ACTION_COMPLETE, "Your outstanding amount has been settled.");
    }

    // Referrals

    private List<User> referredBy(User user) {
        List<User> referred = new ArrayList<>();
        for (User other : s.usersByPhone.values()) {
            if (other != user && user.referralCode.equalsIgnoreCase(other.appliedReferralCode)) {
                referred.add(other);
                joinedOn.putIfAbsent(other.userId, LocalDate.now().toString());
            }
        }
        return referred;
    }

    private double creditFor(User referred) {
        return catalogue.get("referral_credit").getAsDouble() + catalogue.get("referral_ride_credit").getAsDouble() * ridesOf(referred);
    }

    /** The rides a referred user finished: the home flow's ended rides. */
    private int ridesOf(User referred) {
        return (int) s.home.pastRides.stream().filter(ride -> ride.userId == referred.userId && ride.status == HomeRoutes.ENDED).count();
    }

    private double earnedBy(User user, boolean todayOnly) {
        double total = 0;
        String today = LocalDate.now().toString();
        for (User referred : referredBy(user)) {
            if (!todayOnly || today.equals(joinedOn.get(referred.userId))) total += creditFor(referred);
        }
        return total;
    }

    private double withdrawn(User user) {
        double total = 0;
        for (Withdrawal withdrawal : withdrawals.getOrDefault(user.userId, List.of())) total += withdrawal.amount;
        return total;
    }

    private JsonObject referralInfo(User user) {
        JsonArray users = new JsonArray();
        JsonArray txns = new JsonArray();
        String today = LocalDate.now().toString();
        for (User referred : referredBy(user)) {
            JsonObject row = new JsonObject();
            row.addProperty("user_name", referred.nameOrPhone());
            row.addProperty("phone_no", referred.phoneNo);
            row.addProperty("date", joinedOn.get(referred.userId));
            users.add(row);
            JsonObject txn = new JsonObject();
            txn.addProperty("user_name", referred.nameOrPhone());
            txn.addProperty("amount", creditFor(referred));
            txn.addProperty("date", joinedOn.get(referred.userId));
            txn.addProperty("today_flag", today.equals(joinedOn.get(referred.userId)) ? 1 : 0);
            txns.add(txn);
        }
        JsonObject data = new JsonObject();
        data.add("referral_users", users);
        data.add("referral_txns", txns);
        data.addProperty("referrals_count", users.size());
        data.addProperty("referral_earned_total", earnedBy(user, false));
        data.addProperty("referral_earned_today", earnedBy(user, true));
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("data", data);
        return answer;
    }

    private JsonObject creditDetails(User user, Map<String, String> p) {
        JsonArray transactions = new JsonArray();
        double rate = catalogue.get("usd_to_inr").getAsDouble();
        for (User referred : referredBy(user)) {
            JsonObject row = new JsonObject();
            row.addProperty("user_name", referred.nameOrPhone());
            row.addProperty("phone_no", referred.phoneNo);
            row.addProperty("rides_count", ridesOf(referred));
            row.addProperty("currency", currency());
            row.addProperty("amount", creditFor(referred));
            row.addProperty("image", "");
            row.addProperty("usd_to_inr", rate);
            transactions.add(row);
        }
        double earned = earnedBy(user, false);
        double balance = earned - withdrawn(user);
        JsonObject answer = answer(TRANSACTION_HISTORY, "");
        answer.add("transactions", transactions);
        answer.addProperty("total_payout_credits_inr", earned);
        answer.addProperty("withdrawable_balance", balance);
        answer.addProperty("currency", currency());
        JsonArray tiles = new JsonArray();
        tiles.add(tile(earned, "Total earned", "All you have earned from your referrals."));
        tiles.add(tile(withdrawn(user), "Withdrawn", "What you have moved to your bank account."));
        tiles.add(tile(balance, "Balance", "What you can move to your bank account now."));
        answer.add("earning_tiles", tiles);
        return answer;
    }

    private static JsonObject tile(double amount, String text, String info) {
        JsonObject tile = new JsonObject();
        tile.addProperty("amount", amount);
        tile.addProperty("text", text);
        tile.addProperty("info", info);
        return tile;
    }

    private JsonObject referDriver(User user, Map<String, String> p) {
        String name = p.getOrDefault("driver_name", "").trim();
        String phone = p.getOrDefault("driver_phone_no", "").trim();
        if (name.isEmpty() || phone.isEmpty()) return failed("Please enter the driver's name and phone number.");
        for (List<ReferredDriver> drivers : referredDrivers.values()) {
            for (ReferredDriver driver : drivers) {
                if (driver.phoneNo.equals(phone)) return failed("This driver has already been referred.");
            }
        }
        ReferredDriver driver = new ReferredDriver();
        driver.name = name;
        driver.phoneNo = phone;
        referredDrivers.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(driver);
        log("SMS to " + phone + ": " + user.nameOrPhone() + " invites you to drive with Alfa.");
        return answer(ACTION_COMPLETE, "Thank you! We will get in touch with " + name + ".");
    }

    private JsonObject withdraw(User user, Map<String, String> p) {
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return failed("Please enter the amount to transfer.");
        }
        double minimum = catalogue.get("min_withdrawal").getAsDouble();
        double balance = earnedBy(user, false) - withdrawn(user);
        if (amount < minimum) return failed("You can transfer " + minimum + " or more.");
        if (amount > balance) return failed("Your balance is " + balance + ".");
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.amount = amount;
        withdrawal.date = LocalDate.now().toString();
        withdrawals.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(withdrawal);
        return answer(ACTION_COMPLETE, "Your transfer has been requested. It reaches your bank account in 3 working days.");
    }

    // Full-time partner

    private JsonObject subscriptionDetails(User user) {
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("subscribed", partners.containsKey(user.userId) ? 1 : 0);
        answer.add("data", catalogue.getAsJsonArray("partner_subscriptions").deepCopy());
        return answer;
    }

    /** The payment preferences, as the app's PaymentOption codes them. */
    static final int PAYTM = 2, PAYTM_ALL_IN_ONE = 7, RAZOR_PAY = 10;

    private JsonObject partnerPayment(User user, Map<String, String> p) {
        if (partners.containsKey(user.userId)) return failed("You are already a full-time partner.");
        JsonObject plan = null;
        for (com.google.gson.JsonElement element : catalogue.getAsJsonArray("partner_subscriptions")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(p.get("subscription_id"))) plan = element.getAsJsonObject();
        }
        if (plan == null) return failed("Please choose a plan.");
        int option;
        try {
            option = Integer.parseInt(p.getOrDefault("payment_preference", ""));
        } catch (NumberFormatException e) {
            option = -1;
        }
        if (option != PAYTM && option != PAYTM_ALL_IN_ONE && option != RAZOR_PAY) return failed("Please choose a payment method.");
        PartnerPayment payment = new PartnerPayment();
        payment.orderId = nextOrderId++;
        payment.subscriptionId = plan.get("id").getAsInt();
        payment.paymentOption = option;
        payment.amount = plan.get("amount").getAsDouble();
        partnerPayments.put(payment.orderId, payment);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", payment.orderId);
        if (option == PAYTM_ALL_IN_ONE) {
            JsonObject paymentObject = new JsonObject();
            paymentObject.addProperty("order_id", String.valueOf(payment.orderId));
            paymentObject.addProperty("txn_token", sha256("txn" + payment.orderId).substring(0, 24));
            paymentObject.addProperty("amount", payment.amount);
            data.add("payment_object", paymentObject);
            return withData(answer(ACTION_COMPLETE, ""), data);
        }
        if (option == RAZOR_PAY) {
            JsonObject razorpay = new JsonObject();
            razorpay.addProperty("auth_order_id", String.valueOf(payment.orderId));
            razorpay.addProperty("amount", payment.amount);
            razorpay.addProperty("currency", currency());
            data.add("razorpay_payment_object", razorpay);
            return withData(answer(ACTION_COMPLETE, ""), data);
        }
        // The Paytm wallet is charged at once.
        if (!paymentsGoThrough) {
            return withData(failed("Your payment could not be completed. Please try another payment method."), data);
        }
        data.addProperty("partner_id", completePartnerPayment(user, payment));
        return withData(answer(ACTION_COMPLETE, "You are now a full-time partner."), data);
    }

    private static JsonObject withData(JsonObject answer, JsonObject data) {
        answer.add("data", data);
        return answer;
    }

    /** A paid partner payment makes its user a partner; returns the partner id. */
    public int completePartnerPayment(User user, PartnerPayment payment) {
        payment.paid = true;
        return partners.computeIfAbsent(user.userId, k -> nextPartnerId++);
    }
}
