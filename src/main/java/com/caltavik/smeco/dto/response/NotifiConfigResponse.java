/*
 * Wraps a HashMap from String keys to lists of program strings; NotifiConfigurationCallback passes
 * this map unchanged to IfactorNotifi.setHiddenProgramsForChannel on success.
 */
package com.caltavik.smeco.dto.response;

import java.util.HashMap;
import java.util.List;

public class NotifiConfigResponse {

    private HashMap<String, List<String>> hideProgramsForChannel;

    public HashMap<String, List<String>> getHideProgramsForChannel() {
        return hideProgramsForChannel;
    }

    public void setHideProgramsForChannel(HashMap<String, List<String>> hideProgramsForChannel) {
        this.hideProgramsForChannel = hideProgramsForChannel;
    }
}
