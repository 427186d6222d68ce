package com.ixrovik.virtuoso.models;

/**
 * The user a login or a sign-up returns. No caller reads its fields; the request layer keeps the
 * API key itself.
 */
public class PPUserModel {
}
