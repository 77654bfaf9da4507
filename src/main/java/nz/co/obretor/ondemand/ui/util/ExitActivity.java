/*
 * Finishes itself as soon as it is created, so it never shows any content.
 */
package nz.co.obretor.ondemand.ui.util;

import android.app.Activity;
import android.os.Bundle;

public final class ExitActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
