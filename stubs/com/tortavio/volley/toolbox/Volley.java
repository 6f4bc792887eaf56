// Stand-in for the maker's Volley fork (com.tortavio.volley.toolbox.Volley): the app start stamp and the request sequence counter.
package com.tortavio.volley.toolbox;

import java.util.concurrent.atomic.AtomicInteger;

public class Volley {
    /** The time (ms) the process loaded this class, as text; prefixes request sequence ids. */
    public static final String APPSTARTTIME = String.valueOf(System.currentTimeMillis());

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** The next number of the process-wide request sequence, starting at 0. */
    public static int getAndIncrement() {
        return SEQUENCE.getAndIncrement();
    }
}
