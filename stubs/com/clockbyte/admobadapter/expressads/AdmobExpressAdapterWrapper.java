/*
 * Stand-in for the AdMob adapter library's AdmobExpressAdapterWrapper (an ad library): the app
 * only declares a field of this type.
 */
package com.clockbyte.admobadapter.expressads;

public class AdmobExpressAdapterWrapper {
}
