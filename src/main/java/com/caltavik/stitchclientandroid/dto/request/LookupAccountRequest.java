/*
 * Adds nothing to OnLoadRequest; it is a separately named request type.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class LookupAccountRequest extends OnLoadRequest {
}
