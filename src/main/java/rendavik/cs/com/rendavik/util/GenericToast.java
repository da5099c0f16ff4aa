/*
 * Maps a duration in milliseconds to a toast length: above 2000 is long, so 2001 is long and 2000
 * is short.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.widget.Toast;

public class GenericToast {

    /** duration 为毫秒，超过 2 秒按长时间显示 */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
