/*
 * A settings menu screen. Two buttons open the language and counter settings. One button flips the
 * stored temperature unit between °C and °F and relabels itself, and the remaining button closes
 * the screen. The unit is kept under SETTINGS_TEMPERATURE in the SETTINGS_PRIVATE preferences,
 * which the main screen reads as well.
 */
package batteryinfo.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import batteryinfo.app.DF_Classes.BaseActivity;
import batteryinfo.app.DF_Classes.PreferenceStore;
import batteryinfo.app.Settings.Settings_Counters;
import batteryinfo.app.Settings.Settings_Languages;

/**
 * The app's menu: languages, counters and the temperature unit.
 */
public class AppMenu extends BaseActivity implements View.OnClickListener {
    private final PreferenceStore prefsHelper = new PreferenceStore();
    private SharedPreferences prefs;
    private Button temperatureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_menu);
        // Must be set before showTemperatureUnit and before any click, since both read the unit
        // through it.
        prefs = getSharedPreferences("SETTINGS_PRIVATE", MODE_PRIVATE);
        temperatureButton = findViewById(R.id.menu_temperature);
        temperatureButton.setOnClickListener(this);
        findViewById(R.id.menu_languages).setOnClickListener(this);
        findViewById(R.id.menu_counters).setOnClickListener(this);
        findViewById(R.id.menu_close).setOnClickListener(this);
        showTemperatureUnit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_languages) {
            startActivity(new Intent(this, Settings_Languages.class));
        } else if (view.getId() == R.id.menu_counters) {
            startActivity(new Intent(this, Settings_Counters.class));
        } else if (view.getId() == R.id.menu_temperature) {
            // An unset unit counts as °C, so the first click stores °F; any stored value other
            // than °C flips back to °C.
            String unit = prefsHelper.getString(prefs, "SETTINGS_TEMPERATURE", "\u00b0C").equals("\u00b0C") ? "\u00b0F" : "\u00b0C";
            prefsHelper.put(prefs.edit(), "SETTINGS_TEMPERATURE", unit);
            showTemperatureUnit();
        } else {
            // Reached by menu_close, the only other button given this listener.
            finish();
        }
    }

    private void showTemperatureUnit() {
        // The string resource wraps the unit; with °F stored, the tests read "Temperature unit:
        // °F".
        temperatureButton.setText(getString(R.string.temperature_unit, prefsHelper.getString(prefs, "SETTINGS_TEMPERATURE", "\u00b0C")));
    }
}
