package com.caltavik.stitchclientandroid.dto.request;

/**
 * Body type of a CommonService call that no caller makes.
 */
public class GetContactRequest {
}
