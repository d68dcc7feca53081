package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.*;

/**
 * The stand-in's sign-in calls: OTP by text or call, the OTP check that creates a user, the
 * saved session, the sign-up form, operator codes and referral gifts.
 */
class SignInRoutes {

    static void register(StandInServer s) {
        s.route("/get_allowed_auth_channels", p -> {
            JsonObject answer = answer(ACTION_COMPLETE, "");
            answer.add("auth_config", s.catalogue.getAsJsonObject("auth_config").deepCopy());
            return answer;
        });
        s.route("/v3/customer/generate_login_otp", p -> {
            String phone = p.getOrDefault("phone_no", "");
            if (phone.isEmpty()) return failed("Please enter your mobile number.");
            String otp = s.newOtp(phone);
            log("SMS to " + phone + ": your OTP is " + otp);
            return answer(ACTION_COMPLETE, "An OTP has been sent to " + phone + ".");
        });
        s.route("/send_otp_via_call", p -> {
            String phone = p.getOrDefault("phone_no", "");
            if (phone.isEmpty()) return failed("Please enter your mobile number.");
            String otp = s.newOtp(phone);
            log("Call to " + phone + ": your OTP is " + otp);
            return answer(SHOW_MESSAGE, "You will get a call with your OTP shortly.");
        });
        s.route("/v3/customer/verify_otp", p -> {
            String phone = p.getOrDefault("phone_no", "");
            String otp = s.pendingOtps.get(phone);
            if (otp == null || !otp.equals(p.get("login_otp"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("flag", AUTH_VERIFICATION_FAILURE);
                answer.addProperty("error", "The OTP you entered is incorrect.");
                return answer;
            }
            s.pendingOtps.remove(phone);
            User user = s.usersByPhone.get(phone);
            if (user == null) {
                user = new User();
                user.userId = s.nextUserId++;
                user.phoneNo = phone;
                user.countryCode = p.getOrDefault("country_code", "");
                user.referralCode = "ALFA" + (100 + user.userId);
                User referrer = s.userWithReferralCode(p.getOrDefault("referral_code", ""));
                if (referrer != null) user.appliedReferralCode = referrer.referralCode;
                // An account of a sign-in service names the new user.
                user.userName = p.getOrDefault("user_fb_name", "");
                user.userEmail = p.getOrDefault("fb_mail", p.getOrDefault("email", ""));
                s.usersByPhone.put(phone, user);
            }
            user.authKey = Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong());
            return s.signedIn(user, "Welcome");
        });
        s.route("/v2/login_using_access_token", p -> {
            User user = s.userFor(p.get("access_token"));
            return user == null ? sessionExpired() : s.signedIn(user, "Welcome back");
        });
        s.route("/update_user_profile", p -> {
            User user = s.userFor(p.get("access_token"));
            if (user == null) return sessionExpired();
            JsonObject answer = answer(ACTION_COMPLETE, "Your profile has been updated.");
            String name = p.getOrDefault("updated_user_name", "");
            if (!name.isEmpty()) user.userName = name;
            answer.addProperty("username_correct", name.isEmpty() ? 0 : 1);
            String email = p.getOrDefault("updated_user_email", "");
            boolean emailCorrect = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            if (emailCorrect) user.userEmail = email;
            answer.addProperty("email_correct", emailCorrect ? 1 : 0);
            String code = p.getOrDefault("referral_code", "");
            User referrer = code.isEmpty() ? null : s.userWithReferralCode(code);
            boolean referralCorrect = referrer != null && referrer != user && user.appliedReferralCode.isEmpty();
            if (referralCorrect) user.appliedReferralCode = referrer.referralCode;
            answer.addProperty("referral_correct", referralCorrect ? 1 : 0);
            if (!code.isEmpty() && !referralCorrect) answer.addProperty("message", "Your profile has been updated; the referral code was not valid.");
            user.gender = p.getOrDefault("gender", user.gender);
            user.dateOfBirth = p.getOrDefault("date_of_birth", user.dateOfBirth);
            if ("1".equals(p.get("signup_onboarding"))) user.onboarding = false;
            return answer;
        });
        s.route("/get_operator_token", p -> {
            JsonElement token = s.catalogue.getAsJsonObject("operators").get(p.getOrDefault("passcode", ""));
            if (token == null) return failed("This operator code is not valid.");
            JsonObject answer = answer(ACTION_COMPLETE, "");
            answer.addProperty("operator_token", token.getAsString());
            return answer;
        });
        s.route("/claim_gift", p -> {
            for (User sender : s.usersByPhone.values()) {
                if (String.valueOf(sender.userId).equals(p.get("user_id"))
                    && sender.referralCode.equalsIgnoreCase(p.getOrDefault("referral_code", ""))) {
                    JsonObject gift = s.catalogue.getAsJsonObject("referral_gift");
                    JsonObject answer = answer(ACTION_COMPLETE, "");
                    answer.addProperty("gift_from", sender.nameOrPhone() + " " + gift.get("from_suffix").getAsString());
                    answer.addProperty("gift_detail", gift.get("detail").getAsString());
                    answer.addProperty("button_text", gift.get("button_text").getAsString());
                    answer.addProperty("image_url", "");
                    return answer;
                }
            }
            return failed("This gift link is not valid.");
        });
        }
}
