/*
 * Receives the edited text from DialogHelper.showEditDialog when the user taps Done.
 */
package com.ixrovik.presencepro.storybook.listeners;

public interface TextInputListener {
    void onTextEntered(String text);
}
