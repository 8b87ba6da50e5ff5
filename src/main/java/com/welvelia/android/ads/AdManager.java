/*
 * Fetches ads for named spots from a remote service and keeps the latest Ad per spot in memory and
 * in app-private files. fetchAd and getAd each cancel any pending load for the spot and schedule
 * an AdTask on the TaskScheduler. The task posts a request built by buildRequest, turns a
 * successful reply into an Ad, downloads or reuses its images, and stores it in cachedAds. Refresh
 * tasks, which getAd schedules, also write the ad's JSON and images to files that loadCachedAd and
 * loadBitmap read back when memory holds no unexpired ad. The static sharedTime both stamps
 * requests and is reused by parseExpiry.
 */
package com.welvelia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.welvelia.android.ads.core.callback.AdCallback;
import com.welvelia.android.ads.core.repository.Ad;
import com.welvelia.android.net.task.ConnectionTask;
import com.welvelia.android.crypto.KeyLookup;
import com.welvelia.android.tools.net.ConnectivityHelper;
import com.welvelia.android.core.task.handle.TaskHandle;
import com.welvelia.android.k.task.TaskScheduler;
import com.welvelia.android.compat.CompatFlags;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.http.AdException;
import com.welvelia.android.http.HttpClient;
import com.welvelia.android.http.NetworkPolicy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one ad per spot in memory and persists fetched ads as app-private files named "pub" plus
 * the spot, under which getAd reads them back.
 */
public final class AdManager
{
    /**
     * Endpoint passed to client.postJson for every ad request.
     */
    public static String serviceName = KeyLookup.lookup("RP3U");
    /**
     * Sent as the "pid" field of each request.
     */
    private static final String platformId = KeyLookup.lookup("RPP");
    /**
     * Starts false, and isEnabled only reads it.
     */
    private static boolean enabled = false;

    public static boolean isEnabled()
    {
        return enabled;
    }

    private final Context context;
    private final HttpClient client;
    private final TaskScheduler scheduler;

    /**
     * At most one load per spot; scheduling a new one cancels the previous entry for that spot.
     */
    private Map<String, ConnectionTask> pendingLoads;
    /**
     * Latest fetched or disk-loaded Ad per spot; AdTask also reads it to reuse identifiers and
     * bitmaps from the previous ad.
     */
    private Map<String, Ad> cachedAds;

    /**
     * A single policy object shared by every postJson call from this manager.
     */
    private final NetworkPolicy session = new NetworkPolicy();

    /**
     * Sent as the "ua" field; setUserAgent replaces it for later requests.
     */
    private String userAgent = "android";
    /**
     * Sent as the "lang" field of each request.
     */
    private String language = "FR-fr";

    public AdManager(Context context, HttpClient client, TaskScheduler sched)
    {
        this.context = context;
        this.client = client;
        scheduler = sched;

        cachedAds = new HashMap<String, Ad>();
        pendingLoads = new HashMap<String, ConnectionTask>();
    }

    public final void setUserAgent(String ua)
    {
        userAgent = ua;
    }

    /**
     * Cancels any pending load for the spot first, so only the latest request for a spot stays
     * active. The task is non-refresh: on success it hands the Ad to the callback as its result
     * and skips writing files.
     */
    public final TaskHandle fetchAd(String spot, int delay, AdCallback callback, Object... args)
    {
        ConnectionTask pendingLoad = pendingLoads.get(spot);

        if (pendingLoad != null)
        {
            pendingLoad.cancel();
        }

        // refresh is false, so the fetched ad is kept in memory only.
        AdTask task = new AdTask(spot, false, callback, args);
        scheduler.execute(task, delay);

        pendingLoads.put(spot, task);
        return task;
    }

    // Returns the ad still valid from memory or disk, and schedules a refresh that persists the new one
    public final Ad getAd(String spot)
    {
        // An ad counts as expired when its expiry in milliseconds is earlier than this moment.
        long stamp = System.currentTimeMillis();

        Ad result = cachedAds.get(spot);

        // A stale memory copy is dropped so the disk copy, which may have been written by a later
        // refresh, gets a chance.
        if (result != null && result.getExpiry() < stamp)
        {
            result = null;
        }

        if (result == null)
        {
            result = loadCachedAd(spot);

            // A disk ad that is missing, unreadable or expired yields null; only a valid one is
            // promoted into memory.
            if (result == null || result.getExpiry() < stamp)
            {
                result = null;
            }
            else
            {
                cachedAds.put(spot, result);
            }
        }

        // A refresh is scheduled on every call, even when a valid ad was found, so the next call
        // sees newer data.
        ConnectionTask pendingLoad = pendingLoads.get(spot);

        if (pendingLoad != null)
        {
            pendingLoad.cancel();
        }

        // The callbacks do nothing; the refresh works only through its side effects on cachedAds
        // and the files.
        AdTask task = new AdTask(spot, true, new AdCallback() {
            @Override
            final public void onSuccess(Object result, Object... context)
            {
            }

            @Override
            final public void onFailure(Object... context)
            {
            }
        });

        // The refresh starts after a delay of 66, and the method returns the current ad without
        // waiting for it.
        scheduler.execute(task, 66);
        pendingLoads.put(spot, task);

        return result;
    }

    /**
     * One scheduled load of one spot. The refresh flag picks between handing the ad to the
     * callback (false) and persisting it to files (true).
     */
    private final class AdTask extends ConnectionTask
    {
        final boolean refresh;
        final String adKey;

        public AdTask(String key, boolean pub, AdCallback cb, Object... args)
        {
            super(cb, args);

            adKey = key;
            refresh = pub;
        }

        /**
         * Returns true with result set to the new Ad on success; returns false for a missing
         * client, a null reply, a nonzero code or any exception thrown outside the file-writing
         * block.
         */
        @Override
        public final boolean execute() throws AppException
        {
            try
            {
                String did = null;
                String tdid = null;
                String adId = null;
                JSONObject content = null;
                Bitmap bmp = null;
                Bitmap altBmp = null;
                Ad fetched = null;

                // The previous ad supplies did and tdid for the request and lets unchanged images
                // be reused instead of downloaded again.
                Ad prevAd = cachedAds.get(adKey);

                if (prevAd != null)
                {
                    did = prevAd.getDid();
                    tdid = prevAd.getTdid();
                }

                final HttpClient client = AdManager.this.client;

                if (client != null)
                {
                    final Context ctx = context;

                    final TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    // Falls back to an empty carrier name when no telephony service is available.
                    final String carrierName = (telMgr != null) ? telMgr.getNetworkOperatorName() : "";

                    // The request time is formatted as "%Y-%m-%d %H:%M:%S", the same layout
                    // parseExpiry rewrites into RFC 3339.
                    sharedTime.set(System.currentTimeMillis());
                    JSONObject data = buildRequest(adKey, platformId, (ConnectivityHelper.isWifiConnected(ctx)) ? "wifi" : "cellNetwork", userAgent, carrierName, did, tdid, "android", "Android " + Build.VERSION.RELEASE, language, sharedTime.format("%Y-%m-%d %H:%M:%S"));

                    data = client.postJson(serviceName, data, session);

                    if (data != null)
                    {
                        // A reply without "code" counts as success, because the default is 0.
                        int code = data.optInt("code", 0);

                        if (code == 0)
                        {
                            // Adds the expiry, parsed to milliseconds, under "expire_tic" before
                            // the Ad is built from the object.
                            data.put("expire_tic", parseExpiry(data.optString("expire", null)));

                            Ad ad = new Ad(data);

                            Ad.Type type = ad.getType();

                            // The cases fall through on purpose. A dynamic simple or interstitial
                            // banner with dynamic content on SDK 7 or later needs no image;
                            // otherwise it is handled like a static banner. A dynamic expandable
                            // banner without that condition falls into the static expandable case.
                            switch (type)
                            {
                                case SIMPLE_BANNER_DYN:
                                case INTERSTITIAL_BANNER_DYN:
                                    if (ad.getDynamicContent() != null && CompatFlags.getSdkVersion() >= 7)
                                    {
                                        break;
                                    }
                                case RETRACTABLE_BANNER:
                                case SIMPLE_BANNER:
                                case INTERSTITIAL_BANNER:
                                {
                                    String url = ad.getImageUrl();

                                    if (!TextUtils.isEmpty(url))
                                    {
                                        // A download happens only when there was no previous ad,
                                        // the URL differs ignoring case, or the previous ad has no
                                        // bitmap; otherwise the old bitmap is reused.
                                        if (prevAd == null || !url.equalsIgnoreCase(prevAd.getImageUrl()) || prevAd.getBitmap() == null)
                                        {
                                            ad.setBitmap(client.getBitmap(url));
                                        }
                                        else
                                        {
                                            ad.setBitmap(prevAd.getBitmap());
                                        }
                                    }

                                    break;
                                }
                                case EXPANDABLE_BANNER_DYN:
                                    if (ad.getDynamicContent() != null && CompatFlags.getSdkVersion() >= 7)
                                    {
                                        String url = ad.getDynamicImageUrl();

                                        if (!TextUtils.isEmpty(url))
                                        {
                                            if (prevAd == null || !url.equalsIgnoreCase(prevAd.getDynamicImageUrl()) || prevAd.getBitmap() == null)
                                            {
                                                ad.setBitmap(client.getBitmap(url));
                                            }
                                            else
                                            {
                                                ad.setBitmap(prevAd.getBitmap());
                                            }
                                        }

                                        break;
                                    }
                                case EXPANDABLE_BANNER:
                                {
                                    String url = ad.getImageUrl();

                                    if (!TextUtils.isEmpty(url))
                                    {
                                        if (prevAd == null || !url.equalsIgnoreCase(prevAd.getImageUrl()) || prevAd.getBitmap() == null)
                                        {
                                            ad.setBitmap(client.getBitmap(url));
                                        }
                                        else
                                        {
                                            ad.setBitmap(prevAd.getBitmap());
                                        }
                                    }

                                    // Expandable banners also carry an alternate image, reused or
                                    // downloaded by the same rule.
                                    url = ad.getAltImageUrl();

                                    if (!TextUtils.isEmpty(url))
                                    {
                                        if (prevAd == null || !url.equalsIgnoreCase(prevAd.getAltImageUrl()) || prevAd.getAltBitmap() == null)
                                        {
                                            ad.setAltBitmap(client.getBitmap(url));
                                        }
                                        else
                                        {
                                            ad.setAltBitmap(prevAd.getAltBitmap());
                                        }
                                    }

                                    break;
                                }

                                default:
                                    break;
                            }

                            // The new ad replaces the memory entry whether or not it gets
                            // persisted.
                            cachedAds.put(adKey, ad);

                            // Non-refresh loads end here and never touch the files.
                            if (!refresh)
                            {
                                result = ad;
                                return true;
                            }

                            adId = adKey;
                            content = ad.getJson();
                            bmp = ad.getBitmap();
                            altBmp = ad.getAltBitmap();
                            fetched = ad;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }

                // Writing files is best effort: any exception here is ignored, and the task still
                // reports success with the fetched ad.
                FileOutputStream fos = null;

                try
                {
                    if (content != null)
                    {
                        String ad = content.toString();
                        byte[] adBytes = ad.getBytes("UTF-8");
                        // Files are named "pub" + spot + ".json", matching the names loadCachedAd
                        // opens.
                        fos = context.openFileOutput("pub" + adId + ".json", Context.MODE_PRIVATE);
                        fos.write(adBytes, 0, adBytes.length);
                        fos.flush();
                        fos.close();

                        if (bmp != null)
                        {
                            String filename = "pub" + adId + ".png";
                            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

                            // If PNG compression reports failure, the file is reopened, which
                            // truncates it, and written as JPEG under the same ".png" name;
                            // BitmapFactory detects the format from the content when reading.
                            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos))
                            {
                                // try to compress to jpeg
                                fos.flush();
                                fos.close();
                                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            }

                            fos.flush();
                            fos.close();
                        }
                        else
                        {
                            // With no image, any earlier image file is deleted so loadCachedAd
                            // cannot attach a stale picture to the new JSON.
                            context.deleteFile("pub" + adId + ".png");
                        }

                        if (altBmp != null)
                        {
                            String filename = "pub" + adId + "_alt.png";
                            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

                            if (!altBmp.compress(Bitmap.CompressFormat.PNG, 100, fos))
                            {
                                fos.flush();
                                fos.close();
                                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                altBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            }

                            fos.flush();
                            fos.close();
                        }
                        else
                        {
                            context.deleteFile("pub" + adId + "_alt.png");
                        }
                    }
                }
                catch (FileNotFoundException ex)
                {
                }
                catch (IOException ex)
                {
                }
                catch (Exception ex)
                {
                }
                finally
                {
                    // Closes the stream when an exception interrupted the writes above.
                    if (fos != null)
                    {
                        try
                        {
                            fos.flush();
                            fos.close();
                        }
                        catch (IOException ex)
                        { }
                    }
                }

                result = fetched;
                return true;
            }
            catch (JSONException ex)
            {
            }
            catch (AdException ex)
            {
            }
            catch (Exception ex)
            {
            }
            catch (OutOfMemoryError ex)
            {
            }

            return false;
        }
    }

    /**
     * Returns null when the JSON file is missing, empty, unreadable or not valid JSON; image files
     * are optional and attached only when they decode.
     */
    private Ad loadCachedAd(String adKey)
    {
        Ad res = null;
        FileInputStream fis = null;

        try
        {
            fis = context.openFileInput("pub" + adKey + ".json");
            // The whole file is read in one call, with its size taken from the file channel.
            int len = (int) fis.getChannel().size();

            if (len > 0)
            {
                byte[] buf = new byte[len + 1];
                fis.read(buf, 0, len);
                String data = new String(buf, "UTF-8");

                res = new Ad(new JSONObject(data));
            }
        }
        catch (FileNotFoundException ex)
        {
        }
        catch (IOException ex)
        {
        }
        catch (JSONException ex)
        {
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ex)
                { }
            }
        }

        if (res != null)
        {
            try
            {
                Bitmap bmp = loadBitmap("pub" + adKey + ".png");

                if (bmp != null)
                {
                    res.setBitmap(bmp);
                }

                bmp = loadBitmap("pub" + adKey + "_alt.png");

                if (bmp != null)
                {
                    res.setAltBitmap(bmp);
                }
            }
            catch (Exception ex)
            {

            }
        }

        return res;
    }

    /**
     * Returns null for a missing or empty file, an I/O error, or a decode that runs out of memory.
     */
    private Bitmap loadBitmap(String filename)
    {
        Bitmap res = null;
        FileInputStream fis = null;

        try
        {
            fis = context.openFileInput(filename);
            int len = (int) fis.getChannel().size();

            if (len > 0)
            {
                try
                {
                    res = BitmapFactory.decodeStream(fis, null, null);
                }
                catch (OutOfMemoryError ex)
                {
                    // could not allocate the array in which pixels can be decoded
                }
                finally
                {
                    // Setting fis to null after closing keeps the outer finally from closing the
                    // stream a second time.
                    fis.close();
                    fis = null;
                }
            }
        }
        catch (FileNotFoundException ex)
        {
        }
        catch (IOException ex)
        {
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ex)
                { }
            }
        }

        return res;
    }

    /**
     * Every argument that is null is sent as an empty string, so the request always carries all
     * eleven keys.
     */
    private static JSONObject buildRequest(String adId, String platformId, String connType, String userAgent, String carrierId, String udid, String tuid, String os, String osVersion, String language, String timestamp)
    {
        JSONObject res = new JSONObject();

        try
        {
            res.put("alid", adId != null ? adId : "");
            res.put("pid", platformId != null ? platformId : "");
            res.put("network", connType != null ? connType : "");
            res.put("ua", userAgent != null ? userAgent : "");
            res.put("carrier", carrierId != null ? carrierId : "");
            res.put("did", udid != null ? udid : "");
            res.put("tdid", tuid != null ? tuid : "");
            res.put("os", os != null ? os : "");
            res.put("osversion", osVersion != null ? osVersion : "");
            res.put("lang", language != null ? language : "");
            res.put("time", timestamp != null ? timestamp : "");
        }
        catch (JSONException ex)
        { }

        return res;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss": replacing the separator at index 10 with 'T' and appending
     * 'Z' turns it into an RFC 3339 UTC time that Time.parse3339 accepts. A null or unparsable
     * value falls back to now plus 24 * 3600 * 1000 = 86,400,000 ms.
     */
    static long parseExpiry(String expire)
    {
        Time expireTime = null;

        if (expire != null)
        {
            try
            {
                StringBuilder rfc3339 = new StringBuilder(expire);
                rfc3339.setCharAt(10, 'T');
                rfc3339.append('Z');
                // Reuses the shared Time object, which also holds the timestamp AdTask formats
                // before each request.
                expireTime = sharedTime;
                expireTime.parse3339(rfc3339.toString());
                return expireTime.toMillis(false);
            }
            catch (TimeFormatException ex)
            {
            }
        }

        // default expiry: one day from now
        return System.currentTimeMillis() + 24 * 3600 * 1000;
    }

    /**
     * A single static Time shared by every AdManager instance and every task.
     */
    final static Time sharedTime = new Time();

}
