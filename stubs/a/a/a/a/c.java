// Stand-in for outside code that no registry serves: the screens hand it their start, and it does nothing.
package a.a.a.a;

import android.content.Context;

public class c {
    public static void a(Context context, Object... kits) {
    }
}
