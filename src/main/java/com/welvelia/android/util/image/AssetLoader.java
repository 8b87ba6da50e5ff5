package com.welvelia.android.util.image;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public final class AssetLoader {

    /**
     * pData must not be null. A null mode skips the bounds pass and decodes at full size.
     */
    public static Bitmap decodeSampledBitmap(byte[] pData, int pReqWidth, int pReqHeight, SampleMode pSampleMode) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        if (pSampleMode != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(pData, 0, pData.length, options);
            sampleSize = pSampleMode.calculateSampleSize(pReqWidth, pReqHeight, options.outWidth, options.outHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        // Returns null when memory runs out or the data cannot be decoded.
        try {
            bitmap = BitmapFactory.decodeByteArray(pData, 0, pData.length, options);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Execute un script SQL, les scripts ne se coupe que sur l'instruction SQL
     * Pour cela, il faut terminer chaque commande par un ;
     *
     * @param pContext  context
     * @param pDatabase base de données
     * @param pScript   nom du script dans les assets
     */
    public static void executeSqlScript(final Context pContext, final SQLiteDatabase pDatabase, final String pScript) {
        // With a null database nothing is read or executed.
        if (pDatabase != null) {
            InputStream input = null;
            Scanner scanner = null;
            try {
                input = pContext.getAssets().open(pScript);
                scanner = new Scanner(input);
                // Splits on every ';', including one inside a string literal or trigger body,
                // which would cut that statement in two.
                scanner.useDelimiter(";");
                // réalise le script
                while (scanner.hasNext()) {
                    try {
                        // A failing statement is skipped and the rest of the script still runs.
                        pDatabase.execSQL(scanner.next().trim());
                    } catch (SQLException se) {
                    }
                }
            } catch (IOException ioe) {
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    // If opening the asset failed, scanner is null here; the exception is caught
                    // just below.
                    scanner.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }
}
