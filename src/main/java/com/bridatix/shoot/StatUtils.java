/*
 * Offers a static upload(context, value) call whose body does nothing.
 */
package com.bridatix.shoot;

import android.content.Context;

public class StatUtils {
    public static void upload(Context context, String value) {
    }
}
