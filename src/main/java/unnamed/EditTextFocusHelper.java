/*
 * Installs one shared focus listener on several EditText fields, then calls ViewUtils.q on the
 * first field.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.ViewUtils;

public final class EditTextFocusHelper<S> {
  public static void attachFocusListener(EditText... editTexts) {
    // With no fields there is nothing to listen to and no first field to pass on.
    if (editTexts.length == 0) {
      return;
    }
    // Acts only once none of the given fields holds focus any more.
    View.OnFocusChangeListener listener = (view, hasFocus) -> {
      for (EditText editText : editTexts) {
        if (editText.hasFocus()) {
          return;
        }
      }
      ViewUtils.l(view);
    };
    for (EditText editText : editTexts) {
      editText.setOnFocusChangeListener(listener);
    }
    ViewUtils.q(editTexts[0]);
  }
}
