/*
 * Pairs each server flag name with the integer code the server sends. Callers compare an answer's
 * flag against getOrdinal or getKOrdinal. Codes are not in declaration order, and two of them are
 * negative.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" codes of the server's answers.
 */
public enum ApiResponseFlags {
    AUTH_NOT_REGISTERED(101),
    AUTH_DUPLICATE_REGISTRATION(102),
    AUTH_VERIFICATION_FAILURE(103),
    AUTH_LOGIN_SUCCESSFUL(104),
    AUTH_LOGIN_FAILURE(105),
    AUTH_ALREADY_VERIFIED(106),
    INVALID_ACCESS_TOKEN(107),
    SHOW_ERROR_MESSAGE(108),
    SHOW_MESSAGE(109),
    ACTION_COMPLETE(110),
    ACTION_FAILED(111),
    USER_IN_DEBT(112),
    /** A list of transactions: the answer of the credit and earnings calls. */
    TRANSACTION_HISTORY(113),
    /** No answer came: the device is offline or the call failed on its way. */
    USER_OFFLINE(-1),
    /** No call was made: the device was offline when it was asked for. */
    REQUEST_TIMEOUT(-2),
    /** A rental trip's photos must be uploaded before its vehicle changes hands. */
    FILL_ENGAGMENT_DOCUMENTS(146),
    /** The customer's cancelling of a ride with its driver went through. */
    RIDE_CANCELLED_BY_CUSTOMER(128);

    /**
     * Holds the server code, not Enum.ordinal(): RIDE_CANCELLED_BY_CUSTOMER sits at position 16
     * but holds 128.
     */
    private final int ordinal;

    ApiResponseFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The server code, under the name Kotlin callers read (ordinal is the enum's own index there). */
    public int getKOrdinal() {
        return ordinal;
    }
}
