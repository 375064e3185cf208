/*
 * Keeps a fixed ring of 100 notification slots shared by the phone and the watch, and gives each
 * posted notification a slot index that the watch later uses to ask for details or to dismiss it.
 * processNotification sends incoming notifications either into the ring through
 * addNotificationInQueue or, for removal types, through dismissGroup, which frees the matching
 * in-use slots and cancels the phone notification. Dismissals from the watch free one slot and
 * cancel the phone notification only when no other slot of the same group is still in use. Slot 0
 * is kept for phone calls, and the arrays and write index of the single instance are shared by
 * every caller, with only getInstance synchronized.
 */
package com.jalveza.android.service.ble;

import android.content.Context;

import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.NotificationDetailsMessage;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;
import com.jalveza.android.service.ble.messages.NotificationRequestMessage;
import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.utils.Helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationsManager {
    private static final Logger log = LoggerFactory.getLogger(NotificationsManager.class);

    /**
     * Per-slot states kept in notificationQueueStatus; a FREE slot can still hold its old message,
     * which getNotification keeps returning until the slot is overwritten.
     */
    private static final int FREE = 0;
    private static final int IN_USE_ON_WATCH = 1;

    /**
     * Ring capacity, so slot ids sent to the watch always fall in 0..99; after slot 99 is used the
     * write index wraps, and new notifications overwrite older slots whether or not those are
     * still shown on the watch.
     */
    private static final int SIZE_NOTIFICATION_QUEUE = 100;
    /**
     * Next slot for non-call notifications; it is moved off 0 before use, so non-call writes only
     * land in 1..99.
     */
    private int crtIndex;

    /**
     * Created lazily by getInstance; all queue state lives in this one object, which the router
     * and any other caller share.
     */
    private static NotificationsManager notifManagerInstance = null;

    /**
     * Parallel to notificationQueue: index i in both arrays describes the same slot.
     */
    private byte[] notificationQueueStatus;
    private NotificationInfoMessage[] notificationQueue;

    private NotificationsManager() {
        setUpQueue();
    }

    /**
     * Synchronized so that two threads calling this first at the same moment cannot build two
     * instances with separate queues.
     */
    public static synchronized NotificationsManager getInstance() {
        if(notifManagerInstance == null) {
            notifManagerInstance = new NotificationsManager();
        }

        return notifManagerInstance;
    }


    /**
     * New byte arrays already hold zero, so the loop only makes the FREE state explicit; the
     * message array starts with every slot null.
     */
    private void setUpQueue() {
        crtIndex = 0;
        notificationQueueStatus = new byte[SIZE_NOTIFICATION_QUEUE];
        for(int i = 0; i < SIZE_NOTIFICATION_QUEUE; i++) {
            notificationQueueStatus[i] = FREE;
        }
        notificationQueue = new NotificationInfoMessage[SIZE_NOTIFICATION_QUEUE];
    }

    /**
     * Returns the slot's object even when its status is FREE; gives null for a never-used slot or
     * an id outside 0..99 (for example -1 or 100), logging the latter.
     */
    public NotificationInfoMessage getNotification(int id) {
        log.debug("getNotification with id " + id);
        NotificationInfoMessage ret = null;
        if(id >= 0 && id < SIZE_NOTIFICATION_QUEUE) {
            ret = notificationQueue[id];
        } else {
            log.error("Incorrect ID " + id);
        }
        return ret;
    }

    /**
     * For a phone call, the title is passed to Helpers.getContactName and replaced with its result
     * before queueing. The returned list holds one queued message for add types; for removal types
     * it holds the freed messages and is empty when the container id is null.
     */
    public List<BtMessage> processNotification(NotificationInfoMessage notificationInfo) {
        Context context = notificationInfo.getContext();
        if(notificationInfo.getType() == NotificationInfoMessage.PHONE_CALL) {
            String contactName = Helpers.getContactName(context.getApplicationContext(), notificationInfo.getTitle());
            notificationInfo.setTitle(contactName);
        }

        List<BtMessage> notificationsToSend;
        log.debug("Notifications - notification process type  " + notificationInfo.getType());
        // these types remove notifications, all others are added to the queue
        if(notificationInfo.getType() == NotificationInfoMessage.REMOVE_NOTIFICATION || notificationInfo.getType() == NotificationInfoMessage.REMOVE_MISSED_CALL
                || notificationInfo.getType() == NotificationInfoMessage.REMOVE_PHONE_CALL || notificationInfo.getType() == NotificationInfoMessage.REMOVE_SMS
                || notificationInfo.getType() == NotificationInfoMessage.REMOVE_SOCIAL) {
            log.debug("Notifications - Trying to remove notification. Received notification type: " + notificationInfo.getType());
            notificationsToSend = removeNotificationsFromQueueReceivedFromAndroid(notificationInfo);
        } else {
            notificationsToSend = addNotificationInQueue(notificationInfo);
        }

        return notificationsToSend;
    }

    /**
     * Answers the watch's detail request for a slot id. When that slot is empty or out of range,
     * it returns a placeholder SOCIAL message that carries the requested id, so the watch always
     * gets a reply.
     */
    public NotificationDetailsMessage processNotificationDetailsRequest(NotificationRequestMessage notRequestFromWatch) {
        NotificationDetailsMessage notDetailsResponse;
        int id = notRequestFromWatch.getIntId();
        NotificationInfoMessage notification = getNotification(id);
        if(notification == null) {
            NotificationInfoMessage dummyNotifications = new NotificationInfoMessage(NotificationInfoMessage.SOCIAL, "Warning", "Please report to support", "com.package", 111, "dummmyTag", "dummyKey");
            dummyNotifications.setUniqueId(notRequestFromWatch.getIntId());
            notDetailsResponse = new NotificationDetailsMessage(notRequestFromWatch.getRequestInfoNeeded(), dummyNotifications);
        } else {
            log.debug("Notifications - Asking for details for notification: " + id +" with package name (app identifier): " + notification.getPackageName());
            notDetailsResponse = new NotificationDetailsMessage(notRequestFromWatch.getRequestInfoNeeded(), notification);
        }

        return notDetailsResponse;
    }

    /**
     * Trace: with crtIndex 0 the index is bumped to 1, the message is stored in slot 1 and
     * crtIndex becomes 2. With crtIndex 99 the message goes to slot 99, crtIndex becomes 100 % 100
     * = 0, and the next call bumps it to 1, overwriting slot 1. Phone calls always overwrite slot
     * 0 and leave crtIndex untouched.
     */
    private List<BtMessage> addNotificationInQueue(NotificationInfoMessage notificationInfo) {
        List<BtMessage> notificationsToSend = new ArrayList<>();

        log.debug("Notifications Container - Adding Container ID: " + notificationInfo.getContainerId());
        if(notificationInfo.getType() == NotificationInfoMessage.PHONE_CALL) {
            notificationInfo.setUniqueId(0); // put it in 0th position, should be just 1 in queue
            notificationQueue[0] = notificationInfo;
            notificationQueueStatus[0] = IN_USE_ON_WATCH;
        } else {
            if(crtIndex == 0) { // position 0 is reserved for type 0 notifications
                crtIndex++;
            }
            notificationInfo.setUniqueId(crtIndex);
            log.debug("Notifications - New notification id: " + notificationInfo.getBtIntId());
            notificationQueue[crtIndex] = notificationInfo;
            notificationQueueStatus[crtIndex] = IN_USE_ON_WATCH;

            crtIndex++;
            crtIndex %= SIZE_NOTIFICATION_QUEUE;

        }
        // The list always holds exactly this one object, now carrying its slot id as its unique
        // id.
        notificationsToSend.add(notificationInfo);

        return notificationsToSend;
    }

    /**
     * Remove a single notification that was dismissed on the watch using DISMISS button
     */
    public void removeSingleNotificationsFromQueueReceivedFromWatch(NotificationInfoMessage notificationInfo) {
        // The slot is taken from the message's own BT id, with no lookup by key.
        int notifId = notificationInfo.getBtIntId();
        if(notifId >= 0 && notifId < SIZE_NOTIFICATION_QUEUE) {
            // Freed before the group check below, so this notification does not count as another
            // active member of its own group.
            notificationQueueStatus[notifId] = FREE;
            log.debug("Notifications - Dismiss single notification with id " + notifId);
            if(!isOtherFromGroupActive(notificationInfo)) {
                log.debug("Dismiss also from bar because last one");
                dismissNotificationFromPhoneBar(notificationInfo);
            }
        } else {
            log.error("Notifications ID out of bounds " + notifId);
        }

    }

    /**
     * A removal without a container id is ignored entirely: no slot is freed and nothing is
     * cancelled on the phone.
     */
    public List<BtMessage> removeNotificationsFromQueueReceivedFromAndroid(NotificationInfoMessage notificationInfo) {

        List<BtMessage> results = new ArrayList<>();
        String containerId = notificationInfo.getContainerId();
        if(containerId != null) {
            log.debug("Notifications Container - Remove notification: containerId: " + containerId);
            results.addAll(dismissGroup(notificationInfo));
        }

        return results;
    }

    /**
     * Scans in-use slots for another member of the same group. For a package matched by
     * SpecialDismissForApps, any in-use slot from the same package counts. Otherwise only an equal
     * non-null container id counts, so a null container id yields false for non-special packages.
     */
    private boolean isOtherFromGroupActive(NotificationInfoMessage notRequestFromWatch) {
        boolean otherNotifFromContainerFound = false;
        String containerId = notRequestFromWatch.getContainerId();
        boolean specialAppForDismiss = false;
        SpecialDismissForApps appName = SpecialDismissForApps.containedInListOfValues(notRequestFromWatch.getPackageName());
        if(appName != SpecialDismissForApps.NOT_FOUND)
            specialAppForDismiss = true;
        for(int i = 0; i < NotificationsManager.SIZE_NOTIFICATION_QUEUE; i++) {
            NotificationInfoMessage notificationFromQueue = notificationQueue[i];
            if(notificationFromQueue != null) {
                // Logs every non-null slot visited, FREE ones included.
                log.debug("Notifications Container  - check " + i + " " + containerId + " " + notificationQueueStatus[i]);
                if(notificationQueueStatus[i] == IN_USE_ON_WATCH) {
                    if(specialAppForDismiss && notificationFromQueue.getPackageName() != null
                            && notificationFromQueue.getPackageName().equals(notRequestFromWatch.getPackageName())) {
                        return true;
                    } else if (containerId != null && notificationFromQueue.getContainerId() != null
                            && containerId.equals(notificationFromQueue.getContainerId())) {
                        otherNotifFromContainerFound = true;
                        log.debug("Notifications - Other notifications with Container Id present " + containerId);
                        return true;
                    }

                }
            }
        }
        return otherNotifFromContainerFound;
    }

    /**
     * When NLService.reference is null, nothing is cancelled on the phone, and the placeholder
     * step is skipped as well.
     */
    private void dismissNotificationFromPhoneBar(NotificationInfoMessage notificationInfo) {
        log.debug("Notifications Container - DISMISS from BAR " + notificationInfo.getContainerId());
        if(NLService.reference != null) {
            NLService.reference.cancelNotification(notificationInfo);
            dismissGlobalPlaceholderIfExists(notificationInfo);
        }
    }

    /**
     * For a package matched by SpecialDismissForApps, also cancels a second phone notification. It
     * copies this message's fields and uses a key derived from its status bar key, and does
     * nothing when no key can be derived.
     */
    private void dismissGlobalPlaceholderIfExists(NotificationInfoMessage notificationInfo) {
        SpecialDismissForApps appName = SpecialDismissForApps.containedInListOfValues(notificationInfo.getPackageName());
        if(appName != SpecialDismissForApps.NOT_FOUND) {
            String dismissKey = getSpecialDismissNotification(notificationInfo.getStbnKey());
            if(dismissKey != null) {
                NotificationInfoMessage dismissGeneralPlaceholder = new NotificationInfoMessage(notificationInfo.getType(),
                        notificationInfo.getTitle(),
                        notificationInfo.getAdditionalInfo(),
                        notificationInfo.getPackageName(),
                        notificationInfo.getStatusBarNotificationId(),
                        notificationInfo.getStbnTag(),
                        dismissKey);
                NLService.reference.cancelNotification(dismissGeneralPlaceholder);
            }

        }
    }

    /**
     * Pattern.quote is needed because split takes a regex, and a bare | would split between every
     * character. Example: "0|pkg|5|tag|10" becomes "0|pkg|5|null|10". The result is null for a
     * null key, for a key without exactly five fields, or when the fourth field is already "null".
     */
    private String getSpecialDismissNotification(String notificationKey) {
        String newGlobalAppDismissKey = null;
        if(notificationKey != null) {
            String arr[] = notificationKey.split(Pattern.quote("|"));
            if(arr != null) {
                log.debug("Notifications Container Values " + notificationKey);
                for(String s : arr) {
                    log.debug(" Notifications Container Values " + s);
                }
                // rebuild the key with the tag part replaced by "null"
                if(arr.length >= 5 && arr.length <= 5 && !"null".equals(arr[3])) {
                    newGlobalAppDismissKey = arr[0] + "|"  + arr[1] + "|" + arr[2] + "|" + "null" + "|" + arr[4];
                    log.debug(" Notifications Container New dismiss key " + newGlobalAppDismissKey);
                }
            }
        }
        return newGlobalAppDismissKey;
    }

    /**
     * Frees every in-use slot whose container id equals the request's, and when the request's id
     * is null, every in-use slot whose id is also null. Each freed message gets the request's
     * removal type so the returned list carries it. The phone notification is cancelled once after
     * the scan, even if no slot matched.
     */
    private List<NotificationInfoMessage> dismissGroup(NotificationInfoMessage notRequestFromWatch) {
        String containerId = notRequestFromWatch.getContainerId();
        List<NotificationInfoMessage> notificationsToDismiss = new ArrayList<>();

        for(int i = 0; i < NotificationsManager.SIZE_NOTIFICATION_QUEUE; i++) {
            NotificationInfoMessage notificationFromQueue = notificationQueue[i];
            if(notificationFromQueue != null) {
                log.debug("Notifications - i, id: " + i + " | " + notificationFromQueue.getBtIntId() + " " + notificationFromQueue.getBtIntId());

                if(notificationQueueStatus[i] == IN_USE_ON_WATCH) {
                    if((containerId == null && notificationFromQueue.getContainerId() == null)
                            || (containerId != null && notificationFromQueue.getContainerId() != null
                                && containerId.equals(notificationFromQueue.getContainerId()))) {
                        notificationQueueStatus[i] = FREE;
                        // Changes the stored object itself, so a later getNotification on this
                        // slot also sees the removal type.
                        notificationFromQueue.setType(notRequestFromWatch.getType());
                        notificationsToDismiss.add(notificationFromQueue);
                        log.debug("Notifications - Inside Remove notification: containerId: " + containerId + " | type: " + notRequestFromWatch.getType());
                    }
                }
            }
        }
        dismissNotificationFromPhoneBar(notRequestFromWatch);

        return notificationsToDismiss;
    }

    /**
     * Packages whose dismissal is tracked by package name instead of container id; NOT_FOUND is
     * the value returned when nothing matches.
     */
    public enum SpecialDismissForApps {
        WHATSAPP("com.whatsapp"),
        NOT_FOUND("NOT_FOUND");

        private final String appPackage;

        SpecialDismissForApps(String appPackage) {
            this.appPackage = appPackage;
        }

        /**
         * Return an app type from a string object. If not found it will return NOT_FOUND.
         */
        public static SpecialDismissForApps containedInListOfValues(String pkgName) {
            // A null package name skips the scan and gives NOT_FOUND; otherwise the first constant
            // whose stored package string contains the name is returned, in declaration order.
            if(pkgName != null) {
                for (SpecialDismissForApps apps : values()) {
                    if (apps.appPackage.contains(pkgName)) {
                        return apps;
                    }
                }
            }
            return NOT_FOUND;
        }
    }
}
