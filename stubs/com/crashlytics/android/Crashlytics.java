// Stand-in for the Crashlytics crash-reporting kit; not the real library. Reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
