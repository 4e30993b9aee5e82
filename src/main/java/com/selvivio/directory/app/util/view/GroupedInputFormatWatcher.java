package com.selvivio.directory.app.util.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;

/**
 * Reformats input by putting a '-' after every GROUPSIZE characters, e.g. "123" becomes "1-2-3".
 */
public class GroupedInputFormatWatcher implements TextWatcher {

    /**
     * Despite the name, this is the separator that is stripped and re-inserted.
     */
    private static final char SPACE_CHAR = '-';
    private static final String SPACE_STRING = String.valueOf(SPACE_CHAR);
    private static final int GROUPSIZE = 1;
    private final EditText editText;
    /**
     * Matches digit groups of GROUPSIZE separated by single whitespace, with a last group of at
     * most GROUPSIZE digits and no trailing whitespace. "1 2 3" and "" both match.
     */
    private final String regexp = "^(\\d{" + GROUPSIZE + "}\\s)*\\d{0,"
            + GROUPSIZE + "}(?<!\\s)$";
    /**
     * Edits to s inside afterTextChanged fire this watcher again; the flag makes those nested
     * calls do nothing.
     */
    private boolean isUpdating = false;

    public GroupedInputFormatWatcher(final EditText editText) {
        this.editText = editText;
    }

    public void beforeTextChanged(final CharSequence s, final int start,
                                  final int count, final int after) {
    }

    public void onTextChanged(final CharSequence s, final int start,
                              final int before, final int count) {

    }

    public void afterTextChanged(final Editable s) {
        final String originalString = s.toString();

        // We need to "format" the string
        if ( !isUpdating && !originalString.matches(regexp ) ) {
            isUpdating = true;

            final LinkedList<Integer> spaceIndices = new LinkedList<Integer>();
            int index = originalString.indexOf( SPACE_CHAR );

            // First, we'll determine all the current positions of spaces in the
            // string
            while ( index >= 0 ) {
                spaceIndices.offerLast( index );
                index = originalString.indexOf( SPACE_CHAR, index + 1 );
            }

            // Next, we'll remove all those spaces
            while ( !spaceIndices.isEmpty() ) {
                // Deleting from the highest index down keeps the remaining stored indices valid.
                final Integer spaceIndex = spaceIndices.removeLast().intValue();
                s.delete( spaceIndex, spaceIndex + 1 );
            }

            // Last, we'll insert the new spaces in all the proper
            // places
            for ( int i = 0; ( i + 1 ) * GROUPSIZE + i < s.length(); i++ ) {
                s.insert( ( i + 1 ) * GROUPSIZE + i, SPACE_STRING );
            }

            // The "editText.setSelection( int )" call
            // handles an odd situation: when the cursor position is to the
            // left of the inserted space following deletion, the cursor
            // will advance to the right of the inserted space if that space
            // is manually entered by the user (i.e. from the keypad); this
            // callback is made twice in this case with the cursor position
            // left of the space, thus if the user entered the space, no
            // situation occurs. however, if the user deleted a character or
            // pasted a string prior to/within a grouping or within the
            // string containing formatting entered text; in this case the
            // space is automatically handled by the callback, however the
            // cursor ends up being on the right side of the space, which is
            // undesirable.
            final int cursorPosition = editText.getSelectionStart();
            // The "> 0" check keeps charAt from reading index -1 when the cursor is at the start.
            if ( cursorPosition > 0
                    && s.charAt( cursorPosition - 1 ) == SPACE_CHAR ) {
                editText.setSelection( cursorPosition - 1 );
            }
            isUpdating = false;
        }
    }

}
