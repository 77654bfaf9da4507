// Stand-in for the open-measurement SDK (partner build; no registry serves it). A measurement
// service: not rebuilt; sessions keep their state and count their events, no script is run.
package com.iab.omid.library.brightcove.adsession;

public enum ImpressionType { VIEWABLE, AUDIBLE, BEGIN_TO_RENDER, ONE_PIXEL, UNSPECIFIED }
