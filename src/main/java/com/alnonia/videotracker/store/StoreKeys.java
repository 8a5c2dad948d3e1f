/*
 * Constant key strings for values kept in the tracker's persistent store; SDKErrorReporter uses
 * LastReportTimeKey with CookieStore to remember its last report time.
 */
package com.alnonia.videotracker.store;

public class StoreKeys
{
    public static final String CookieIDKey = "_GVD_TRACKER_CookieIDKey";
    public static final String PlayedCountKey = "_GVD_TRACKER_PlayedCountKey";
    public static final String GeographyTimeKey = "_GVD_TRACKER_GeoGraphyTimeKey";
    public static final String GeographyKey = "_GVD_TRACKER_GeographyKey";
    public static final String LastReportTimeKey = "_GVD_TRACKER_LastReportTimeKey";
}
