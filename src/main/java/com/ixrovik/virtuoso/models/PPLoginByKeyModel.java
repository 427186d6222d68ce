package com.ixrovik.virtuoso.models;

/**
 * The reply of a login by key: the temporary key, kept in AppSettings as the temp key.
 */
public class PPLoginByKeyModel {
    public String key;
}
