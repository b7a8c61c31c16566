package com.dalvito.android.cfgmgr.model;

/**
 * The "streetlightOutages" entry; it carries only the common feature fields.
 */
public class StreetlightOutagesFeature extends Feature {
}
