package com.solritro.www.solritro.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = CustomFirebaseMessagingService.class.getSimpleName();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Every message, whatever its data, starts NetworkActivated with caller
        // "FIREBASE_CALL_INIT". The payload is only logged.
        Log.e(TAG,"Data Payload: "+ message.getData().toString());
        try{
            Intent firebaseCallInit=new Intent(this.getApplication(), NetworkActivated.class);
            firebaseCallInit.putExtra("caller","FIREBASE_CALL_INIT");
            startService(firebaseCallInit);
        }catch (final Exception e){
            // A failure to start the service is shown as a short toast and is not rethrown. Messages
            // arrive on a worker thread without a Looper, so the toast is shown from the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
