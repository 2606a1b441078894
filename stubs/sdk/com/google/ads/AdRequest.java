// Stand-in for the ad SDK's request (com.google.ads.AdRequest): the screens only create it.
package com.google.ads;

public class AdRequest {
}
