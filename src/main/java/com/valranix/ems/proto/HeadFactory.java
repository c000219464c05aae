/*
 * Returns a new device-identity header for a non-null context, or null for a null one.
 */
package com.valranix.ems.proto;

import android.content.Context;

public class HeadFactory {

    public synchronized static ProtoHead getHead(Context _context) {
        if (_context == null) {
            return null;
        }

        return new HeadOfOwnBusi(_context);
    }
}
