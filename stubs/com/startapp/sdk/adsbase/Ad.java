// Stand-in for the StartApp ad SDK (not served on Maven Central): no ad is ever loaded or shown.
package com.startapp.sdk.adsbase;

public class Ad {
}
