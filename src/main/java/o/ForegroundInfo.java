/*
 * Immutable value that bundles a notification id, a Notification and a foreground service type.
 * equals, hashCode and toString each cover all three fields, and they delegate to the
 * Notification's own methods for that field.
 */
package o;

import android.app.Notification;

public final class ForegroundInfo {
    private final int mForegroundServiceType;

    private final Notification mNotification;

    private final int mNotificationId;

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.mNotificationId = notificationId;
        this.mNotification = notification;
        this.mForegroundServiceType = foregroundServiceType;
    }

    public int getNotificationId() {
        return this.mNotificationId;
    }

    public int getForegroundServiceType() {
        return this.mForegroundServiceType;
    }

    public Notification getNotification() {
        return this.mNotification;
    }

    @Override
    public boolean equals(java.lang.Object object) {
        if (this == object) {
            return true;
        }
        if (object != null) {
            if (this.getClass() != object.getClass()) return false;
            ForegroundInfo other = (ForegroundInfo) object;
            if (this.mNotificationId != other.mNotificationId) return false;
            if (this.mForegroundServiceType != other.mForegroundServiceType) {
                return false;
            }
            // The notification is compared last, after the cheap int checks. mNotification must be
            // non-null here and in hashCode, because both call its methods directly.
            return this.mNotification.equals(other.mNotification);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31. For example, id 2 and type 1 give (2*31+1)*31 =
        // 1953, and the notification's hash is then added.
        return ((this.mNotificationId * 31 + this.mForegroundServiceType) * 31) + this.mNotification.hashCode();
    }

    @Override
    public String toString() {
        // Gives text such as ForegroundInfo{mNotificationId=2, mForegroundServiceType=1,
        // mNotification=...}, using the notification's own toString.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ForegroundInfo{");
        stringBuilder.append("mNotificationId=");
        stringBuilder.append(this.mNotificationId);
        stringBuilder.append(", mForegroundServiceType=");
        stringBuilder.append(this.mForegroundServiceType);
        stringBuilder.append(", mNotification=");
        stringBuilder.append(this.mNotification);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
