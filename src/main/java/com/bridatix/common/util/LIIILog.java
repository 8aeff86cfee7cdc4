/*
 * Error-level logging helpers that join labels and values into one line under a fixed tag. Each
 * overload takes alternating label and value arguments and joins them with colon and space
 * separators, relying on string concatenation to render each value, so a null value prints as
 * "null". The one-argument form only appends two spaces to the message.
 */
package com.bridatix.common.util;

import android.util.Log;

public class LIIILog {

    private static final String TAG = "liiiiiiiii";
    public static void loge(String check){
        Log.e(TAG, check + "  ");
    }

    public static void loge(String text ,Object text1) {
        Log.e(TAG,text + "   " +text1);
    }

    public static void loge(String text ,Object text1,String text2,Object text3) {
        Log.e(TAG, text  + "  :  "+text1 + "      " + text2 + "  :  "+text3);
    }

    public static void loge(String text ,Object text1,String text2,Object text3,String text4,Object text5) {
        Log.e(TAG, text  + "  :  "+text1 + "      " + text2 + "  :  "+text3+"     "+text4+"  :  "+text5);
    }

    public static void loge(String text ,Object text1,String text2,Object text3,String text4,Object text5,String text6,Object text7) {
        Log.e(TAG, text  + "  :  "+text1 + "      " + text2 + "  :  "+text3+"     "+text4+"  :  "+text5+text6+"  :  "+text7);
    }
    public static void loge(String text ,String text1,String text2,Object text3,String text4,Object text5,String text6,Object text7,String text8,Object text9) {
        Log.e(TAG, text + " : " + text1 + text2 + "  :  "+text3 + "      " + text4 + "  :  "+text5+"     "+text6+"  :  "+text7+text8+"  :  "+text9);
    }
    public static void loge(String text ,Object text1,String text2) {
        Log.e(TAG, text  + "  :   "+text1 + "   :   "+text2);
    }

    public static void loge(String text ,String text1,Object text2) {
        Log.e(TAG, text  + "  :  "+text1 + "   :  " + text2);
    }

    public static void loge(String text ,Object text1,Object text2) {
        Log.e(TAG, text + "  :   " + text1+ "   :   " + text2);
    }

}
