/*
 * Contract for one serializable capture record with a source, a timestamp, a custom data map and a
 * flag for bypassing timing checks. Entries support pooling through reset and returnToPool and can
 * be tied to the provider that hosts them. Serialization comes in two forms, through an
 * EntrySerializer or through a ByteWriter. Deserialization reads from a ByteReader with a context
 * and reports its outcome as a boolean.
 */
package com.jalvibex.library.contracts.capture;

import com.jalvibex.library.DeserializeContext;
import com.jalvibex.library.ByteReader;
import com.jalvibex.library.ByteWriter;
import com.jalvibex.library.EntrySerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public interface JalvibexCaptureDataEntry extends Serializable {
    String getSource();
    void setSource(String source);

    long getTimestamp();
    void setTimestamp(long timestamp);

    Map<String, Object> getCustomData();
    void setCustomData(Map<String, Object> data);

    boolean bypassTimingCheck();
    void setBypassTimingCheck(boolean bypass);

    void reset();
    void returnToPool();

    void setHostingComponent(JalvibexCaptureDataProvider<?> provider);

    void serialize(EntrySerializer serializer);

    void serialize(ByteWriter elementWriter) throws IOException;

    boolean deserialize(ByteReader elementReader, DeserializeContext deserializeContext) throws IOException;
}
