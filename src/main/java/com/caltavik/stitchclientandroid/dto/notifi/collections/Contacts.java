/*
 * Named list type for Contact objects, adding nothing to ArrayList's behaviour.
 */
package com.caltavik.stitchclientandroid.dto.notifi.collections;

import com.caltavik.stitchclientandroid.dto.notifi.Contact;

import java.util.ArrayList;

public class Contacts extends ArrayList<Contact> {

}
