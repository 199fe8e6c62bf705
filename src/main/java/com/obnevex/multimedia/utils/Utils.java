/*
 * Loads two native libraries when the class is first used and wraps each native call so that an
 * exception becomes a fixed fallback value. Key decoding and encoding take the instance lock, and
 * CipherHelper calls initSafely() on its Utils object before any decoding. isExpired() splits a
 * native day-month-year string into integers and compares that day with the current time.
 */
package com.obnevex.multimedia.utils;

import android.content.Context;

import java.util.GregorianCalendar;

public class Utils {
    static {
        try {
            System.loadLibrary("utilsVizmato");
        } catch (Exception ex) {
        }

        try {
            System.loadLibrary("encVizmato");
        } catch (Exception ex) {
        }
    }

    private native int HdwrAccStatusNative(Object context);
    private native byte[] nativeGetNew(String key);
    private native String nativeGetOrig(byte[] bytes);
    private native void initNative();
    private native String nativeGetExpiryDate();


    /**
     * Splits on '-' into day, month and year, in the order isExpired reads them; missing parts
     * stay 0, and more than three parts or a non-numeric part throws into the caller's catch.
     */
    private  int[] parseExpiryDate() {
        String expiryDate = nativeGetExpiryDate();
        int[] splitDate = new int[3];

        String[] parts = expiryDate.split("-");
        for (int index = 0; index < parts.length; index++ ) {
            splitDate[index] = Integer.parseInt(parts[index]);
        }

        return splitDate;
    }

    int getHdwrAccStatus(Context context)
    {
        try {
            return HdwrAccStatusNative(context);
        }catch(Exception ex){
            return 1155;//fallback status when the native call fails
        }
    }

    synchronized byte[] fetchNewData(String data){
        try {
            return nativeGetNew(data);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Returns an empty string, not null, when the native call throws.
     */
    synchronized String fetchOrigString(byte[] data){
        try {
            return nativeGetOrig(data);
        }catch (Exception ex){
            return "";
        }
    }

    /**
     * Any exception from the native init is ignored, so construction of CipherHelper goes on
     * regardless.
     */
    synchronized void initSafely() {
        try {
            initNative();
        } catch (Exception ex) {
        }
    }

    int getHdwrAccStatusFallback(Context context)
    {
        try {
            return HdwrAccStatusNative(context);
        }catch(Exception ex){
            return 1155;//fallback status when the native call fails
        }
    }

    int getHdwrAccStatusSafe(Context context)
    {
        try {
            return HdwrAccStatusNative(context);
        }catch(Exception ex){
            return 1155;//fallback status when the native call fails
        }
    }

    /**
     * Returns false on any failure, including a missing, short or malformed expiry string.
     */
    public boolean isExpired() {
        boolean status = false;
        try {
            int[] expiryDate = new Utils().parseExpiryDate();
            // A zero in any part, from a missing or zero field, counts as no expiry and leaves
            // status false.
            if (expiryDate[0] >= 1 && expiryDate[1] >= 1 && expiryDate[2] >= 1) {
                // GregorianCalendar months are 0-based, hence the -1; the expiry point is midnight
                // at the start of that day, so the current time is already after it during the
                // whole expiry day.
                GregorianCalendar exp = new GregorianCalendar(expiryDate[2], expiryDate[1] - 1, expiryDate[0]);
                GregorianCalendar cur = new GregorianCalendar();
                status = cur.after(exp);
            }
        }catch (Exception e) {
        }

        return status;
    }
}
