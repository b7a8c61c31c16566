package com.caltavik.stitchclientandroid.dto.request;

/**
 * Empty marker interface giving a common type to request objects.
 */
public interface Request {
}
