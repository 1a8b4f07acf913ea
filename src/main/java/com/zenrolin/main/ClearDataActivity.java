/*
 * Shows four clear-data checkboxes, all ticked at start, and a clear-all control. Tapping the
 * control wipes each ticked kind of WebView and app data in a fixed order, then shows a toast.
 * Each ticked step adds a label to a field that is reset only after the success toast. The
 * toolbar's home arrow finishes the screen.
 */
package com.zenrolin.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppUtils;
import unnamed.OneShotFlag;

public class ClearDataActivity extends AppCompatActivity {
    TextView clearAllButton;
    private CheckBox cacheBox;
    private CheckBox historyBox;
    private CheckBox passwordsBox;
    private CheckBox cookiesBox;
    private Context context;
    /**
     * Built up during one click, with a leading space per label: with cache and cookies ticked it
     * becomes " Cache Cookies". It is cleared after the success toast.
     */
    String clearedLabels = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_data_layout);
        // The anonymous click listener passes this to AppUtils and WebViewDatabase, so the
        // activity is kept here.
        context = this;
        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        clearAllButton= (TextView) findViewById(R.id.tv_clearall);
        cacheBox = (CheckBox) findViewById(R.id.cbClearCache);
        historyBox = (CheckBox) findViewById(R.id.cbClearHistory);
        passwordsBox = (CheckBox) findViewById(R.id.cbClearPasswords);
        cookiesBox = (CheckBox) findViewById(R.id.cbClearCookies);
        // All options start ticked, so one tap clears everything unless the user unticks some.
        cacheBox.setChecked(true);
        historyBox.setChecked(true);
        passwordsBox.setChecked(true);
        cookiesBox.setChecked(true);

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order of these checks fixes the order of the labels in the toast.
                if (cacheBox.isChecked()) {
                    AppUtils.clearData(context);
                    clearedLabels += " Cache";
                }
                if (historyBox.isChecked()) {
                    clearedLabels += " History";
                    // Removes the app's own database of that name. Context.deleteDatabase returns
                    // false when no such database exists.
                    deleteDatabase("historyManager");
                    WebViewDatabase instance = WebViewDatabase.getInstance(context);
                    instance.clearFormData();
                    instance.clearHttpAuthUsernamePassword();

                    // These two calls run only below API 18. On newer platforms only form data and
                    // HTTP auth data are cleared here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        instance.clearUsernamePassword();
                        WebIconDatabase.getInstance().removeAllIcons();
                    }

                    // The flag is set before AppUtils.clearHistory runs.
                    OneShotFlag.setPending(true);
                    AppUtils.clearHistory(context);
                }
                // Both the password option and the cookie option run the same removal of all
                // WebView cookies, so ticking either removes every cookie. With both ticked it
                // runs twice.
                if (passwordsBox.isChecked()) {
                    clearedLabels += " Password";
                    CookieManager cookieManager = CookieManager.getInstance();
                    CookieSyncManager.createInstance(context);
                    cookieManager.removeAllCookie();
                }
                if (cookiesBox.isChecked()) {
                    clearedLabels += " Cookies";
                    CookieManager cookieManager = CookieManager.getInstance();
                    CookieSyncManager.createInstance(context);
                    cookieManager.removeAllCookie();
                }

                // The boxes are read again after clearing. If none is ticked, nothing was cleared
                // and the prompt toast is shown instead.
                if ((cacheBox.isChecked() || cookiesBox.isChecked() || historyBox.isChecked() || passwordsBox.isChecked())) {
                    Toast.makeText(context, "Cleard : " + clearedLabels, Toast.LENGTH_SHORT).show();
                    clearedLabels = "";
                } else {
                    Toast.makeText(context, "Please select option" + clearedLabels, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the home arrow, but still passes every item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
