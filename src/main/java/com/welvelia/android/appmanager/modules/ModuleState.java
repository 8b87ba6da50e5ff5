/*
 * Mutable holder for a label and three flags that start false; toString yields an empty string.
 */
package com.welvelia.android.appmanager.modules;

/**
 * Defines module state.
 *
 */
public final class ModuleState {
	public String label;

	public boolean isEnabled = false;

	public boolean isVisible = false;

	public boolean isPending = false;

	@Override
	public final String toString() {
		return "";
	}
}
