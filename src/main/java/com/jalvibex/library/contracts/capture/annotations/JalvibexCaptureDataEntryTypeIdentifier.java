package com.jalvibex.library.contracts.capture.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to data entry type class, will specify type identifier to distinguish between
 * data entries from different providers
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JalvibexCaptureDataEntryTypeIdentifier {
    /**
     * Type identifier.
     */
    String value();
}
