package com.solveren.walk;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.solveren.walk.gcm.HighFiveNotifcationHandler;
import com.solveren.walk.gcm.InstallApkNotificationHandler;
import com.solveren.walk.gcm.MessageType;
import com.solveren.walk.gcm.NewCommentNotifcationHandler;
import com.solveren.walk.gcm.NewFriendNotificationHelper;
import com.solveren.walk.gcm.NewReplyNotifcationHandler;
import com.solveren.walk.gcm.UploadGCMRegistrationKeyTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.IntentFormatter;

/**
 * Receives GCM messages and registration events, and routes messages to the notification handlers.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * The same sender id is used by the constructor and by explicit registration in
     * ensureRegistered.
     */
    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    public interface MessageHandler {
        /**
        * Implementations deal with a message here.
        * The value of messageType and extras depend on which kind of message the implementation is responsible for.
        *
        * @param messageType the kind of message, ie App notification or new FB friend 
        * @param extras the payload from the cloud, which is specific to each type of message
        * @return true if the messageType matches the kind handled by the implementation
        */
        boolean handleMessage(MessageType messageType, Intent extras);
    }
    
    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId) {
        // errorId is shown to the user exactly as received.
        Toast.makeText(context, errorId, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        IntentFormatter.maybeDebugLogTheIntent("GCM", intent);
        String messageTypeString = intent.getStringExtra("messageType");
        MessageType messageType = MessageType.getTypeForIdentifier(messageTypeString);
        // Missing or unknown messageType values are dropped without notice.
        if (messageType == null) {
            return;
        }
        
        // Handlers are tried in order until one handles the message.
        if (new HighFiveNotifcationHandler(context).handleMessage(messageType, intent)) {
            return;
        }
        if (new NewCommentNotifcationHandler(context).handleMessage(messageType, intent)) {
            return;
        }
        if (new NewReplyNotifcationHandler(context).handleMessage(messageType, intent)) {
            return;
        }
        if (messageType == MessageType.UPGRADE_NOOM_WALK && new InstallApkNotificationHandler(context).handleIntent(intent)) {
            return;
        }
        // The last handler's result is not checked, so a type that no handler takes ends here
        // silently.
        new NewFriendNotificationHelper(context).handleMessage(messageType, intent);
    }

    @Override
    protected void onRegistered(Context context, String registeredId) {
        // Each new registration id is uploaded right away.
        UploadGCMRegistrationKeyTask.upload(context, registeredId);
    }

    @Override
    protected void onUnregistered(Context context, String unregisteredId) {
        Toast.makeText(context, unregisteredId, Toast.LENGTH_LONG).show();
    }

    /**
     * Makes sure the device is registered and the server has the current id. Any failure,
     * including unsupported devices or manifest problems, is logged to Crashlytics and never
     * rethrown.
     */
    public static void ensureRegistered(Context context) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            String registrationId = GCMRegistrar.getRegistrationId(context);
            // An empty id means not yet registered. The result arrives later in onRegistered,
            // which uploads it.
            if (registrationId.equals("")) {
                GCMRegistrar.register(context, SENDER_ID);
            } else {
                DebugUtils.debugLog("GCMBaseIntentService", "Already registered: " + registrationId);
                NoomWalkSettings settings = new NoomWalkSettings(context);
                String uploadedKey = settings.getUploadedGCMKey();
                // Uploads when no key was ever stored, or when the stored key differs from the
                // current id.
                if (uploadedKey == null || !registrationId.equals(uploadedKey)) {
                    // Either we've never uploaded the key, or the key has changed, so upload it.
                    UploadGCMRegistrationKeyTask.upload(context, registrationId);
                }
            }
        } catch (Exception e) {
            // Only the message is carried over, not the original exception as cause.
            GCMRegistrationErrorException registrationException = new GCMRegistrationErrorException(e.getMessage());
            Crashlytics.logException(registrationException);
        }
    }

    /**
     * Wraps registration errors for logging to Crashlytics.
     */
    private static class GCMRegistrationErrorException extends Exception {
        public GCMRegistrationErrorException(String message) {
            super(message);
        }
    }
}
