/*
 * Listener for a parsed News result; startXmlService passes null news and error true on failure.
 */
package com.caltavik.newsclientandroid.callback;

import com.caltavik.newsclientandroid.model_xml.News;

//获取网络数据的自定义回调接口
public interface XmlNewsFeedCallback {
    void onResponse(News news, Boolean error);
}
