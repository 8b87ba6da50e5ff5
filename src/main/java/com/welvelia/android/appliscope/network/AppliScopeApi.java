package com.welvelia.android.appliscope.network;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.VersionInfo;
import com.welvelia.android.http.AdException;
import com.welvelia.android.http.HttpConnector;
import com.welvelia.android.nav.tracking.Analytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application Webservice API
 */
public class AppliScopeApi {
    private static final String TAG = AppliScopeApi.class.getSimpleName();
    private JsonWebService webService;
    private SFRAppliScopeApplication application;

    /**
     * Instantiate a new Application WS API
     *
     * @param application application
     */
    public AppliScopeApi(SFRAppliScopeApplication application) {
        this.webService = new JsonWebService(application.getPushClient());
        this.application = application;
    }

    /**
     * @param page  page index
     * @param count number of results
     * @param date  date in millis
     * @return the page with application details
     * @throws WebServiceException thrown when invoking web service fails
     */
    private AppPage fetchNewAppsPage(int page, int count, long date) throws WebServiceException {
        AppPage result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("/new");
        sb.append("?appdesc=");
        sb.append("id,name,icon,date,categories,free,note,description_courte,downloadurl,note,note_nombre,editor");
        sb.append("&from=").append(date / 1000);
        sb.append("&categories=").append("all");
        sb.append("&index=").append(page);
        sb.append("&nbresults=").append(count + 1);

        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            if (json == null) {
                throw new WebServiceException(R.string.error_generic_connexion);
            }
            checkResult(json);

            int total = json.getInt("count");

            result = new AppPage(JsonParser.parseAppDetailsList(json.getJSONArray("appdesclist"), count),
                    total > count, json.getLong("timestamp") * 1000);

            Analytics.logEventDetail(this.application, "ws_trending", "success", null);
        } catch (Exception e) {
            handleError(e, "ws_trending", null);
        }
        return result;
    }

    /**
     * Handle returned exception
     *
     * @param error thrown error
     * @param ctx   context identifier
     * @param tag   event tag, type of detail (null if not used)
     * @throws WebServiceException the generate exception ready to be thrown
     */
    private void handleError(Exception error, String ctx, String tag) throws WebServiceException {
        String log;
        int errorCode = R.string.error_generic_connexion;
        Integer status = null;
        if (error instanceof WebServiceException) {
            // Flag exception for reporting and pass it up
            WebServiceException e = (WebServiceException) error;
            Analytics.logEventDetail(this.application, ctx, "failure", "[" + e.getHttpStatus() + "] " + e.getMessage());
            throw e;
        } else if (error instanceof SocketException || error instanceof AdException) {
            log = "Network error in HTTP request: " + error.getMessage();
        } else if (error instanceof IOException) {
            log = "I/O error while reading HTTP response: " + error.getMessage();
        } else if (error instanceof ErrorCodeException) {
            status = ((ErrorCodeException) error).getCode();
            log = "Server response not OK: " + error.getMessage();
        } else if (error instanceof JSONException) {
            errorCode = R.string.error_generic_invalid_resp_parsing;
            log = "Invalid JSON response: " + error.getMessage();
        } else {
            errorCode = R.string.error_unknown_msg;
            log = "Unknown error: " + error.getMessage() + "(" + error.getClass().getSimpleName() + ")";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(status).append("]");
        if (tag != null) {
            sb.append(" ").append(tag);
        }
        Analytics.logEventDetail(this.application, ctx, "failure", sb.toString());
        throw new WebServiceException(errorCode, error, status, log);
    }

    /**
     * Check result code and throw so called errors
     *
     * @param json JSON response
     * @throws WebServiceException thrown when result code in response is not OK
     * @throws JSONException       thrown when JSON format not supported or invalid JSON
     */
    private static void checkResult(JSONObject json) throws WebServiceException, JSONException {
        int code = json.getInt("result");
        String msg = json.getString("descr");
        if (code == 2000 || code == 2060) {
            return;
        }
        int run = -1;
        if (code == 4000) {
            run = R.string.webservice_4000_error_text;
        } else if (code == 4040) {
            run = R.string.webservice_4040_error_text;
        } else if (code == 4050) {
            run = R.string.webservice_4050_error_text;
        } else if (code == 4100) {
            run = R.string.webservice_4100_error_text;
        } else if (code == 5000) {
            run = R.string.webservice_5000_error_text;
        } else if (code == 5030) {
            run = R.string.webservice_5030_error_text;
        }

        throw new WebServiceException(run, code, msg);
    }

    /**
     * Fetch application details
     *
     * @param appId application id
     * @return the application details
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppInfo fetchApplication(String appId) throws WebServiceException {
        AppInfo result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("/application_id/").append(appId);
        sb.append("?appdesc=all");

        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            if (json == null) {
                throw new WebServiceException(R.string.error_generic_connexion);
            }
            checkResult(json);

            result = JsonParser.parseDetailedApp(json.getJSONObject("appdesc"));


            long downloadCount = System.currentTimeMillis();
            result.setDownloadCount(downloadCount);
            Analytics.logEventDetail(this.application, "ws_full_application", "success", appId);
        } catch (Exception e) {
            handleError(e, "ws_full_application", "appId=" + appId);
        }
        return result;
    }

    /**
     * Fetch new applications (immediately)
     *
     * @param page        page index
     * @param numberItems number of results
     * @return the page with application list
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppPage fetchNewApps(int page, int numberItems) throws WebServiceException {
        return fetchNewAppsPage(page, numberItems, 0L);
    }

    /**
     * Fetch new applications since date
     *
     * @param date the date in millis from which the query is done
     * @return the page with newly available applications
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppPage fetchNewAppsSince(long date) throws WebServiceException {
        return fetchNewAppsPage(1, 20, date);
    }

    /**
     * Search applications matching the specified query
     *
     * @param query search label
     * @param page  page index
     * @return the page with applications
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppPage searchApps(String query, int page) throws WebServiceException {
        AppPage result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("/search?label=").append(Uri.encode(query));
        sb.append("&appdesc=id,name,icon,date,categories,free,note,description_courte,downloadurl,note,note_nombre,editor");
        sb.append("&index=").append(page);
        sb.append("&nbresults=").append(21);
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            checkResult(json);

            int total = json.getInt("count");
            result = new AppPage(JsonParser.parseAppDetailsList(json.getJSONArray("appdesclist"), 20), total > 20);
            Analytics.logEventDetail(this.application, "ws_search", "success", query);
        } catch (Exception e) {
            handleError(e, "ws_search", query);
        }
        return result;
    }

    /**
     * Fetch applications in selected categories
     *
     * @param catId  category id
     * @param pageNb page index
     * @param count  number of items per page
     * @param sort   sort order
     * @return the page with applications
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppPage fetchAppsByCategory(String catId, int pageNb, int count, String sort)
            throws WebServiceException {
        AppPage result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("/applications_catid/").append(catId);
        sb.append("?appdesc=id,name,icon,date,categories,free,note,note_nombre,description_courte,downloadurl,editor");
        sb.append("&index=").append(pageNb);
        sb.append("&nbresults=").append(count + 1);
        sb.append("&sort=").append(sort);
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            checkResult(json);

            int total = json.getInt("count");
            result = new AppPage(JsonParser.parseAppDetailsList(json.getJSONArray("appdesclist"), count), total > count);
            Analytics.logEventDetail(this.application, "ws_applications_by_cat", "success", catId);
        } catch (Exception e) {
            handleError(e, "ws_applications_by_cat", "catId=" + catId);
        }
        return result;
    }

    /**
     * Rate the application with the specified vote
     *
     * @param app    application to rate
     * @param rating vote value
     * @return the Web Service status (already voted...)
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final String rateApplication(AppInfo app, int rating) throws WebServiceException {
        String statusMsg = null;
        String userId = ((TelephonyManager) this.application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        StringBuilder sb = new StringBuilder();
        sb.append("/note/").append(app.getItemId());
        sb.append("?deviceid=").append(userId);
        sb.append("&vote=").append(rating);
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            int code = json.getInt("result");

            if (code == 4010) {
                // Vote only once for the same device at the same application!
                statusMsg = this.application.getString(R.string.like_error_already_vote);
            } else if (code == 4001) {
                throw new WebServiceException(R.string.error_during_vote);
            } else {
                checkResult(json);
                Analytics.logEventDetail(this.application, "ws_rate", "success", app.getItemId());
                statusMsg = this.application.getString(R.string.personnal_rate_text);
            }
        } catch (Exception e) {
            handleError(e, "ws_rate", app.getItemId());
        }
        return statusMsg;
    }

    /**
     * Get the API categories list
     *
     * @return the categories list
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final ExtendedInfo[] fetchCategories() throws WebServiceException {
        ExtendedInfo[] result = null;
        String ctx = "ws_categories";
        try {
            JSONObject json = this.webService.fetchJson("/categories");
            if (json == null) {
                throw new WebServiceException(R.string.error_generic_connexion);
            }
            checkResult(json);

            JSONArray catList = json.optJSONArray("categories");
            Analytics.logEventDetail(this.application, ctx, "success", null);

            result = JsonParser.parseCategories(catList, false);
        } catch (Exception e) {
            handleError(e, ctx, null);
        }
        return result;
    }

    /**
     * Get the list of top apps
     *
     * @param page        page index
     * @param numberItems number of results
     * @return the page with top application list
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppPage fetchTopDownloaded(int page, int numberItems) throws WebServiceException {
        AppPage result = null;
        String ctx = "ws_top_downloaded";
        StringBuilder sb = new StringBuilder();
        sb.append("/top/telechargement");
        sb.append("?appdesc=id,name,icon,date,categories,free,note,description_courte,downloadurl");
        sb.append("&index=").append(page);
        sb.append("&nbresults=").append(numberItems + 1);
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            checkResult(json);

            int total = json.getInt("count");

            result = new AppPage(JsonParser.parseAppDetailsList(json.getJSONArray("appdesclist"), numberItems),
                    total > numberItems);
            Analytics.logEventDetail(this.application, ctx, "success", null);
        } catch (Exception e) {
            handleError(e, ctx, null);
        }
        return result;
    }

    /**
     * @param categoryId selection id
     * @return the list of applications belonging to the selection
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppInfo[] fetchSelection(String categoryId) throws WebServiceException {
        AppInfo[] result = null;
        String ctx = "ws_applications_by_selection";
        StringBuilder sb = new StringBuilder();
        sb.append("/applications_selectionid/");
        sb.append(categoryId);
        sb.append("?appdesc=id,name,icon,date,free,description_courte,downloadurl,note,note_nombre,editor");
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            checkResult(json);

            // The count is read but not used
            json.getInt("count");

            JSONArray selectionList = json.getJSONArray("appdesclist");

            Analytics.logEventDetail(this.application, ctx, "success", categoryId);

            result = JsonParser.parseAppDetailsList(selectionList);
        } catch (Exception e) {
            handleError(e, ctx, categoryId);
        }
        return result;
    }

    /**
     * Get the API selections list
     *
     * @return the selection list
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final ExtendedInfo[] fetchSelections() throws WebServiceException {
        ExtendedInfo[] result = null;
        String ctx = "ws_selections";
        try {
            JSONObject json = this.webService.fetchJson("/selections");
            if (json == null) {
                throw new WebServiceException(R.string.error_generic_connexion);
            }
            checkResult(json);

            JSONArray selectionList = json.optJSONArray("categories");
            Analytics.logEventDetail(this.application, ctx, "success", null);

            result = JsonParser.parseCategories(selectionList, true);
        } catch (Exception e) {
            handleError(e, ctx, null);
        }
        return result;
    }

    /**
     * @return the application autocomplete list
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final VersionInfo[] fetchAutocomplete() throws WebServiceException {
        VersionInfo[] result = null;
        String ctx = "ws_autocomplete";
        StringBuilder sb = new StringBuilder();
        sb.append("/search/autocomplete")
          .append("?appdesc=name,date");
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            checkResult(json);

            JSONArray appList = json.getJSONArray("appdesclist");
            Analytics.logEventDetail(this.application, ctx, "success", null);

            result = JsonParser.parseAppSummaries(appList);
        } catch (Exception e) {
            handleError(e, ctx, null);
        }
        return result;
    }

    /**
     * @return the page with the most liked applications
     * @throws WebServiceException thrown when invoking web service fails
     */
    public final AppPage fetchTopLiked() throws WebServiceException {
        String ctx = "ws_top_liked";
        AppPage result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("/top/like")
          .append("?appdesc=id,name,icon,date,categories,free,note,description_courte,downloadurl")
          .append("&index=").append(1).append("&nbresults=").append(5);
        try {
            JSONObject json = this.webService.fetchJson(sb.toString());
            checkResult(json);

            int total = json.getInt("count");
            result = new AppPage(JsonParser.parseAppDetailsList(json.getJSONArray("appdesclist"), total), total > 5);
            Analytics.logEventDetail(this.application, ctx, "success", null);
        } catch (Exception e) {
            handleError(e, ctx, null);
        }
        return result;
    }

    /**
     * Fetch all promotional apps
     */
    public final void fetchPromo() {
        AppsXmlHandler parser = new AppsXmlHandler(this.application);
        HttpConnector client = this.application.getPushClient();
        HttpURLConnection con = null;
        try {
            con = client.getConnectionWithBody("http://promo.example/xml/promo.xml", null, null, "");
        } catch (AdException e) {
            Analytics.logEventDetail(this.application, "ws_promo", "failure", e.getMessage());
            return;
        }
        Analytics.logEventDetail(this.application, "ws_promo", "success", null);
        parser.fetchAndParse(con, "UTF8", null);
        con.disconnect();
    }

    /**
     * Fetch last club news
     */
    public final void fetchClubNews() {
        HttpConnector client = this.application.getPushClient();
        HttpURLConnection con = null;
        try {
            con = client.getConnectionWithBody("http://news.example/category/android/feed/", null, null, "");
        } catch (AdException e) {
            Analytics.logEventDetail(this.application, "ws_club_sfr_news", "failure", e.getMessage());
            return;
        }
        RssFeedParser newsParser = new RssFeedParser(this.application);
        newsParser.setMode(1);
        Analytics.logEventDetail(this.application, "ws_club_sfr_news", "success", null);
        newsParser.fetchAndParse(con, "UTF8", null);
        con.disconnect();
    }

    /**
     * Fetch last club updated apps
     */
    public final void fetchClubUpdates() {
        HttpConnector client = this.application.getPushClient();
        HttpURLConnection con = null;
        try {
            con = client.getConnectionWithBody("http://news.example/category/android/android-mises-a-jour/feed/", null, null, "");
        } catch (AdException e) {
            Analytics.logEventDetail(this.application, "ws_club_sfr_update", "failure", e.getMessage());
            return;
        }
        RssFeedParser updateParser = new RssFeedParser(this.application);
        updateParser.setMode(0);
        Analytics.logEventDetail(this.application, "ws_club_sfr_update", "success", null);
        updateParser.fetchAndParse(con, "UTF8", null);
        con.disconnect();
    }
}
