/*
 * Holds only the callback a screen implements to react to the soft keyboard opening and closing.
 */
package product.clicklabs.jugnoo.utils;

/**
 * Watches a screen's layout for the soft keyboard opening and closing.
 */
public class KeyboardLayoutListener {

    /** What a screen does when the keyboard opens or closes. */
    public interface KeyBoardStateHandler {
        void keyboardOpened();

        void keyBoardClosed();
    }
}
