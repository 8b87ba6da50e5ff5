/*
 * Collects analytics events into an in-memory session and writes finished sessions to shared
 * preferences, where SessionStore reads them back. startSession builds a session from network and
 * preference data and closes any live one first. Every report method ends in recordElement, which
 * appends to the live session or, when none is open, buffers the event until the next startSession
 * replays it. endSession turns the session and its elements into '#'-joined strings, stores one
 * preference entry for each, then drops the session. A single static lock guards the session and
 * the buffer across all instances.
 */
package com.welvelia.android.analytics.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvelia.android.sea.prefs.SeaEnums;
import com.welvelia.android.sea.prefs.SeaPreferences;
import com.welvelia.android.analytics.tracking.store.SessionStore;
import com.welvelia.android.common.compat.EditorCommitter;
import com.welvelia.android.tools.net.ConnectivityException;
import com.welvelia.android.tools.net.ConnectivityHelper;
import com.welvelia.android.tools.net.DeviceInfo;

import java.util.ArrayList;

public class SessionTracker extends BaseTracker {

	/**
	 * Static, so every instance shares it; locked methods call each other while holding it, which
	 * Java's reentrant monitors allow.
	 */
	protected static final Object lock = new Object();

	/**
	 * Events recorded while no session is open; null until the first such event, and reset to null
	 * once they are replayed.
	 */
	private ArrayList<SessionStore.Element> pendingElements = null;

    private SessionStore.Session session = null;

	/**
	 * Constructor
	 */
	public SessionTracker(Context ctxt) {
		super(ctxt, SeaEnums.InitStep.INIT_APP_V2);
	}

	public static void init() {
	    // Nothing to initialize
	}

	public final void startSession(String origin) {
        synchronized (lock) {
            // Sessions flagged to be skipped are not tracked
            if(origin.equals("toskip")){
                return;
            }

            // Check for live session
            if (session != null) {
                // Close current session
                endSession();
            }

            final String installDate = SeaPreferences.getAlertSettings(context);

            // session started on
            final String authDate = SeaPreferences.getSessionTimestamp(context);

            SessionStore.Session newSession = new SessionStore.Session();
            newSession.startTime = authDate;
            // Maps the helper's network code to a label; a code not listed leaves the type null,
            // or "flightmode" when airplane mode is on.
            switch (ConnectivityHelper.getNetworkType(context)) {
                case 1:
                    newSession.connectionType = "gprs";
                    break;
                case 2:
                    newSession.connectionType = "edge";
                    break;
                case 3:
                    newSession.connectionType = "3G";
                    break;
                case 5:
                    newSession.connectionType = "lte";
                    break;
                case 16:
                    newSession.connectionType = "wifi";
                    newSession.wifiName = ConnectivityHelper.getWifiSsid(context);
                    break;
                case 32:
                    newSession.connectionType = "ethernet";
                    break;
                default:
                    if (ConnectivityHelper.isAirplaneModeOn(context)) {
                        newSession.connectionType = "flightmode";
                        break;
                    }
                    newSession.connectionType = null;
                    break;
            }
            newSession.operator = ConnectivityHelper.getOperator(context);
            newSession.networkName = ConnectivityHelper.getSimCode(context);
            try {
                newSession.deviceId = DeviceInfo.getApn(context);
            } catch (ConnectivityException e) {
                newSession.deviceId = null;
            }
            newSession.sourceId = null;
            // versionCode holds the text form of whatever isRoaming returns.
            newSession.versionCode = String.valueOf(ConnectivityHelper.isRoaming(context));
            newSession.campaignId = null;
            newSession.origin = origin;
            newSession.channel = null;
            newSession.segment = null;
            newSession.installId = installDate;
            session = newSession;

            // Resume elements if any
            if (pendingElements != null) {
                for (SessionStore.Element element : pendingElements) {
                    recordElement(element.action, element.value, element.label);
                }
                pendingElements = null;
            }
        }
	}

	public final void endSession() {
        synchronized (lock) {
            if (session != null) {
                // Recorded before serializing, so the terminate event is stored with the session's
                // other elements.
                recordElement("lifecycle", "terminate", null);

                // Store session, empty values written as "_"
                SharedPreferences sessionPrefs = context.getSharedPreferences("com.welvelia.android.sea.sessions", Context.MODE_PRIVATE);
                SharedPreferences.Editor sessionEditor = sessionPrefs.edit();
                StringBuffer buffer = new StringBuffer();
                buffer.append(session.startTime).append("#")
                        .append(TextUtils.isEmpty(session.connectionType) ? "_" : session.connectionType).append("#")
                        .append(TextUtils.isEmpty(session.wifiName) ? "_" : session.wifiName).append("#")
                        .append(TextUtils.isEmpty(session.operator) ? "_" : session.operator).append("#")
                        .append(TextUtils.isEmpty(session.networkName) ? "_" : session.networkName).append("#")
                        .append(TextUtils.isEmpty(session.deviceId) ? "_" : session.deviceId).append("#")
                        .append(TextUtils.isEmpty(session.sourceId) ? "_" : session.sourceId).append("#")
                        .append(TextUtils.isEmpty(session.versionCode) ? "_" : session.versionCode).append("#")
                        .append(TextUtils.isEmpty(session.campaignId) ? "_" : session.campaignId).append("#")
                        .append(TextUtils.isEmpty(session.origin) ? "_" : session.origin).append("#")
                        .append(TextUtils.isEmpty(session.channel) ? "_" : session.channel).append("#")
                        .append(TextUtils.isEmpty(session.segment) ? "_" : session.segment).append("#")
                        .append(TextUtils.isEmpty(session.installId) ? "_" : session.installId);
                // The key is the store's current entry count, so an empty store gets "0", then
                // "1", and so on; numbering restarts at "0" after clearSessions.
                sessionEditor.putString("" + sessionPrefs.getAll().size(), buffer.toString());
                EditorCommitter.commit(sessionEditor);

                // Store session elements
                SharedPreferences elementPrefs = context.getSharedPreferences("com.welvelia.android.sea.elements", Context.MODE_PRIVATE);
                SharedPreferences.Editor elementEditor = elementPrefs.edit();
                for (SessionStore.Element element : session.elements) {
                    StringBuffer elementBuffer = new StringBuffer();
                    elementBuffer.append(element.sessionId).append("#")
                            .append(TextUtils.isEmpty(element.action) ? "_" : element.action).append("#")
                            .append(TextUtils.isEmpty(element.value) ? "_" : element.value).append("#")
                            .append(TextUtils.isEmpty(element.label) ? "_" : element.label).append("#")
                            .append(TextUtils.isEmpty(element.elapsed) ? "_" : element.elapsed);
                    // Committed per element, so the next getAll size, and so the next key, counts
                    // the entry just written; three elements added to an empty store take keys
                    // "0", "1" and "2".
                    elementEditor.putString("" + elementPrefs.getAll().size(), elementBuffer.toString());
                    EditorCommitter.commit(elementEditor);
                }
                // Cleared last, so later events buffer in pendingElements until a new session
                // starts.
                session = null;
            }
        }
	}

	@Override
	public final void reportView(String label, String id) {
		recordElement("view", label, id);
	}

	public final void reportOpenApp(String type) {
		reportUserAction("open_app", type);
	}

	@Override
	public final void reportError(String error, String category) {
		recordElement("error", error, category);
	}

	public final void reportReset() {
		reportUserAction("reset", null);
	}

	public final void reportDownloadApp(String name) {
		reportUserAction("download_app", name);
	}

	@Override
	public final void reportUserAction(String action, String data) {
		recordElement("user_action", action, data);
	}

	@Override
	public final void recordElement(String action, String value, String label) {
        synchronized (lock) {
            if (session == null) {
                // Store temporarily
                if (pendingElements == null) {
                    pendingElements = new ArrayList<SessionStore.Element>();
                }
                // Buffered events carry no session id and no elapsed time; both are set when
                // startSession replays them.
                SessionStore.Element element = new SessionStore.Element(null, action, value, label, null);
                pendingElements.add(element);
            } else {
                // Store in session
                final long start = Long.parseLong(session.startTime);
                final long current = Long.parseLong(SessionStore.currentTimestamp(context));
                // With start "1000" and current "1042", elapsed is 42, stored as text; a
                // non-numeric startTime makes parseLong throw here.
                final int elapsed = (int) (current - start);

                SessionStore.Element element = new SessionStore.Element(session.startTime, action, value, label, String.valueOf(elapsed));
                session.elements.add(element);
            }
        }
	}

	@Override
	public final void reportNpsEvent(SeaEnums.NpsEvent event) {
		// The launch count becomes part of the action, e.g. 3 gives "nps:3", which contains "nps",
		// so SessionStore's isNps keeps these elements past its thresholds.
		final int launches = SeaPreferences.getNpsLaunchCount(context);

		switch (event) {
			case TIMEOUT_PARTICIPATE_TOAST:
				recordElement("nps:" + launches, "timeout_participate_toast", null);
				break;

			case DISMISS_PARTICIPATE_TOAST:
				recordElement("nps:" + launches, "dismiss_participate_toast", null);
				break;

			case DISMISS_NPS_SCREEN:
				recordElement("nps:" + launches, "dismiss_nps_screen", null);
				break;

			// Any other event falls back to its enum constant name as the value.
			default:
				recordElement("nps:" + launches, event.name(), null);
		}
	}

	@Override
	public final void reportNpsScore(int score, String reason) {
		final int launches = SeaPreferences.getNpsLaunchCount(context);

		// A null reason is passed on unchanged.
		if (reason != null) {
			// Clean up reason
			final StringBuffer buffer = new StringBuffer();
			boolean glitch = false;
			for (int ii = 0; ii < reason.length(); ++ii) {
				final char c = reason.charAt(ii);
				boolean cleaned = false;
				switch (c) {
					case '<':
					case '&':
					case '>':
					case '#':
						// Escape character
						cleaned = true;
						break;

					default:
						// Any character outside printable ASCII, 32 to 126, is escaped as well.
						cleaned = (c > 126) || (c < 32);
				}

				if (cleaned) {
					int value = c;
					// Written as c(code) with the decimal char code, so "a#b" becomes "ac(35)b",
					// which keeps '#' out of the '#'-joined stored record.
					buffer.append("c(" + value + ")");
					glitch = true;
				} else {
					buffer.append(c);
				}
			}

			// Process
			if (glitch) {
				reason = buffer.toString();
			}
		}
		recordElement("nps:" + launches, String.valueOf(score), reason);
	}
}
