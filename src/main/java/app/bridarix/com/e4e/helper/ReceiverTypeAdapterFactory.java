/*
 * Lets Gson read a list of NotificationItem entries whose concrete class is chosen per JSON
 * object, and write them back through that class's adapter. create gives Gson an adapter only for
 * the interface itself. That adapter buffers each entry into a tree, checks for a key, and
 * re-reads the tree with the Permission or Notifications adapter.
 */
package app.bridarix.com.e4e.helper;

import app.bridarix.com.e4e.interfaces.NotificationItem;
import app.bridarix.com.e4e.models.notification.Notifications;
import app.bridarix.com.e4e.models.permission.Permission;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a NotificationItem as a Permission when its JSON object has "permissionNoteReceiver",
 * else as Notifications. Writing uses the adapter of the item's own class.
 */
public class ReceiverTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // The check is an exact match, so the getAdapter calls below for Permission and
        // Notifications reach Gson's own adapters instead of coming back into this factory.
        // Returning null tells Gson to try its next factory.
        if (type.getRawType() != NotificationItem.class) {
            return null;
        }
        final TypeAdapter<JsonElement> jsonAdapter = gson.getAdapter(JsonElement.class);
        final TypeAdapter<Permission> permissionAdapter = gson.getAdapter(Permission.class);
        final TypeAdapter<Notifications> notificationsAdapter = gson.getAdapter(Notifications.class);
        return (TypeAdapter<T>) new TypeAdapter<NotificationItem>() {
            @Override
            public void write(JsonWriter out, NotificationItem value) throws IOException {
                if (value instanceof Permission) {
                    permissionAdapter.write(out, (Permission) value);
                } else {
                    notificationsAdapter.write(out, (Notifications) value);
                }
            }

            @Override
            public NotificationItem read(JsonReader in) throws IOException {
                // The whole entry is read into a tree first because the key may come after other
                // fields, so the class cannot be chosen until the object is complete. A JSON null
                // or non-object entry makes getAsJsonObject throw IllegalStateException.
                JsonElement json = jsonAdapter.read(in);
                // Only the key's presence counts: {"permissionNoteReceiver": null} still reads as
                // a Permission.
                if (json.getAsJsonObject().has("permissionNoteReceiver")) {
                    return permissionAdapter.fromJsonTree(json);
                }
                return notificationsAdapter.fromJsonTree(json);
            }
        };
    }
}
