package app.player;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/** Placement helpers for the mini player. */
public class ViewUtils {
    public static void moveTo(View view, float x, float y) {
        view.setX(x);
        view.setY(y);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
