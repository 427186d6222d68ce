package com.ixrovik.virtuoso.models.userinformations;

/**
 * A service of the user information. No caller reads its fields.
 */
public class PPUserInformationServiceModel {
}
