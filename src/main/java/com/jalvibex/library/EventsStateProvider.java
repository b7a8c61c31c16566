/*
 * Gives a raw map of state; EventSink merges the maps of all its registered providers.
 */
package com.jalvibex.library;

import java.util.HashMap;

public interface EventsStateProvider {
    HashMap getEventsState();
}
