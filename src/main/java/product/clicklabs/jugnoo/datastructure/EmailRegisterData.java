/*
 * Five public fields, set by the constructor in the order name, email, password, referralCode,
 * registrationFlag and read directly by callers. Four of them are Strings, so the order of the
 * arguments matters.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * A sign-up by phone or email waiting for its OTP.
 */
public class EmailRegisterData {

    public String name, email, password, referralCode;
    public boolean registrationFlag;

    public EmailRegisterData(String name, String email, String password, String referralCode, boolean registrationFlag) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.referralCode = referralCode;
        this.registrationFlag = registrationFlag;
    }
}
