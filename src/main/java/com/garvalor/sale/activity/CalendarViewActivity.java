/*
 * Shows one calendar entry read from the intent's URI and lets a logged-in user edit it, delete it
 * or check in at its location. onCreate only opens the managed cursor, a CalendarService and the
 * location manager. onResume rebuilds the entity from the cursor's first row, fills the views and
 * wires the buttons. A check-in tap calls getBestProvider, which registers one listener with each
 * enabled provider. The first fix stores the coordinates on the entity, stops updates and starts
 * WSAsyncTask, which reverse-geocodes over HTTP through geocodeAddr and saves the address and
 * check-in time. onStop removes any listener still registered.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.service.CalendarService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.Constants;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class CalendarViewActivity extends Activity {

    /**
     * Provider names passed to LocationManager; they equal the platform's GPS and network provider
     * names.
     */
    public static final String GPS = "gps";

    public static final String NETWORK = "network";

    private static final String TAG = "CalendarViewActivity";

    /**
     * Rebuilt on every onResume from mCursor's first row. The button handlers, the location
     * callback and WSAsyncTask all read and change this one object.
     */
    private CalendarEntity entity;

    /**
     * Managed cursor over the intent's URI; when it is null, onResume fills nothing and wires no
     * buttons.
     */
    private Cursor mCursor;

    private Button btn_return;

    private TextView title;

    private TextView subjectEditText;

    private TextView startDateTimeEditText;

    private TextView endDateTimeEditText;

    private TextView accountNameEditText;

    private TextView noteEditText;

    private Button btn_edit;

    private Button btn_delete;

    private Button btn_checkin;

    /**
     * Assigned in onResume. The check-in handler writes a placeholder into it and WSAsyncTask
     * later replaces that text.
     */
    private TextView address;

    private ProgressDialog progress;

    private CalendarService service;

    /**
     * The coordinates start empty. onLocationChanged fills them before WSAsyncTask passes them to
     * geocodeAddr.
     */
    private String latitudeString = "", longitudeString = "",

            addressString;

    /**
     * Counts location fixes since the last check-in tap, which resets it.
     */
    private int count = 0;

    protected LocationManager locationManager;

    /**
     * Null until the first check-in tap; each tap replaces it, and getBestProvider and onStop
     * unregister the current one.
     */
    protected SampleLocationListener mLocationListener;

    private String subject = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "URI is " + getIntent().getDataString());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);

        // Without login the button bar is hidden, though onResume still wires its buttons.
        if (!LoginStatus.loginFlag) {
            LinearLayout btn_bar = (LinearLayout) findViewById(R.id.btn_bar);
            btn_bar.setVisibility(View.GONE);
        }
        // A null projection returns all columns, which CalendarEntity reads from the row.
        mCursor = managedQuery(getIntent().getData(), null, null, null, null);

        service = new CalendarService(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCursor != null) {
            // onResume also runs after returning from the edit screen, so the entity and views are
            // rebuilt from the cursor's first row each time.
            mCursor.moveToFirst();

            entity = new CalendarEntity(mCursor);
            subjectEditText = (TextView) findViewById(R.id.subject);
            subjectEditText.setText(entity.getSubject());

            startDateTimeEditText = (TextView) findViewById(R.id.startTime);
            startDateTimeEditText.setText(entity.getStartTime());

            endDateTimeEditText = (TextView) findViewById(R.id.endTime);
            endDateTimeEditText.setText(entity.getEndTime());

            btn_return = (Button) findViewById(R.id.headerBar_return);
            btn_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            title = (TextView) findViewById(R.id.headerBar_title);
            title.setText("日程明细");

            btn_edit = (Button) findViewById(R.id.btn_edit);
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing targets the same URI this screen was opened with.
                    Intent i = new Intent(Intent.ACTION_EDIT, getIntent()
                            .getData());
                    startActivity(i);
                }
            });
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setCancelable(false) means the dialog closes only through its two buttons,
                    // not the back key.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CalendarViewActivity.this)
                            .setTitle("确认删除?").setCancelable(false).setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The delete runs in UITask's doInBackground, off the
                                            // UI thread. Only when it succeeds is the service
                                            // switched with setIsLogin(false), synced and the
                                            // screen finished; the Result is returned either way.
                                            new UITask(CalendarViewActivity.this) {

                                                @Override
                                                protected Result doInBackground(Void... params) {
                                                    publishProgress(1);
                                                    Result ret = service.delete(entity.getId());
                                                    if (ret.isSuccess()) {
                                                        publishProgress(2);
                                                        service.setIsLogin(false);
                                                        service.sync();
                                                        CalendarViewActivity.this.finish();
                                                    }
                                                    return ret;
                                                }
                                            }.execute();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    dialog.create().show();
                }
            });

            btn_checkin = (Button) findViewById(R.id.btn_checkin);
            btn_checkin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This placeholder stays until WSAsyncTask posts its result. If neither
                    // provider is enabled, it is never replaced.
                    address.setText("正在定位,请稍候...");
                    // Each tap restarts location tracking from scratch through getBestProvider.
                    getBestProvider();
                }
            });

            View relative_account_view = findViewById(R.id.relative_account_row);
            // The account row is filled only when the entry has an account id; otherwise the
            // layout's own contents stay.
            if (!StringUtil.isEmpty(entity.getAccountId())) {
                accountNameEditText = (TextView) relative_account_view
                        .findViewById(R.id.accountName);
                accountNameEditText.setText(entity.getAccountName());
            }

            View note_view = findViewById(R.id.note_row);
            if (!StringUtil.isEmpty(entity.getNote())) {
                noteEditText = (TextView) note_view.findViewById(R.id.note);
                noteEditText.setText(entity.getNote());
            }

            View address_view = findViewById(R.id.address_row);
            address = (TextView) address_view.findViewById(R.id.address);

            // An address that StringUtil.isEmpty treats as empty is shown as an empty string.
            String addressString = StringUtil.isEmpty(entity.getAddress()) ? "" : entity
                    .getAddress();
            address.setText(addressString);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops location updates when the screen leaves view; the listener is null if check-in was
        // never tapped.
        if (mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It does nothing when the account id is
     * empty; otherwise the id string is parsed, so "42" opens AccountEntity.Model.CONTENT_URI with
     * /42 appended.
     */
    public void viewAccount(View v) {
        String accountId = entity.getAccountId();
        if (!StringUtil.isEmpty(accountId)) {
            Uri uri = ContentUris.withAppendedId(AccountEntity.Model.CONTENT_URI, Integer
                    .parseInt(entity.getAccountId()));
            Log.i(TAG, "viewAccount:" + uri);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }

    }

    /**
     * Runs geocodeAddr off the UI thread. It reads latitudeString and longitudeString when it
     * runs, and onLocationChanged sets them just before calling execute.
     */
    class WSAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return CalendarViewActivity.geocodeAddr(latitudeString, longitudeString);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            setProgressBarIndeterminateVisibility(false);
            // A null result, from a bad URL or an I/O error, leaves the entity unchanged, puts its
            // address back and says the lookup failed. An empty string is still saved, together
            // with the check-in time.
            if (result != null) {
                address.setText(result.toString());
                entity.setAddress(result.toString());
                entity.setCheckinTime(DateTime.format(new Date()));
                // Saves the whole entity, including the coordinates stored in onLocationChanged,
                // through a new CalendarService.
                new CalendarService(CalendarViewActivity.this).update(entity);
            } else {
                address.setText(entity.getAddress());
                Toast.makeText(CalendarViewActivity.this, Constants.MSG_NETWORK_ERROR, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Updates were requested from the check-in click handler on the main thread, so fixes arrive
     * there and this method may touch the entity and start the AsyncTask.
     */
    private void onLocationChanged(Location location) {
        if (location != null) {

            // String.valueOf gives Java's decimal form; a fix at 31.2304, 121.4737 yields
            // "31.2304" and "121.4737", sent as q=31.2304,121.4737.
            latitudeString = String.valueOf(location.getLatitude());
            longitudeString = String.valueOf(location.getLongitude());

            entity.setLongitude(longitudeString);
            entity.setLatitude(latitudeString);

            // Only the first location fix triggers the address lookup; no more fixes are asked for
            count++;
            if (count == 1) {
                // One listener is registered with both providers, so removing it stops both. The
                // count check still ignores fixes already delivered before removal.
                locationManager.removeUpdates(mLocationListener);
                new WSAsyncTask().execute();
            }
        }
    }

    /**
     * Registers a fresh listener with each provider that is enabled, GPS and network, instead of
     * choosing one; whichever delivers a fix first is used.
     */
    private void getBestProvider() {

        Log.d(TAG, "getBestProvider()");

        // A new check-in drops the last one's listener and looks up its own first fix.
        if (mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        count = 0;
        mLocationListener = new SampleLocationListener();

        // Zero time and distance ask for fixes as often as a provider gives them; only the first
        // fix is used.
        int minTime = 0;// ms
        int minDistance = 0;// meter

        if (locationManager.isProviderEnabled(CalendarViewActivity.GPS)) {
            locationManager.requestLocationUpdates(CalendarViewActivity.GPS, minTime, minDistance,
                    mLocationListener);
        }

        if (locationManager.isProviderEnabled(CalendarViewActivity.NETWORK)) {
            locationManager.requestLocationUpdates(CalendarViewActivity.NETWORK, minTime,
                    minDistance, mLocationListener);
        }
    }

    private class SampleLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {

            Log.d(TAG, "LocationListener," + "onLocationChanged()");
            // Forwards to the activity's method, which holds the check-in logic.
            CalendarViewActivity.this.onLocationChanged(location);

        }

        /**
         * Only logs; the satellite count defaults to 0 when the extras lack it.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {

            Log.d(TAG, "LocationListener," + "onStatusChanged()," + "provider=" + provider
                    + "," + "status=" + status + "," + "satellites="
                    + extras.getInt("satellites", 0));

        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "LocationListener," + "onProviderEnabled()," + "provider=" + provider);

        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "LocationListener," + "onProviderEnabled()," + "provider" + provider);
        }
    }

    /**
     * Sends a GET request with latitude before longitude and reads only the first reply line. When
     * the first comma field is "200" and at least three fields exist, it returns the third with
     * quotes removed: 200,8,"Main St" gives Main St. Any other reply, or no line at all, gives "",
     * while a malformed URL or an I/O error gives null.
     */
    public static String geocodeAddr(String latitude, String longitude) {
        String strReturn = "";

        String url = String.format(
                "http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s", latitude,
                longitude);
        URL myURL = null;
        try {
            myURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        URLConnection connection;
        InputStreamReader insr = null;
        try {
            connection = myURL.openConnection();
            if (connection != null) {
                insr = new InputStreamReader(connection.getInputStream(), "UTF-8");
                BufferedReader br = new BufferedReader(insr);

                String data = br.readLine();
                if (data != null) {
                    System.out.println(data);
                    String[] retList = data.split(",");

                    // CSV reply: status code first, address in the third field
                    if (retList.length > 2 && "200".equals(retList[0])) {
                        strReturn = retList[2].replace("\"", "");
                    } else
                        strReturn = "";

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed also when reading the reply fails.
            if (insr != null) {
                try {
                    insr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strReturn;
    }

    private void postData(Location location) {
        longitudeString = String.valueOf(location.getLongitude());
        latitudeString = String.valueOf(location.getLatitude());
        addressString = CalendarViewActivity.geocodeAddr(latitudeString, longitudeString);
        address.setText(addressString);
        entity.setLongitude(longitudeString);
        entity.setLatitude(latitudeString);
        entity.setAddress(addressString);
        entity.setCheckinTime(DateTime.format(new Date()));
        new CalendarService(CalendarViewActivity.this).update(entity);

    }

}
