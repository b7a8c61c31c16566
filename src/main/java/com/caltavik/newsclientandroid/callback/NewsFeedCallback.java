/*
 * NewsCallback that keeps a reflective Type given at construction and adds no behavior.
 */
package com.caltavik.newsclientandroid.callback;

import java.lang.reflect.Type;

public class NewsFeedCallback<T> extends NewsCallback<T> {
    private Type type;
    public NewsFeedCallback(Type type) {
        this.type = type;
    }
}
