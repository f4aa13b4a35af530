package xii.shpchemistry.notes;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.m0_2;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    // Called when a message is received
    @Override
    public void q(m0_2 remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.E());

        // Check if message contains a data payload.
        if (remoteMessage.D().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.D());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.F() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.F().a());
        }
    }
}
