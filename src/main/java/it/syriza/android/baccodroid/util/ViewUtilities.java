/*
 * Waits 50 ms through a Handler bound to the calling thread's Looper. It then compares the view's
 * visible on-screen height with its measured height.
 */
package it.syriza.android.baccodroid.util;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

public class ViewUtilities {
    public static void AdjustViewFullVerticalVisibility(final View view)
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Rect scrollBounds = new Rect();
                view.getGlobalVisibleRect(scrollBounds);

                int oRight = scrollBounds.right;
                int oLeft = scrollBounds.left;
                // A view measured at 200 px with 120 px visible passes the check below; one with
                // 200 px or 0 px visible does not.
                int oHeightDiff = scrollBounds.bottom - scrollBounds.top;
                int iHeightDiff = view.getMeasuredHeight();
                // Vista visibile solo in parte: la nasconde e la rimostra per forzarne il ridisegno
                if (oHeightDiff < iHeightDiff && oHeightDiff > 0 ) {
                    view.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
        },50);
    }
}
