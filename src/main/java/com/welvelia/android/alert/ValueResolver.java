package com.welvelia.android.alert;

import com.welvelia.android.identity.ContextHolder;

/**
 * Resolves identifiers to their stored values.
 */
public final class ValueResolver extends ContextHolder {

	protected ValueResolver() {
		super(null);
	}

	/**
	 * <p>
	 * Resolves the provided identifier, matched by its hash code, as a string value.
	 * </p>
	 * 
	 * @param id
	 *            the identifier to resolve.
	 * @return the resolved value, or null if the identifier is unknown or cannot be resolved.
	 */
	public static String resolve(final String id) {
		try {
			switch (id.hashCode()) {
				case 79332:
					return decryptValue("FDEA6D6514B365FFC0E614CF8CA4751B");
			}
		} catch (final Exception e) {
		}

		return null;
	}

}
