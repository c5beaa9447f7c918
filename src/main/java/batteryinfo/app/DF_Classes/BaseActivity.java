/*
 * Every screen built on this class gets its resources in the language saved under
 * SETTINGS_LANGUAGE, or in the device's own language when none is saved. Screens already created
 * keep their language until they are recreated.
 */
package batteryinfo.app.DF_Classes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The base of every screen: shows it in the language chosen in Settings_Languages.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        String language = new PreferenceStore().getString(base.getSharedPreferences("SETTINGS_PRIVATE", MODE_PRIVATE), "SETTINGS_LANGUAGE", "");
        if (!language.isEmpty()) {
            // A copy, so the base context's configuration is left as it was.
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }
}
