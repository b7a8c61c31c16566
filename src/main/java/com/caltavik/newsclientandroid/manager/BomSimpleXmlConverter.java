package com.caltavik.newsclientandroid.manager;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.simpleframework.xml.Serializer;

import retrofit.converter.ConversionException;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

public class BomSimpleXmlConverter extends SimpleXmlConverter {

    private Serializer serializer;

    public BomSimpleXmlConverter(Serializer serializer) {
        super(serializer);
        this.serializer = serializer;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Falls back to UTF-8 only when the body has no MIME type; otherwise the charset is taken
        // from the MIME type.
        String charset = "UTF-8";
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType());
        }
        Reader reader;

        try {
            // Skip a leading UTF-8 byte order mark before handing the stream to the XML parser
            reader = new InputStreamReader(new BOMInputStream(body.in(), false, ByteOrderMark.UTF_8),
                    charset);
            // The cast assumes a plain class. A parameterized type fails here and, like any read
            // or charset error, surfaces as a ConversionException.
            return serializer.read((Class<?>) type, reader);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }
}
