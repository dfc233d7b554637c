/*
 * Stand-in for the ad service: the targeting of a request, none here.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
