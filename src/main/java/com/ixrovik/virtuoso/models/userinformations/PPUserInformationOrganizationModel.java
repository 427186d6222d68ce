package com.ixrovik.virtuoso.models.userinformations;

/**
 * An organization of the user information. No caller reads its fields.
 */
public class PPUserInformationOrganizationModel {
}
