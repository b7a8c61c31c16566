package com.jalvibex.library.contracts.capture.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to provider or subscriber class, will specify this provider name
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JalvibexCaptureComponentName {
    /**
     * Unique (per provider type) provider name
     */
    String value();
}
