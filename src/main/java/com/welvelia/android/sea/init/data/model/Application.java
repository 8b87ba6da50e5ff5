package com.welvelia.android.sea.init.data.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * An application of the operator's list, kept in the preferences as JSON; its icon is read back
 * from the file at iconPath. Sorted by title.
 */
public final class Application implements Comparable<Application> {

    private final String title;
    private final String packageName;
    private final String version;
    private final String description;
    private Drawable icon;
    private final String iconPath;
    private final String id;
    private final String type;
    private final String flags;
    private final String url;
    private final String action;
    private final String iconUrl;

    public Application(String title, String packageName, String version, String description, Drawable icon,
            String iconPath, String id, String type, String flags, String url, String action, String iconUrl) {
        this.title = title;
        this.packageName = packageName;
        this.version = version;
        this.description = description;
        this.icon = icon;
        this.iconPath = iconPath;
        this.id = id;
        this.type = type;
        this.flags = flags;
        this.url = url;
        this.action = action;
        this.iconUrl = iconUrl;
    }

    public static Application fromJson(Context context, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        String iconPath = o.optString("iconPath", null);
        Drawable icon = null;
        if (iconPath != null && new File(iconPath).exists()) {
            icon = new BitmapDrawable(context.getResources(), iconPath);
        }
        return new Application(o.optString("title", null), o.getString("packageName"), o.optString("version", null),
                o.optString("description", null), icon, iconPath, o.optString("id", null), o.optString("type", null),
                o.optString("flags", null), o.optString("url", null), o.optString("action", null),
                o.optString("iconUrl", null));
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("title", title);
            o.put("packageName", packageName);
            o.put("version", version);
            o.put("description", description);
            o.put("iconPath", iconPath);
            o.put("id", id);
            o.put("type", type);
            o.put("flags", flags);
            o.put("url", url);
            o.put("action", action);
            o.put("iconUrl", iconUrl);
        } catch (JSONException e) {
            // only thrown for non-finite numbers
        }
        return o.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public int compareTo(Application other) {
        String a = title == null ? "" : title;
        String b = other.title == null ? "" : other.title;
        return a.compareToIgnoreCase(b);
    }
}
