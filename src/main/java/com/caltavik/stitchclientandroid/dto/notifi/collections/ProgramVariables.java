/*
 * Named list type holding ProgramVariable objects, with ArrayList behaviour otherwise unchanged.
 */
package com.caltavik.stitchclientandroid.dto.notifi.collections;

import com.caltavik.stitchclientandroid.dto.notifi.ProgramVariable;

import java.util.ArrayList;

public class ProgramVariables extends ArrayList<ProgramVariable> {

}
