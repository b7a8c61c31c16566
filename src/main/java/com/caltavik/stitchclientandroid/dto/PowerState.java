/*
 * Enumerates six power-condition values, with no fields or behavior.
 */
package com.caltavik.stitchclientandroid.dto;

public enum PowerState {

    NO_POWER,
    PARTIAL_POWER,
    DUSK_TO_DAWN,
    SHOCK_HUMAN,
    SHOCK_ANIMAL,
    FLICKERING_LIGHTS

}
