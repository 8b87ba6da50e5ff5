/*
 * Reads back the sessions and elements that SessionTracker stores as '#'-joined strings in two
 * shared-preference files, and empties those files. loadSessions parses each stored session and
 * attaches the elements whose session id matches its start time. It trims both lists to fixed
 * counts while keeping NPS entries, then sorts them. Entries with the wrong token count, or that
 * throw while being parsed, are skipped silently. currentTimestamp supplies the clock that
 * SessionTracker uses for elapsed times: seconds plus a stored offset.
 */
package com.welvelia.android.analytics.tracking.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.welvelia.android.common.compat.EditorCommitter;
import com.welvelia.android.identity.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.StringTokenizer;

public final class SessionStore {

    /**
     * Load sessions
     */
    public static ArrayList<Session> loadSessions(Context ctxt) {
        // Preferences
        SharedPreferences prefs;

        // Load keys
        prefs = ctxt.getSharedPreferences(STORE_NAME_SESSIONS, Context.MODE_PRIVATE);
        // Keys are ignored and only values are read, so processing order follows the map's
        // iteration, which need not match key numbering.
        Map<String, ?> map = prefs.getAll();

        // Build list
        ArrayList<Session> sessions = new ArrayList<Session>();
        if (!map.isEmpty()) {
            // Counts only sessions that parse, so "first" means first in map iteration order.
            int ii = 0;
            for (Object emit : map.values()) {
                try {
                    String value = String.valueOf(emit);
                    Session session = new Session();

                    if (value != null) {
                        // Exactly 13 fields must be present; an extra '#' in a value, or an empty
                        // field between two '#', changes the count and the entry is dropped.
                        StringTokenizer tokens = new StringTokenizer(value, "#");
                        final int max = 13;
                        if (tokens.countTokens() != max) {
                            session = null;
                        } else {
                            session.startTime = tokens.nextToken();
                            session.connectionType = tokens.nextToken();
                            session.wifiName = tokens.nextToken();
                            session.operator = tokens.nextToken();
                            session.networkName = tokens.nextToken();
                            session.deviceId = tokens.nextToken();
                            session.sourceId = tokens.nextToken();
                            session.versionCode = tokens.nextToken();
                            session.campaignId = tokens.nextToken();
                            session.origin = tokens.nextToken();
                            session.channel = tokens.nextToken();
                            session.segment = tokens.nextToken();
                            session.installId = tokens.nextToken();

                            // Strip out null
                            if (session.connectionType.equals("_")) {
                                session.connectionType = null;
                            }
                            if (session.wifiName.equals("_")) {
                                session.wifiName = null;
                            }
                            if (session.operator.equals("_")) {
                                session.operator = null;
                            }
                            if (session.networkName.equals("_")) {
                                session.networkName = null;
                            }
                            if (session.deviceId.equals("_")) {
                                session.deviceId = null;
                            }
                            if (session.sourceId.equals("_")) {
                                session.sourceId = null;
                            }
                            if (session.versionCode.equals("_")) {
                                session.versionCode = null;
                            }
                            if (session.campaignId.equals("_")) {
                                session.campaignId = null;
                            }
                            if (session.origin.equals("_")) {
                                session.origin = null;
                            }
                            if (session.channel.equals("_")) {
                                session.channel = null;
                            }
                            if (session.segment.equals("_")) {
                                session.segment = null;
                            }
                            if (session.installId.equals("_")) {
                                session.installId = null;
                            }
                        }
                    }

                    // Retrieve session entry details
                    if (session != null) {
                        // The session's start time doubles as its id and is matched against each
                        // element's first field; the whole element store is reread once per
                        // session.
                        session.elements = loadElements(ctxt, session.startTime);

                        // Just keep the first BATCH_SEND_THRESHOLD sessions + NPS
                        ii += 1;
                        // With the threshold at 5, a sixth or later valid session is kept only if
                        // one of its elements is an NPS element.
                        if (ii <= BATCH_SEND_THRESHOLD) {
                            sessions.add(session);
                        } else if (session.hasNpsElement()) {
                            sessions.add(session);
                        }
                    }
                } catch (Exception ignored) {
                    // Skip corrupted entries
                }
            }
        }

        // Sorting by start time
        Collections.sort(sessions, new SessionStore.SessionComparator());

        return sessions;
    }

    /**
     * Remove all sessions from store
     * @param ctxt context to retrieve shared prefs
     */
    @SuppressLint("CommitPrefEdits")
    public static void clearSessions(Context ctxt) {
        // Preferences update
        SharedPreferences prefs = ctxt.getSharedPreferences(STORE_NAME_SESSIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Empties the whole session file, so SessionTracker's next key starts again at "0".
        editor.clear();
        EditorCommitter.commit(editor);
    }

    /**
     * Load elements associated to session
     */
    private static ArrayList<Element> loadElements(Context ctxt, String sessionId) {
        // Preferences
        SharedPreferences prefs;

        // Load keys
        prefs = ctxt.getSharedPreferences(STORE_NAME_ELEMENTS, Context.MODE_PRIVATE);
        // The full element store is read even when only one session's elements are wanted.
        Map<String, ?> map = prefs.getAll();

        // Build list
        ArrayList<Element> elements = new ArrayList<Element>();
        if (!map.isEmpty()) {
            int ii = 0;
            for (Object emit : map.values()) {
                try {
                    String value = String.valueOf(emit);
                    Element element = new Element();

                    if (value != null) {
                        StringTokenizer tokens = new StringTokenizer(value, "#");
                        final int max = 5;
                        // Five fields are required: session id, action, value, label and elapsed.
                        if (tokens.countTokens() != max) {
                            element = null;
                        } else {
                            element.sessionId = tokens.nextToken();
                            element.action = tokens.nextToken();
                            element.value = tokens.nextToken();
                            element.label = tokens.nextToken();
                            element.elapsed = tokens.nextToken();

                            // Strip out null
                            if (element.action.equals("_")) {
                                element.action = null;
                            }
                            if (element.value.equals("_")) {
                                element.value = null;
                            }
                            if (element.label.equals("_")) {
                                element.label = null;
                            }
                            if (element.elapsed.equals("_")) {
                                element.elapsed = null;
                            }
                        }
                    }

                    if (element != null) {
                        // A null sessionId loads elements from every session; otherwise only
                        // matching elements count toward the threshold.
                        if (sessionId != null) {
                            // Just take elements for provided session
                            if (sessionId.equals(element.sessionId)) {
                                // Just keep the first ELEMENT_THRESHOLD elements + NPS
                                ii += 1;
                                // With the threshold at 100, the 101st counted element is kept
                                // only if its action contains "nps".
                                if (ii <= ELEMENT_THRESHOLD) {
                                    elements.add(element);
                                } else if (element.isNps()) {
                                    elements.add(element);
                                }
                            }
                        } else {
                            // Just keep the first ELEMENT_THRESHOLD elements + NPS
                            ii += 1;
                            if (ii <= ELEMENT_THRESHOLD) {
                                elements.add(element);
                            } else if (element.isNps()) {
                                elements.add(element);
                            }
                        }
                    }
                } catch (Exception ignored ) {
                }
            }
        }

        // Sorting by elapsed
        Collections.sort(elements, new SessionStore.ElementComparator());

        return elements;
    }

    /**
     * Remove all elements from store
     * @param ctxt context to retrieve shared prefs
     */
    @SuppressLint("CommitPrefEdits")
    public static void clearElements(Context ctxt) {
        // Preferences update
        SharedPreferences prefs = ctxt.getSharedPreferences(STORE_NAME_ELEMENTS, Context.MODE_PRIVATE);
        // Drops the elements of every session at once; elements left behind would be picked up by
        // any later session stored with the same start time.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        EditorCommitter.commit(editor);
    }

    /**
     * Get current timestamp
     */
    public static String currentTimestamp(Context ctxt) {
        long delta = PrefsHelper.getLongOrDefault(ctxt, "com.welvelia.android.sea.timstamp.delta", 0L);
        final Time time = new Time();
        time.set(System.currentTimeMillis());
        // Seconds since the epoch plus the stored offset, which defaults to 0; with offset 5 and a
        // clock reading of 12,345 ms the result is "17".
        return String.valueOf(delta + (time.toMillis(false) / 1000));
    }

    /**
     * Class descriptor representing an on-going session
     */
    public static final class Session {
        /**
         * All fields are text; startTime must hold a long because SessionTracker and the
         * comparator parse it.
         */
        public String startTime, connectionType, wifiName, operator, networkName, deviceId, sourceId, versionCode, campaignId,
                channel, origin, segment, installId;
        /**
         * Starts empty, so SessionTracker can add to it and hasNpsElement can scan it without a
         * null check.
         */
        public ArrayList<Element> elements = new ArrayList<Element>();

        public boolean hasNpsElement() {
            for (Element element : elements) {
                // Null actions are skipped here because isNps calls contains on the action.
                if (element.action != null && element.isNps()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Class descriptor representing element recorded
     */
    public static final class Element {
        /**
         * sessionId holds the owning session's startTime; elapsed holds, as text, the difference
         * between recording time and that start.
         */
        public String sessionId, action, value, label, elapsed;

        public Element() {
        }

        /**
         * Used by SessionTracker; loadElements uses the no-argument form and fills it token by
         * token.
         */
        public Element(String sessionId, String action, String value, String label, String elapsed) {
            this.sessionId = sessionId;
            this.action = action;
            this.value = value;
            this.label = label;
            this.elapsed = elapsed;
        }

        public boolean isNps() {
            // Matches "nps" anywhere in the action, so "nps:3" counts; a null action throws
            // NullPointerException.
            return action.contains("nps");
        }
    }

    /**
     * Used for sorting sessions by start time
     */
    private static final class SessionComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            Session element1 = (Session) object1;
            Session element2 = (Session) object2;

            int retcode = 0;
            // A null session orders before a non-null one; otherwise order is ascending by start
            // time, e.g. 150 before 200.
            if (element2 == null) {
                retcode = (element1 == null) ? 0 : 1;
            } else if (element1 == null) {
                retcode = -1;
            } else {
                // Parsed on every comparison, so a non-numeric startTime throws out of
                // Collections.sort, outside the per-entry catch.
                final long s2 = Long.parseLong(element2.startTime);
                final long s1 = Long.parseLong(element1.startTime);
                Long res = s1 - s2;
                retcode = res.intValue();
            }

            return retcode;
        }
    }

    /**
     * Used for sorting elements by elapsed
     */
    private static final class ElementComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            Element element1 = (Element) object1;
            Element element2 = (Element) object2;

            int retcode = 0;
            if (element2 == null) {
                retcode = (element1 == null) ? 0 : 1;
            } else if (element1 == null) {
                retcode = -1;
            } else if (element2.elapsed == null || element1.elapsed == null) {
                // An element missing elapsed sorts before one that has it; two missing values
                // compare equal.
                retcode = (element2.elapsed != null) ? -1 : ((element1.elapsed != null) ? 1 : 0);
            } else {
                final int e2 = Integer.parseInt(element2.elapsed);
                final int e1 = Integer.parseInt(element1.elapsed);
                // Ascending by elapsed: "5" against "40" gives -35, so 5 comes first.
                retcode = e1 - e2;
            }

            return retcode;
        }
    }

    /**
     * Maximum sessions kept, sessions with NPS elements aside
     */
    private static final int BATCH_SEND_THRESHOLD = 5;

    /**
     * Maximum elements kept, NPS elements aside
     */
    private static final int ELEMENT_THRESHOLD = 100;

    /**
     * Preferences' store name used for recording sessions
     */
    private static final String STORE_NAME_SESSIONS = "com.welvelia.android.sea.sessions";

    /**
     * Preferences' store name used for recording elements
     */
    private static final String STORE_NAME_ELEMENTS = "com.welvelia.android.sea.elements";

}
