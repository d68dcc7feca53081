/*
 * Plain holder whose nine public fields the constructor sets in declaration order. Eight of them
 * are Strings, so two swapped arguments still compile and go unnoticed until the values are used.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * A sign-in through Facebook waiting for its OTP.
 */
public class FacebookRegisterData {

    /**
     * Every field is public and mutable; callers read them, and may overwrite them, directly.
     */
    public String fbId, fbName, fbAccessToken, fbUserEmail, fbUserName, phoneNo, password, referralCode;
    public boolean registrationFlag;

    public FacebookRegisterData(String fbId, String fbName, String fbAccessToken, String fbUserEmail, String fbUserName,
                                String phoneNo, String password, String referralCode, boolean registrationFlag) {
        this.fbId = fbId;
        this.fbName = fbName;
        this.fbAccessToken = fbAccessToken;
        this.fbUserEmail = fbUserEmail;
        this.fbUserName = fbUserName;
        this.phoneNo = phoneNo;
        this.password = password;
        this.referralCode = referralCode;
        this.registrationFlag = registrationFlag;
    }
}
