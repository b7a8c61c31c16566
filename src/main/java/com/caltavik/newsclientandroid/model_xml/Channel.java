/*
 * Maps a channel's item elements, listed directly under it, to NewsItem objects; items stays null
 * when none appear.
 */
package com.caltavik.newsclientandroid.model_xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Channel {

    @ElementList(inline = true, required = false, name = "item")
    private List<NewsItem> items;

    public List<NewsItem> getItems() {
        return items;
    }
}
