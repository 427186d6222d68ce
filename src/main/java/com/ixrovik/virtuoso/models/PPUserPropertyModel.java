package com.ixrovik.virtuoso.models;

/**
 * One property of the user, its name with the "ppc.api." prefix.
 */
public class PPUserPropertyModel {

    public String sName;

    public String sValue;
}
