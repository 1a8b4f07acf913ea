/*
 * Fills a spinner, two text fields and eight check boxes from the settings preference file on
 * create, and writes every value back on pause. The three parallel arrays pair each switch key
 * with its default and its check box id by index, so they must keep the same length and order.
 */
package com.zenrolin.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Edits the browser's "settings" preferences: the search engine ("search", 0 being the custom
 * "searchurl"), the home page and the switches. The browser applies them when it resumes.
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String[] SWITCH_KEYS = {"cookies", "hidestatus", "fullscreen", "restoreclosed", "cache",
            "clearHistoryExit", "clearCookiesExit", "GoogleSearchSuggestions"};
    /**
     * Index i is the default for SWITCH_KEYS[i]; for example, cookies is on and hidestatus is off
     * when nothing has been saved.
     */
    private static final boolean[] SWITCH_DEFAULTS = {true, false, false, true, false, false, false, true};
    private static final int[] SWITCH_IDS = {R.id.cbCookies, R.id.cbHideStatus, R.id.cbFullscreen, R.id.cbRestoreClosed,
            R.id.cbCache, R.id.cbClearHistoryExit, R.id.cbClearCookiesExit, R.id.cbSearchSuggestions};

    private SharedPreferences settings;
    private Spinner searchSpinner;
    private EditText searchUrlText;
    private EditText homeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        searchSpinner = (Spinner) findViewById(R.id.spSearch);
        searchUrlText = (EditText) findViewById(R.id.etSearchUrl);
        homeText = (EditText) findViewById(R.id.etHome);

        // The stored value is the spinner position itself, 1 when nothing has been saved.
        searchSpinner.setSelection(settings.getInt("search", 1));
        searchUrlText.setText(settings.getString("searchurl", "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q="));
        homeText.setText(settings.getString("home", "about:home"));
        for (int i = 0; i < SWITCH_KEYS.length; i++) {
            ((CheckBox) findViewById(SWITCH_IDS[i])).setChecked(settings.getBoolean(SWITCH_KEYS[i], SWITCH_DEFAULTS[i]));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = settings.edit();
        // Saved as a position, so reordering the spinner's entries changes what stored values
        // mean.
        editor.putInt("search", searchSpinner.getSelectedItemPosition());
        // Trimmed so spaces typed around the URL or home page are not stored.
        editor.putString("searchurl", searchUrlText.getText().toString().trim());
        editor.putString("home", homeText.getText().toString().trim());
        for (int i = 0; i < SWITCH_KEYS.length; i++) {
            editor.putBoolean(SWITCH_KEYS[i], ((CheckBox) findViewById(SWITCH_IDS[i])).isChecked());
        }
        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }
}
