// Stand-in for EMF Validation (org.eclipse.emf.validation), not served at the version this code needs.
package org.eclipse.emf.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;

/**
 * One instance per EMF notification event type, and NULL for any other code.
 */
public enum EMFEventType {
    ADD(Notification.ADD), ADD_MANY(Notification.ADD_MANY), MOVE(Notification.MOVE), REMOVE(Notification.REMOVE),
    REMOVE_MANY(Notification.REMOVE_MANY), REMOVING_ADAPTER(Notification.REMOVING_ADAPTER),
    RESOLVE(Notification.RESOLVE), SET(Notification.SET), UNSET(Notification.UNSET), NULL(-1);

    private final int notificationType;

    EMFEventType(int notificationType) {
        this.notificationType = notificationType;
    }

    public static EMFEventType getInstance(int notificationType) {
        for (EMFEventType next : getAllInstances()) {
            if (next.notificationType == notificationType) {
                return next;
            }
        }
        return NULL;
    }

    public static List<EMFEventType> getAllInstances() {
        List<EMFEventType> result = new ArrayList<>(List.of(values()));
        result.remove(NULL);
        return result;
    }

    public boolean isNull() {
        return this == NULL;
    }

    public int toNotificationType() {
        return notificationType;
    }

    public boolean isFeatureSpecific() {
        return this != REMOVING_ADAPTER && this != NULL;
    }
}
