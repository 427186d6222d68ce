package com.ixrovik.virtuoso.models;

/**
 * The reply of a login by key. No caller reads its fields.
 */
public class PPLoginByKeyModel {
}
