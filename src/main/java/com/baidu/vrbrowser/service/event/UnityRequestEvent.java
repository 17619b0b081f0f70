/*
 * Turns the Unity process's requests into Bundles and back, so they can cross between processes.
 * Only classes nested directly in the given outer class pass; UnityResponseEvent reuses toBundle
 * and fromBundle with its own class, so requests and responses are never mistaken for each other.
 * Fields are matched by name through reflection. A field of any type other than int, long, boolean
 * or String is not carried.
 */
package com.baidu.vrbrowser.service.event;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Requests from the Unity process to the main process. Each request travels as a Bundle: its class
 * name under KEY_EVENT, its public int, long, boolean and String fields under their own names,
 * and BaseEvent's timestamp.
 */
public class UnityRequestEvent {
    /**
     * Key of the event's class name, which fromBundle loads to rebuild the event. A public String
     * field named event would overwrite this entry.
     */
    static final String KEY_EVENT = "event";

    /**
     * The Bundle for one of this class's requests, or null for any other event.
     */
    public static Bundle obtainBundle(BaseEvent event) {
        return toBundle(event, UnityRequestEvent.class);
    }

    /**
     * The request a Bundle from obtainBundle describes, or null when it names none.
     */
    public static BaseEvent obtainEvent(Bundle bundle) {
        return fromBundle(bundle, UnityRequestEvent.class);
    }

    static Bundle toBundle(BaseEvent event, Class<?> outer) {
        // A BaseEvent declared anywhere other than directly inside outer gives null.
        if (event == null || event.getClass().getEnclosingClass() != outer) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EVENT, event.getClass().getName());
        // write runs before the fields are copied, so a field sharing a key that write stored
        // replaces that entry.
        event.write(bundle);
        try {
            // getFields also lists inherited public fields, which is how UnityResponseEvent's
            // answers carry Response's json and error. Example: a KeywordRequest with requestId 7,
            // keyWord "vr" and testMode false gives its class name under event, plus requestId 7,
            // keyWord "vr" and testMode false.
            for (Field field : event.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class) {
                    bundle.putInt(field.getName(), field.getInt(event));
                } else if (type == long.class) {
                    bundle.putLong(field.getName(), field.getLong(event));
                } else if (type == boolean.class) {
                    bundle.putBoolean(field.getName(), field.getBoolean(event));
                } else if (type == String.class) {
                    bundle.putString(field.getName(), (String) field.get(event));
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure gives null for the whole request rather than a partial Bundle.
            return null;
        }
        return bundle;
    }

    static BaseEvent fromBundle(Bundle bundle, Class<?> outer) {
        if (bundle == null || bundle.getString(KEY_EVENT) == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(bundle.getString(KEY_EVENT));
            // Repeats toBundle's enclosing-class check, so a response Bundle passed to this
            // class's obtainEvent gives null, and no class outside BaseEvent is instantiated.
            if (clazz.getEnclosingClass() != outer || !BaseEvent.class.isAssignableFrom(clazz)) {
                return null;
            }
            BaseEvent event = (BaseEvent) clazz.newInstance();
            // read runs first, so the field values copied below override anything it sets.
            event.read(bundle);
            for (Field field : clazz.getFields()) {
                // A field whose key is missing keeps the new instance's default: 0, false or null.
                if (Modifier.isStatic(field.getModifiers()) || !bundle.containsKey(field.getName())) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(event, bundle.getInt(field.getName()));
                } else if (type == long.class) {
                    field.setLong(event, bundle.getLong(field.getName()));
                } else if (type == boolean.class) {
                    field.setBoolean(event, bundle.getBoolean(field.getName()));
                } else if (type == String.class) {
                    field.set(event, bundle.getString(field.getName()));
                }
            }
            return event;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // An unknown class name or a failed instantiation gives null, the same as an invalid
            // Bundle.
            return null;
        }
    }

    public static class VideoPlayDetailRequest extends BaseEvent {
        public int id;
    }

    public static class KeywordRequest extends BaseEvent {
        public int requestId;
        public String keyWord;
        public boolean testMode;
    }

    public static class NewVideoListRequest extends BaseEvent {
        public String tagName;
        public String subTagName;
        public int start;
        public int limit;
    }

    public static class MoreVideoListRequest extends BaseEvent {
        public String tagName;
        public String subTagName;
        public int start;
        public int limit;
    }

    public static class VideoListSizeRequest extends BaseEvent {
        public String tagName;
        public String subTagName;
    }

    public static class HotWordRequest extends BaseEvent {
    }

    public static class WebListRequest extends BaseEvent {
    }

    public static class UserConfigRequest extends BaseEvent {
    }

    public static class DataReportRequest extends BaseEvent {
    }

    public static class CheckUpdateRequest extends BaseEvent {
    }

    public static class InstallAppRequest extends BaseEvent {
    }

    public static class DownloadUpdateFileRequest extends BaseEvent {
    }

    public static class BookmarkListRequest extends BaseEvent {
        public int start;
        public int end;
    }

    public static class BookmarkAllListRequest extends BaseEvent {
    }

    public static class BookmarkGetCount extends BaseEvent {
    }

    public static class IsExistBookmarkNodeRequest extends BaseEvent {
        public String uri;
    }

    public static class AddBookmarkNodeRequest extends BaseEvent {
        public String bookmarkNodeJson;
    }

    public static class UpdataBookmarkNodeRequest extends BaseEvent {
        public String bookmarkNodeJson;
    }

    public static class DeleteBookmarkNodeRequest extends BaseEvent {
        public int id;
    }
}
