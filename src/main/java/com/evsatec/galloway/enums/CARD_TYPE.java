/*
 * Kinds of card: COMPLETED_WORKOUT makes the comment card editable, and any other type makes it
 * read-only.
 */
package com.evsatec.galloway.enums;

public enum CARD_TYPE {
    COMPLETED_WORKOUT,
    WORKOUT_HISTORY_ITEM,
}
