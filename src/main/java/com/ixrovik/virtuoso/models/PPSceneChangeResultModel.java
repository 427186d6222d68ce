package com.ixrovik.virtuoso.models;

/**
 * The reply of a mode change.
 */
public class PPSceneChangeResultModel {
}
