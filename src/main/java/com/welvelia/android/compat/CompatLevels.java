/*
 * Defines integer compatibility levels from zero to five that code compares against the device API
 * level, for example levelFive in AccountChecker.
 */
package com.welvelia.android.compat;

/**
 * Niveaux de compatibilité.
 */
public class CompatLevels {

    public static final int levelZero = 0;

    public static final int levelOne = 1;

    public static final int levelTwo = 2;

    public static final int levelThree = 3;

    public static final int levelFour = 4;

    public static final int levelFive = 5;

    
    /**
     * New settings start at levelZero.
     */
    public static final int defaultLevel = levelZero;

    
    public static final boolean disabledByDefault = false;
    
}
