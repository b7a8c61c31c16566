package com.jalvibex.library.contracts.capture.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to providers, will specify this provider name
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JalvibexCaptureValueProducerName {
    /**
     * Unique (per provider type) provider name
     */
    String value();
}
