// Stand-in for Parse's Facebook sign-in helper. A sign-in service is not rebuilt: this plain stand-in
// takes the sign-in activity's result and signs nobody in.
package com.parse;

import android.content.Intent;
import android.util.Log;

public final class ParseFacebookUtils {
    private ParseFacebookUtils() {
    }

    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
        Log.i("ParseFacebookUtils", "sign-in result " + requestCode + "/" + resultCode + " ignored: no sign-in service");
    }
}
