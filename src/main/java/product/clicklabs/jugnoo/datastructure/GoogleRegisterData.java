/*
 * A plain holder: the constructor copies every value into public fields, which callers read
 * directly and may overwrite, and nothing here checks or parses them.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * A sign-in through Google waiting for its OTP.
 */
public class GoogleRegisterData {

    /**
     * Any of these may be null; they are stored as given.
     */
    public String id, name, email, googleAccessToken, phoneNo, password, referralCode;
    public boolean registrationFlag;

    public GoogleRegisterData(String id, String name, String email, String googleAccessToken, String phoneNo,
                              String password, String referralCode, boolean registrationFlag) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.googleAccessToken = googleAccessToken;
        this.phoneNo = phoneNo;
        this.password = password;
        this.referralCode = referralCode;
        this.registrationFlag = registrationFlag;
    }
}
