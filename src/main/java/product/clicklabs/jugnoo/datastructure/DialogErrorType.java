/*
 * Three failure kinds a caller chooses between.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * Why a call failed, as the error dialog tells the user.
 */
public enum DialogErrorType {
    NO_NET,
    CONNECTION_LOST,
    SERVER_ERROR
}
