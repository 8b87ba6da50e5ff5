package com.welvelia.android.util2;

/**
 * Utilitaire des callback
 * 
 */
public class Callback {
}
