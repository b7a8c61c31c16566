/*
 * Named options with typed, defaulted lookup, conversion to a map, and binary serialization
 * through ByteWriter and ByteReader.
 */
package com.jalvibex.library.contracts.options;

import com.jalvibex.library.ByteReader;
import com.jalvibex.library.ByteWriter;
import com.jalvibex.library.DeserializeContext;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public interface OptionsContainer extends Serializable {
    <T> T getOption(String name);
    <T> T getOption(String name, T defaultValue);
    boolean hasOption(String name);
    Map<String, Object> toMap();
    Map<String, Object> getDefaults();

    void serialize(ByteWriter buffer) throws IOException;
    /**
     * Reports failure both through the boolean result and through IOException, so callers need to
     * check the result as well as catch.
     */
    boolean deserialize(ByteReader buffer, DeserializeContext context) throws IOException;
}
