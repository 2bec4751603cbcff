// Stand-in for the Baidu mobile statistics SDK (its short-named entry points): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class b {
    /** Page start. */
    public static void a(Context context) {
    }

    /** Page end. */
    public static void b(Context context) {
    }

    /** Event with its label. */
    public static void a(Context context, String eventId, String label) {
    }
}
