/*
 * Turns org.json objects and arrays into the app's model objects: detailed and basic app records,
 * category lists and app summaries. Every string is read through optText, so a missing key or a
 * value whose text is "null" becomes an empty string. parseBasicApp fills the shared fields,
 * parseDetailedApp adds detail fields on top of it, and the list methods loop over arrays and skip
 * entries that are not JSON objects. Dates in RFC 3339 text are turned into epoch milliseconds
 * with the platform Time class.
 */
package com.welvelia.android.appliscope.network;

import android.text.format.Time;

import com.welvelia.android.appliscope.model.AppDetails;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.ExtendedInfoImpl;
import com.welvelia.android.appliscope.model.VersionInfo;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for parsing JSON data responses into model instances
 */
class JsonParser
{
    /**
     * logging identifier
     */
    private static final String logTag = JsonParser.class.getSimpleName();

    /**
     * Extract a trimmed string in a JSON object
     * @param object the JSONObject containing the value
     * @param key a key indexing the value
     * @return the value or an empty string if non existant or null
     */
    private static String optText(JSONObject object, String key) {
        // optString gives "" for a missing key and the text "null" for a JSON null, so both that
        // case and a literal "null" string end up as "".
        String value = object.optString(key).trim();
        if(value.equals("null")) value = "";
        return value;
    }

    // -------- AppInfo METHODS -------- //

    /**
     * Parse data relative to an instance <code>AppDetails</code> from a JSON object.
     * This method parse both basic and complete detail data.
     */
    public static AppInfo parseDetailedApp(JSONObject appObject) {

        // Basic parsing
        AppDetails appInfo = (AppDetails) parseBasicApp(appObject);

        // Complete detail
        appInfo.setDeveloper(optText(appObject, "author"));
        // The cast holds because parseBasicApp always builds an AppDetails; a null appObject makes
        // it throw IllegalArgumentException.
        appInfo.setCategory(optText(appObject, "statsrooturl"));
        appInfo.setPackageName(optText(appObject, "url"));
        appInfo.setItemSource(optText(appObject, "description"));

        // Retrieve videos
        JSONArray videos = appObject.optJSONArray("videos");
        // A video counts only when both thumb and url are non-empty, so thumbs and urls stay the
        // same length, index k in one matching index k in the other.
        if(videos!=null) {
            LinkedList<String> thumbs = new LinkedList<String>();
            LinkedList<String> urls = new LinkedList<String>();

            for(int k=0; k<videos.length();k++) {
                JSONObject video = videos.optJSONObject(k);
                if(video==null) continue;
                String videoThumbnail = optText(video, "thumb");
                String videoLink = optText(video, "url");
                if(!videoThumbnail.equals("")&&!videoLink.equals("")) {
                    thumbs.add(videoThumbnail);
                    urls.add(videoLink);
                }
            }
            // With no complete video the setters are not called at all, so those fields keep
            // whatever they held before rather than an empty array.
            if(thumbs.size()>0) {
                appInfo.setCategories(thumbs.toArray(new String[thumbs.size()]));
                appInfo.setTags(urls.toArray(new String[urls.size()]));
            }
        }

        // Retrieve images
        JSONArray images = appObject.optJSONArray("images");
        // Same pairing rule as videos: lows and highs grow together, and are stored only when at
        // least one image has both resolutions.
        if(images!=null) {
            LinkedList<String> highs = new LinkedList<String>();
            LinkedList<String> lows = new LinkedList<String>();

            for(int k=0; k<images.length();k++) {
                JSONObject image = images.optJSONObject(k);
                if(image==null) continue;
                String imageLowUrl = optText(image, "lowres").trim();
                String imageHighUrl = optText(image, "highres").trim();
                if(!imageLowUrl.equals("")&&!imageHighUrl.equals("")) {
                    lows.add(imageLowUrl);
                    highs.add(imageHighUrl);
                }
            }
            if(lows.size()>0) {
                appInfo.setReviews(lows.toArray(new String[lows.size()]));
                appInfo.setLanguages(highs.toArray(new String[highs.size()]));
            }
        }
        return appInfo;
    }

    public static AppInfo[] parseAppDetailsList(JSONArray array) {
        // Parses every entry; entries that are not objects are skipped, so the result can be
        // shorter than the array.
        return parseBasicApps(array, array.length());
    }

    public static AppInfo[] parseAppDetailsList(JSONArray array, int limit) {
        // Clamps limit to the array length, so parseBasicApps's length check never fails from
        // here: limit 10 on 4 entries parses 4; a zero or negative limit yields an empty array.
        if(limit>array.length()) limit = array.length();
        return parseBasicApps(array, limit);
    }

    /**
     * Parse data relative to an instance <code>ExtendedInfo</code> from a JSON array of objects.
     */
    public static ExtendedInfo[] parseCategories(JSONArray jsonArray, boolean listType) {
        // A null array is rejected up front; a missing name or icon only gives empty strings.
        if(jsonArray==null) throw new IllegalArgumentException("The JSON array must not be null");
        LinkedList<ExtendedInfo> categories = new LinkedList<ExtendedInfo>();
        for(int i=0; i < jsonArray.length(); i++) {
            JSONObject category = jsonArray.optJSONObject(i);
            if(category!=null) {
                ExtendedInfoImpl catInfo = new ExtendedInfoImpl();
                catInfo.setItemId(optText(category, "categoryid"));
                catInfo.setItemName(optText(category, "name"));
                catInfo.setItemVersion(optText(category, "icon"));
                catInfo.setRank(category.optInt("nbapps"));
                catInfo.setPinned(listType);
                // The count is the index in the source array, skipped entries included: if entry 1
                // is not an object, the next category gets 2.
                catInfo.setCount(i);
                // Banner and editorial text are read only for the list form, which is also what
                // pinned is set to.
                if(listType) {
                    catInfo.setLabel(optText(category, "banniere"));
                    catInfo.setItemSource(optText(category, "editorial"));
                }
                categories.add(catInfo);
            }
        }
        return categories.toArray(new ExtendedInfo[categories.size()]);
    }

    /**
     * Feed a new instance of <code>AppInfo</code> with main data components extracted
     * from a JSON application object.
     */
    private static AppInfo parseBasicApp(JSONObject appObject) {
        // Every field is read with optText, optJSONArray or optBoolean, so a sparse object still
        // yields an AppDetails with empty strings.
        if(appObject==null) throw new IllegalArgumentException("The JSON array must not be null");
        AppDetails appInfo = new AppDetails();

        appInfo.setItemId(optText(appObject, "appid"));
        appInfo.setItemName(optText(appObject, "name"));
        appInfo.setItemVersion(optText(appObject, "icon"));

        // Parse the RFC 3339 date into milliseconds (0 if empty)
        if(appObject.has("date")) {
            // The date is set only when the key exists: an empty value gives 0, anything else is
            // parsed as RFC 3339 and converted with toMillis(false).
            String dateValue = optText(appObject, "date");
            if(dateValue.equals("")) {
                appInfo.setDate(0l);
            }
            else {
                Time appDate = new Time();
                appDate.parse3339(dateValue);
                appInfo.setDate(appDate.toMillis(false));
            }
        }

        JSONArray categoriesJson = appObject.optJSONArray("categories");
        // A category is kept only when both its id and name are non-empty, keeping ids and names
        // aligned by index.
        if(categoriesJson!=null) {
            LinkedList<String> ids = new LinkedList<String>();
            LinkedList<String> names = new LinkedList<String>();

            for(int k=0; k<categoriesJson.length();k++) {
                JSONObject appCategory = categoriesJson.optJSONObject(k);
                if(appCategory!=null) {
                    String id = optText(appCategory, "categoryid");
                    String title = optText(appCategory, "name");
                    if(!id.equals("")&&!title.equals("")) {
                        ids.add(id);
                        names.add(title);
                    }
                }
            }
            // A single category is stored as is; with none, permissions and screenshots are left
            // unset.
            if(ids.size()==1) {
                appInfo.setPermissions(ids.toArray(new String[ids.size()]));
                appInfo.setScreenshots(names.toArray(new String[names.size()]));
            }
            else if(ids.size()>1) { // Ascending order

                // Insertion sort by id in ascending String order, moving names in step: ids b, a,
                // c (names B, A, C) give via a, b, c and ban A, B, C.
                ArrayList<String> via = new ArrayList<String>();
                ArrayList<String> ban = new ArrayList<String>();

                via.add(ids.remove(0));
                ban.add(names.remove(0));

                for(int k=0; k < ids.size(); k++) {
                    String search = ids.get(k);
                    int len = 0;
                    // The scan stops at the first id not smaller than search, so a duplicate id is
                    // placed before the equal one already in via.
                    while(len < via.size() && search.compareTo(via.get(len)) > 0) {
                        len++;
                    }
                    via.add(len, search);
                    ban.add(len, names.get(k));
                }
                appInfo.setPermissions(via.toArray(new String[via.size()]));
                appInfo.setScreenshots(ban.toArray(new String[ban.size()]));
            }
        }

        // A missing or non-boolean "free" value gives false.
        appInfo.setFeatured(appObject.optBoolean("free"));
        appInfo.setIconUrl(optText(appObject, "description_courte"));
        appInfo.setUrl(optText(appObject, "downloadurl"));
        appInfo.setPrice(optText(appObject, "note"));
        appInfo.setReleaseNote(optText(appObject, "note_nombre"));
        appInfo.setTitle(optText(appObject, "editor"));
        return appInfo;
    }

    /**
     * Feed a list of new instances of <code>AppInfo</code> with main data components extracted
     * from a JSON array of app objects.
     */
    private static AppInfo[] parseBasicApps(JSONArray jsonArray, int limit) {

        // Rejects a null array and a limit above the array length; parseAppDetailsList clamps
        // limit before calling.
        if(jsonArray==null) {
            throw new IllegalArgumentException("The JSON array must not be null");

        } else if(limit>jsonArray.length()) {
            throw new IllegalArgumentException("Trying to parse more apps than what is in the JSON");
        }
        LinkedList<AppInfo> apps = new LinkedList<AppInfo>();

        // Reads only the first limit entries and skips non-objects, so the result can hold fewer
        // than limit apps.
        for(int i=0; i<limit; i++) {
            JSONObject jsonApp = jsonArray.optJSONObject(i);
            if(jsonApp!=null) {
                apps.add(parseBasicApp(jsonApp));
            }
        }
        return apps.toArray(new AppInfo[apps.size()]);
    }

    /**
     * Parse data relative to an instance <code>VersionInfo</code> from a JSON array of objects.
     */
    public static VersionInfo[] parseAppSummaries(JSONArray jsonArray) {
        // Same skipping rules as the other list parsers, but only id, name and date are read.
        if(jsonArray==null) throw new IllegalArgumentException("The JSON array must not be null");
        LinkedList<VersionInfo> apps = new LinkedList<VersionInfo>();
        for(int i=0; i < jsonArray.length(); i++) {
            JSONObject jsonApp = jsonArray.optJSONObject(i);
            if(jsonApp!=null) {
                VersionInfo appInfo = new VersionInfo();

                appInfo.setItemId(optText(jsonApp, "appid"));
                appInfo.setItemName(optText(jsonApp, "name"));

                // Parse the RFC 3339 date into milliseconds (0 if empty)
                if(jsonApp.has("date")) {
                    // The date goes into the version code: 0 when the value is empty, RFC 3339
                    // milliseconds otherwise, and unset when the key is absent.
                    String dateValue = optText(jsonApp, "date");
                    if(dateValue.equals("")) {
                        appInfo.setVersionCode(0l);
                    }
                    else {
                        Time appDate = new Time();
                        appDate.parse3339(dateValue);
                        appInfo.setVersionCode(appDate.toMillis(false));
                    }
                }
                apps.add(appInfo);
            }
        }
        return apps.toArray(new VersionInfo[apps.size()]);
    }

}
