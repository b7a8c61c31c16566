package com.jalvibex.library.contracts.capture.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to consumer entry type class, will specify what provider names can request value from a data entries of this type
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JalvibexCaptureComponentControllingOptions {
    /**
     * Subscriber names or "false" value
     */
    String[] value();
}
