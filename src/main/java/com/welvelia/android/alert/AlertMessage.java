/*
 * Parses one JSON alert payload into fields and reports failures as AlertException codes: 1 for
 * malformed JSON or a wrongly typed required field, 2 for a version other than 1, 3 for missing
 * keys.
 */
package com.welvelia.android.alert;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlertMessage {

	private String json, alertId, uri, message, remoteUrl, sound;

	private int version, badge;

	private long endTime;

	public AlertMessage(final String input) throws AlertException {
		try {
			this.json = input;

			final JSONObject jsonO = new JSONObject(this.json);

			// Requires the lu, id and v keys plus at least one of lm or ra, so an alert carries
			// inline text, a remote address, or both.
			final boolean isValid = jsonO.has("lu")
					&& jsonO.has("id")
					&& jsonO.has("v")
					&& (jsonO.has("lm") || jsonO.has("ra"));

			if (!isValid) {
				throw new AlertException(3);
			}

			this.version = jsonO.getInt("v");

			if (this.version != 1) {
				throw new AlertException(2);
			}

			this.message = jsonO.optString("lm", null);
			this.remoteUrl = jsonO.optString("ra", null);
			this.alertId = jsonO.getString("id");
			this.uri = jsonO.getString("lu");
			this.badge = jsonO.optInt("b");
			this.sound = jsonO.optString("s", null);

			// Converts seconds to milliseconds with a long multiplier so the product cannot
			// overflow int; et 90 gives 90000, and a missing et gives 0.
			this.endTime = jsonO.optInt("et") * 1000L;
		} catch (final JSONException e) {
			throw new AlertException(1);
		}
	}

	public final String getAlertId() {
		return this.alertId;
	}

	public final String getUri() {
		return this.uri;
	}

	public final String getMessage() {
		return this.message;
	}

	public final boolean hasMessage() {
		return this.message != null;
	}

	public final String getRemoteUrl() {
		return this.remoteUrl;
	}

	public final String getSound() {
		return this.sound;
	}

	public final long getEndTime() {
		return this.endTime;
	}

}
