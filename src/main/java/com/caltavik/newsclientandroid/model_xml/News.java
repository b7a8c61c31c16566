package com.caltavik.newsclientandroid.model_xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The RSS document: an rss element holding one channel.
 */
@Root(name = "rss", strict = false)
public class News {

    @Element(name = "channel", required = false)
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
