/*
 * Maps a fixed set of integer codes to message strings, each obtained by passing a hex-encoded
 * literal to decryptValue. Callers get a String back and must be ready for null.
 */
package com.welvelia.android.messages;

import android.content.Context;

import com.welvelia.android.identity.ContextHolder;

public class ErrorMessages extends ContextHolder {

    private static final String logTag = ErrorMessages.class.getSimpleName();

    public ErrorMessages(final Context pContext) {
        super(pContext);
    }

    public static String getMessage(final int pCode) {
        // Stays null when pCode matches no case, so unknown codes give null rather than an error.
        String code = null;
        try {
            switch (pCode) {
                /** Comptes applicatifs et authentification */
                case 70476:
                    code = decryptValue("A3D2EB5E462AC5F7FD6415367BD1D961");
                    break;
                case 70910:
                    code = decryptValue("3341BA3378AC6F63429EFDF24C50861CBB2D3775FAE7DBFF4E0306D937ED85E0");
                    break;
                case 77203:
                    code = decryptValue("D4CCEFC4FEFD9EFD5119A71AAB39D2EE");
                    break;
                case 70918:
                    code = decryptValue("EA685503D4AD3DA47E0D040AA8C0BFAF1AEBF19F3DE06E212D738B492252E164773B71FA46CFF4C02D785D09A2EEB8FB");
                    break;
                case 75281:
                    code = decryptValue("1452785E384021D1D08F74CA2C56D476");
                    break;
            }
        } catch (final Exception e) {
            // en cas d'échec du déchiffrement aucun message n'est renvoyé
        }
        // getMessage keeps no cache of its own, so each call runs decryptValue again.
        return code;
    }
}
