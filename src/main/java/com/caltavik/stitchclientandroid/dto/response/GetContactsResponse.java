package com.caltavik.stitchclientandroid.dto.response;

import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts;

/**
 * Wrapper class for Retrofit response.
 */

@SuppressWarnings("serial")
public class GetContactsResponse extends Contacts {
}
