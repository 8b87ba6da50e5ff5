/*
 * Chooses a power-of-two downsampling factor for bitmap decoding from the requested and source
 * sizes. BASIC and BASIC_WITH_ROTATION share computeSampleSize, and NO_SAMPLING keeps 1.
 */
package com.welvelia.android.util.image;

public enum SampleMode {
    /** correspond au BitmapFactory.Options.inSampleSize */
    BASIC,
    /** correspond au calcul de redimensionnement mais prend en compte la rotation*/
    BASIC_WITH_ROTATION,
    /** toujours 1 */
    NO_SAMPLING;

    public final int calculateSampleSize(final int pRequestedWidth, final int pRequestedHeight, final int pSourceWidth, final int pSourceHeight) {
        int sampleSize = 1;
        switch (this) {
            case BASIC:
                sampleSize = computeSampleSize(pRequestedWidth, pRequestedHeight, pSourceWidth, pSourceHeight, false);
                break;
            case BASIC_WITH_ROTATION:
                sampleSize = computeSampleSize(pRequestedWidth, pRequestedHeight, pSourceWidth, pSourceHeight, true);
                break;
            default:
                break;
        }
        return sampleSize;
    }
    
    private static int computeSampleSize(final int pRequestedWidth, final int pRequestedHeight, final int pSourceWidth, final int pSourceHeight, final boolean pRotationAware) {
        int width = pRequestedWidth;
        int height = pRequestedHeight;
        // Orients the requested box like the source, so a request of 750x1000 against a 4000x3000
        // source becomes 1000x750.
        if (pRotationAware) {
            if (pSourceWidth > pSourceHeight) {
                width = Math.max(pRequestedWidth, pRequestedHeight);
                height = Math.min(pRequestedWidth, pRequestedHeight);
            } else {
                width = Math.min(pRequestedWidth, pRequestedHeight);
                height = Math.max(pRequestedWidth, pRequestedHeight);
            }
        }
        int sampleSize = 1;
        // Counts how many doublings of both requested sides still fit, so 4000x3000 against
        // 1000x750 stops at 3 because 8000 exceeds 4000.
        while (pSourceWidth >= (width << sampleSize) && pSourceHeight >= (height << sampleSize)) {
            sampleSize++;
        }
        // 1 << 2 gives 4, the largest power of two keeping both decoded sides at or above the
        // request, so 4000x3000 decodes to 1000x750.
        sampleSize = 1 << (sampleSize - 1);
        return sampleSize;
    }
}
