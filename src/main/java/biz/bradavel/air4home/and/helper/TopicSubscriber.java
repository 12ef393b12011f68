/*
 * Subscribes or unsubscribes this device to the Firebase Cloud Messaging topic for a user, named
 * U_ plus the id, e.g. U_42 for user 42.
 */
package biz.bradavel.air4home.and.helper;

import com.google.firebase.messaging.FirebaseMessaging;

public class TopicSubscriber {
    public static void subscribeUserTopic(int userId) {
        FirebaseMessaging.getInstance().subscribeToTopic("U_" + userId);
    }

    public static void unsubscribeUserTopic(int userId) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("U_" + userId);
    }
}
