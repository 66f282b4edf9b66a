/*
 * Holds four static strings shared across the program; each stays null until something assigns it.
 */
package com.selrorio.engine;

public class HOIDs {
    public static String mConversionKey;
    public static String mAdvertiserID;
    public static String mInstallID;
    public static String mUnlockID;
}
