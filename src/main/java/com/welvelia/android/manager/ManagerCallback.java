/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvelia.android.manager;

public class ManagerCallback {
}
