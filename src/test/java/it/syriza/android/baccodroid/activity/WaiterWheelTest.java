/*
 * Opens the waiter login screen from the main screen's waiters menu item, drags its wheel with
 * synthetic touch events, and checks the effect of changing waiter. The move must empty the typed
 * password, and a login with the next waiter's password must then finish the screen with RESULT_OK
 * and that waiter's code in the result intent.
 */
package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;

/** The waiter wheel of the login screen: moving it changes the waiter the password is checked against. */
@RunWith(RobolectricTestRunner.class)
public class WaiterWheelTest extends AppTest {

    @Test
    public void draggingTheWheelSelectsTheNextWaiterAndClearsThePassword() {
        MainActivity main = TestSupport.startApp().get();
        shadowOf(main).clickMenuItem(R.id.bd_menu_waiters_main_activity);
        WaiterLoginActivity login = TestSupport.next(main, WaiterLoginActivity.class).get();
        EditText password = login.findViewById(R.id.bd_activity_waiter_editTextWaiterPassword);
        // Set before the drag so the test can show that moving the wheel clears it.
        password.setText("111");  // Mario's, the waiter shown first
        // a slow drag upwards by a bit more than one row (one waiter is shown)
        View wheel = login.findViewById(R.id.bd_activity_waiter_wheelView);
        // Coordinates are relative to the wheel: the drag starts at its bottom edge and ends a
        // fifth of its height above the top, 1.2 heights in all.
        float h = wheel.getHeight(), x = wheel.getWidth() / 2f;
        // Event times of 0, 1000, 2000 and 3000 ms spread the drag over three seconds, which makes
        // it the slow drag the comment above describes.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, h * 0.4f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x, -h * 0.2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, -h * 0.2f, 0));
        // Changing the selected waiter empties the password field.
        assertEquals("", password.getText().toString());
        password.setText("222");  // Giulia's
        login.findViewById(R.id.bd_activity_waiter_buttonWaiterOK).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Code 2 is the waiter after the one shown first; the default 0 would mean the extra was
        // missing.
        assertEquals(2, shadowOf(login).getResultIntent().getIntExtra("waiter_code", 0));
    }
}
