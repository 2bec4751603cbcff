// Stand-in for the Baidu location SDK's location listener.
package com.baidu.location;

public interface c {
    /** A location result. */
    void a(a location);

    /** A result with points of interest; this stand-in sends none. */
    void b(a location);
}
