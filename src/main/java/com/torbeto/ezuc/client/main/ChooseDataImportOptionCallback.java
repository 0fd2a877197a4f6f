package com.torbeto.ezuc.client.main;

/**
 * Answer of the chat-history import choice shown after the first login.
 */
public interface ChooseDataImportOptionCallback {

    /**
     * The day chooser was left without a choice: the first choice is offered again.
     */
    void optionCancelBack();

    /**
     * daysAgoOption is the number of days of history to import, -1 to import none, or -2 to pick
     * another number of days.
     */
    void optionConfirmed(long daysAgoOption);
}
