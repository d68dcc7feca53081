/*
 * Feedback screen fragment. Its host implements ParentActivityMethods to give it a Handler,
 * keyboard state updates, a title, lifecycle hooks and the container view.
 */
package com.mimevo.fragments

import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener

/**
 * An order's feedback screen; its host gives it what it needs of the screen around it.
 */
class FeedbackFragment : Fragment() {

    interface ParentActivityMethods {
        fun getHandler(): Handler
        fun onKeyboardStateHandler(keyboardListener: KeyboardLayoutListener.KeyBoardStateHandler?)
        fun setTitle(text: String?)
        fun onParentResume()
        fun onParentPause()
        fun getContainerView(): View?
    }
}
