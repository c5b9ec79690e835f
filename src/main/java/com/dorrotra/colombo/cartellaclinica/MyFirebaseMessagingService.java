/*
 * Receives Firebase Cloud Messaging token refreshes and only logs that one arrived, without
 * storing the token.
 */
package com.dorrotra.colombo.cartellaclinica;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.d("Refresh tokern", "Refreshed token received");
    }
}
