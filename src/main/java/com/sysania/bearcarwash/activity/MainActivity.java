/*
 * Shows the device's position as an address, takes a free-text description of the place, and
 * starts the wash order with both plus the raw coordinates. onCreate wires the views, registers
 * the logout receiver and asks for fine location. locate runs on every onResume and again after
 * the permission answer, and it fills the latitude and longitude fields that onClick later sends.
 * A tap on the wash button opens the login screen instead when ConfigValue.ISLOGIN is false. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.sysania.bearcarwash.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.config.ConfigValue;

import java.io.IOException;
import java.util.List;

/**
 * 首页: where the car is, and the left drawer menu (MenuLeftFragment).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened from the title's left view; its drawer sits at the start edge.
     */
    private DrawerLayout drawerLayout;
    private TextView location;
    private EditText describe;
    /**
     * The device's last known position; empty when there is none or no permission.
     */
    private String latitude = "", longitude = "";

    /**
     * UserInfoActivity's logout sends ConfigValue.BROADCAST: the login screen comes back.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the receiver's context, so the login screen starts on top and this activity is
            // not finished.
            startActivity(new Intent(context, LoginActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        location = (TextView) findViewById(R.id.nowlocation);
        describe = (EditText) findViewById(R.id.miaoshu);
        ((TextView) findViewById(R.id.title_text)).setText("洗车");
        ((TextView) findViewById(R.id.title_left_text)).setText("菜单");
        findViewById(R.id.title_left_view).setOnClickListener(this);
        findViewById(R.id.washcar).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(ConfigValue.BROADCAST);
        // From API 33 a receiver must declare whether other apps may reach it;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, filter);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is never checked: onRequestPermissionsResult calls locate for any
            // answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position is read again on each return to this screen, so a fix gained while away
        // shows up.
        locate();
    }

    /**
     * Reads the last known fix of the enabled providers, the newest one, and its address.
     */
    private void locate() {
        // Without the permission the fields keep their old values, which are empty until a first
        // fix.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Only enabled providers are asked, and the fix with the largest time wins: a GPS fix at
        // 1000 ms and a network fix at 2000 ms give the network one.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        // With no fix at all, neither the coordinates nor the shown address change.
        if (last == null) {
            return;
        }
        latitude = String.valueOf(last.getLatitude());
        longitude = String.valueOf(last.getLongitude());
        try {
            // Asks for at most one address; a null or empty list leaves the shown text as it was.
            List<Address> addresses = new Geocoder(this).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                location.setText(addresses.get(0).getAddressLine(0));
            }
        } catch (IOException e) {
            // No address: the user describes the place in the field.
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // locate repeats its own permission check, so after a refusal it returns at once.
        locate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_view:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.washcar:
                // When the user is not logged in, the login screen opens and no order screen is
                // started.
                if (!ConfigValue.ISLOGIN) {
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                Intent intent = new Intent(this, WashCarActivity.class);
                // The shown text may still be the layout's own text when no address was found;
                // latitude and longitude are empty strings when no fix was read.
                intent.putExtra("textlocation", location.getText().toString());
                intent.putExtra("editlocation", describe.getText().toString());
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws, so the two calls must stay matched.
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
