package activity;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

/**
 * An activity whose action bar its controllers may reach (AppCompatActivity subclasses implement it as they are).
 */
public interface ActionBarProvider {
    @Nullable
    ActionBar getSupportActionBar();
}
