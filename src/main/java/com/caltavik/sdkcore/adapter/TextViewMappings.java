/*
 * Maps integer keys to strings with plain HashMap behavior, adding nothing.
 */
package com.caltavik.sdkcore.adapter;

import java.util.HashMap;

public class TextViewMappings extends HashMap<Integer, String> {
}
