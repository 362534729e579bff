/*
 * Plain AsyncQueryHandler overriding no callbacks, so completions of its operations are ignored.
 */
package nl.sollerex.jepp.content;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class SimpleQueryHandler extends AsyncQueryHandler {

    public SimpleQueryHandler(ContentResolver cr) {
        super(cr);
    }
}
