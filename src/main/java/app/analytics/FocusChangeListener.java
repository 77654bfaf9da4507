/*
 * Forwards every global focus change in a view tree to dispatchFocusChange, an overridable hook
 * that does nothing here.
 */
package app.analytics;

import android.view.View;
import android.view.ViewTreeObserver;

public class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
   public void dispatchFocusChange(View oldFocus, View newFocus) {
   }

   @Override
   public void onGlobalFocusChanged(View oldFocus, View newFocus) {
      this.dispatchFocusChange(oldFocus, newFocus);
   }
}
