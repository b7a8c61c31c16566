package com.jalvibex.library.contracts.capture.annotations;

import com.jalvibex.library.contracts.capture.JalvibexCaptureDataEntry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to value consumer classes, will allow to specify what data entry type
 * can be used by this consumer
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JalvibexCaptureComponentDataEntryType {
    /**
     * Class extended from JalvibexCaptureDataEntry this consumer can operate with
     */
    Class<? extends JalvibexCaptureDataEntry> value();
}
