/*
 * Turns a latitude and longitude into an address line on a background thread. The result is sent
 * to the caller's Handler as a Message with what set to 1 and the text under the "address" key.
 * The text is an empty string when no address is found or the lookup fails.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";

    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        // A separate thread is used because Geocoder lookups can block on the network.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // Asks for up to two matches but uses only the first one.
                    List<Address> list = geocoder.getFromLocation(
                            latitude, longitude, 2);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line
                        result = address.getAddressLine(0) + "\n";
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result != null) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        msg.setData(bundle);

                    } else {
                        // Both branches use the same what code, so the receiver can tell failure
                        // apart only by the empty string.
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", "");
                        msg.setData(bundle);
                    }
                    // Delivered on whatever thread the handler's Looper runs.
                    msg.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
