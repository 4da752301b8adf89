// Stand-in for com.jirbo.adcolony.AdColonyAd (AdColony video ads).
package com.jirbo.adcolony;

/**
 * An ad of a zone.
 */
public class AdColonyAd {
}
