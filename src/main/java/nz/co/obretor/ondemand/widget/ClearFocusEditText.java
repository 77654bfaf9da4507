/*
 * Makes the back key clear the field's focus before the input method sees it, while otherwise
 * acting like AppCompatEditText.
 */
package nz.co.obretor.ondemand.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public final class ClearFocusEditText extends AppCompatEditText {
    public ClearFocusEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // Back key: drop focus before the IME handles it
        if (keyCode == 4) {
            clearFocus();
        }
        // The event still reaches the superclass, so the input method goes on handling back as
        // usual.
        return super.onKeyPreIme(keyCode, keyEvent);
    }

    public ClearFocusEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClearFocusEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
