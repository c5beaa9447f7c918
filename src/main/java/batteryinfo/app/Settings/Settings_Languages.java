package batteryinfo.app.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import batteryinfo.app.DF_Classes.BaseActivity;
import batteryinfo.app.DF_Classes.PreferenceStore;
import batteryinfo.app.R;

/**
 * Lists the languages the app has strings for (each button's tag is its language) and keeps the one picked;
 * the main screen then restarts in it.
 */
public class Settings_Languages extends BaseActivity implements View.OnClickListener {
    private final PreferenceStore prefsWriter = new PreferenceStore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_languages);
        findViewById(R.id.language_en).setOnClickListener(this);
        findViewById(R.id.language_zh).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences("SETTINGS_PRIVATE", MODE_PRIVATE).edit();
        prefsWriter.put(prefsEditor, "SETTINGS_LANGUAGE", String.valueOf(view.getTag()));
        prefsWriter.putBoolean(prefsEditor, "MAIN_ACTIVITY_RESTART", true);
        finish();
    }
}
