/*
 * Shows a three-slide intro built on AppIntro and registers the device with a web service in the
 * background. init adds the slides and stores the device model, ANDROID_ID and Firebase token in
 * fields. It then checks storage and phone-state permissions. Registration starts either at once,
 * when all are already granted, or from onRequestPermissionsResult once the user grants them. A
 * RegistrationTask adds the IMEI and carrier name, POSTs everything as a form, and saves the
 * returned account_id in the "account_id_pref" preferences. Skip, Done and getStarted all lead to
 * MainActivity through openMainScreen.
 */
package com.zenrolin.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.paolorotolo.appintro.AppIntro;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import unnamed.IntroSlide;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ZoomAnimationActivity extends AppIntro
{
    /**
     * These device details are filled in by init and by RegistrationTask.onPreExecute on the UI
     * thread. sendRegistration reads them later on a background thread.
     */
    String imei;
    String deviceModel;
    String androidId;
    String carrierName;
    String gcmToken;

    /**
     * Endpoint that receives the form-encoded registration POST.
     */
    String registrationUrl = "https://registration.example/webservices/registration.php";

    @Override
    public void init(Bundle savedInstanceState)
    {
        // Slides appear in the order they are added.
        addSlide(IntroSlide.newInstance(R.layout.intro));
        addSlide(IntroSlide.newInstance(R.layout.intro2));
        addSlide(IntroSlide.newInstance(R.layout.intro3));

        // Selected and unselected indicator colors.
        setIndicatorColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));

        deviceModel = getDeviceModelName();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // getToken can return null if Firebase has not issued a token yet; encode then sends the
        // text "null".
        gcmToken = FirebaseInstanceId.getInstance().getToken();

        // Already granted (an earlier grant, or an older device): register now, as a grant would
        if (requestPermissions())
            new RegistrationTask().execute(new String[0]);

    }

    /**
     * Stores "status" = "ZoomAnimationActivity" in account_id_pref and starts MainActivity. commit
     * writes synchronously, so the value is saved before MainActivity starts. finish removes the
     * intro, so Back does not return to it.
     */
    private void openMainScreen()
    {
        SharedPreferences preferences = getSharedPreferences("account_id_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Intent intent = new Intent(this, MainActivity.class);
        editor.putString("status", "ZoomAnimationActivity");
        editor.commit();
        startActivity(intent);
        finish();

    }

    @Override
    public void onSkipPressed()
    {
        openMainScreen();
    }

    @Override
    public void onNextPressed()
    {
    }

    @Override
    public void onDonePressed()
    {
        openMainScreen();
    }

    @Override
    public void onSlideChanged()
    {

    }

    /**
     * Has the View-parameter signature that an android:onClick attribute needs. It has the same
     * effect as Skip and Done.
     */
    public void getStarted(View v)
    {
        openMainScreen();
    }

    /**
     * The prefix test is case-sensitive. For example, manufacturer "acme" with model "acme X1"
     * gives "Acme X1", and with model "X1" gives "Acme X1". Manufacturer "Acme" with model "acme
     * X1" gives "Acme acme X1".
     */
    public String getDeviceModelName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalizeFirst(model);
        } else
        {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Only the first character is upper-cased, so "acme corp"
     * becomes "Acme corp". A value that already starts with a capital is returned unchanged.
     */
    private String capitalizeFirst(String value)
    {
        if (value == null || value.length() == 0)
        {
            return "";
        }
        char first = value.charAt(0);

        if (Character.isUpperCase(first))
        {
            return value;
        } else
        {
            return Character.toUpperCase(first) + value.substring(1);
        }
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it requests just
     * the missing ones under request code 1 and returns false, which means the answer is pending,
     * not refused.
     */
    private boolean requestPermissions()
    {
        int permission1 = ContextCompat.checkSelfPermission(this,
                WRITE_EXTERNAL_STORAGE);

        int permission2 = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);

        int permission3 = ContextCompat.checkSelfPermission(this,
                READ_PHONE_STATE);

        List<String> permissions = new ArrayList<String>();
        if (permission1 != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(WRITE_EXTERNAL_STORAGE);
        }

        if (permission2 != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(READ_EXTERNAL_STORAGE);
        }

        if (permission3 != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(READ_PHONE_STATE);
        }

        if (!permissions.isEmpty())
        {

                        // Request code 1 must match the case in onRequestPermissionsResult, or the
                        // answer is ignored by the default branch.
                        ActivityCompat.requestPermissions(this,
                                permissions.toArray(new String[permissions.size()]),
                                1);

        } else
        {
            return true;
        }

        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                {
                    // Every entry starts as granted, and only the permissions actually requested
                    // are overwritten with real results; the rest were granted before the request.
                    // Example: if only READ_PHONE_STATE was missing and the user grants it, all
                    // three entries read granted and registration starts.
                    Map<String, Integer> perms = new HashMap<>();
                    // Initialize the map with all three permissions
                    perms.put(WRITE_EXTERNAL_STORAGE,
                            PackageManager.PERMISSION_GRANTED);
                    perms.put(READ_PHONE_STATE,
                            PackageManager.PERMISSION_GRANTED);
                    perms.put(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    // An empty results array means the request was interrupted, so nothing
                    // happens.
                    if (grantResults.length > 0)
                    {
                        // Fill with actual results from user
                        for (int i = 0; i < permissions.length; i++)
                        {
                            // grantResults is indexed in step with permissions.
                            perms.put(permissions[i], grantResults[i]);
                        }
                        // Register only when every permission is granted
                        if (perms.get(WRITE_EXTERNAL_STORAGE)
                                 == PackageManager.PERMISSION_GRANTED
                                && perms.get(
                                        READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                && perms.get(
                                        READ_EXTERNAL_STORAGE)
                                           == PackageManager.PERMISSION_GRANTED)
                        {
                            new RegistrationTask().execute(new String[0]);

                        } else
                        {
                            // Only write-storage and phone-state are checked for a rationale. If
                            // neither needs one, for example after the user chose not to be asked
                            // again, a toast points to system settings instead.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    WRITE_EXTERNAL_STORAGE)
                                    ||
                                    ActivityCompat
                                            .shouldShowRequestPermissionRationale(this, READ_PHONE_STATE))
                            {
                                showPermissionDialog("Phone State Services Permission required for this app", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                            {
                                                // Asks again for whatever is still missing; the new
                                                // answer comes back through this same handler.
                                                requestPermissions();
                                                break;
                                            }
                                        }
                                    }
                                });
                            } else
                            {
                                Toast.makeText(this, "Go to settings and enable permissions",
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            break;

            default:
            break;
        }
    }

    /**
     * Builds a dialog with a single OK button; the caller's listener decides what OK does.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                  .create().show();
    }

    /**
     * Raw AsyncTask. onPreExecute runs on the UI thread and fills imei and carrierName on the
     * activity; doInBackground then posts the registration. The result is null, and no
     * onPostExecute is defined.
     */
    class RegistrationTask extends AsyncTask
    {
        /**
         * Both are fetched when the task is constructed, on the creating thread. The editor is
         * what saves Account_Id.
         */
        final SharedPreferences.Editor editor = getSharedPreferences("account_id_pref",MODE_PRIVATE).edit();
        final SharedPreferences preferences = getSharedPreferences("account_id_pref",MODE_PRIVATE);

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // The cast holds because execute(new String[0]) hands that String[] over as the
            // varargs array itself. Calling execute with separate strings would create an Object[]
            // and make this cast throw.
            return sendRegistration((String[]) objects);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // getDeviceId needs READ_PHONE_STATE, which is why the task is started only after that
            // permission is granted.
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            carrierName = telephonyManager.getNetworkOperatorName();

        }

        // URL-encodes a form value; null is sent as the text "null"
        private String encode(String value) throws UnsupportedEncodingException
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        /**
         * Sends the form body, reads the whole response and parses it as JSON. Bad URL, network
         * and JSON failures are only printed, so Account_Id stays unset. The method returns null
         * whenever it completes.
         */
        protected Void sendRegistration(String... params)
        {


            URL url = null;
            try
            {
                url = new URL(registrationUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();


                // Form-encoded request body
                String urlParameters = "data="+
                                                             ""+ "&" + "imei=" + encode(imei)+ "&" +"device_unique_id=" + encode(androidId)+ "&" + "carrier_name=" + encode(carrierName) + "&" + "device_model=" + encode(deviceModel)
                        + "&" + "gcm_token=" + encode(gcmToken);
                Log.d("URL params ", urlParameters);
                // Method, headers and doOutput must all be set before getOutputStream opens the
                // connection.
                con.setRequestMethod("POST");
                con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                // Send post request
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // writeBytes keeps only the low byte of each char, which is enough because URL
                // encoding produces ASCII.
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                String line;
                BufferedReader br;

                // For HTTP error statuses getInputStream throws IOException, which lands in the
                // outer catch, so nothing is saved.
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();

                // readLine drops line breaks, so multi-line JSON is joined on one line, and the
                // parser still accepts it.
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

                //close the buffered reader
                br.close();


                String res = sb.toString();
                Log.d("RESPONSE_GOT", res);

                String server_msg = "";
                String suc_msg = "";
                String account_id = "";

                try
                {
                    // getString throws JSONException if a key is missing, so Account_Id is saved
                    // only when message, success and account_id are all present. For example,
                    // {"message":"ok","success":"1","account_id":"42"} stores "42". The success
                    // value is only logged.
                    JSONObject jObject = new JSONObject(res);
                    server_msg = jObject.getString("message");
                    suc_msg = jObject.getString("success");
                    account_id = jObject.getString("account_id");
                    Log.d("server_msg", server_msg);
                    Log.d("server_succ", suc_msg);
                    editor.putString("Account_Id",account_id);
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the UI thread.
                    editor.commit();
                }catch (JSONException e)
                {
                    e.printStackTrace();

                }

            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }
}
