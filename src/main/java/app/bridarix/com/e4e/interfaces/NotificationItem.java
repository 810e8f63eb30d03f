package app.bridarix.com.e4e.interfaces;

/**
 * One entry of the notifications list: a Notifications or a Permission. Gson reads the mixed
 * list into this type (through ReceiverTypeAdapterFactory).
 */
public interface NotificationItem {
}
