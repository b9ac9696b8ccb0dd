/*
 * While the owning LongToast is not stopped, the countdown shows its toast on each tick and
 * cancels it when finished.
 */
package com.norvirel.mobilesdk.util;

import android.os.CountDownTimer;

final class LongToastTimer extends CountDownTimer {
    
    LongToast longToast;
    
    /* Constructor. */
    protected LongToastTimer() {
        super(0,0);
    }

    /* Overrides CountDownTimer */
    @Override
    public void onTick(long millisUntilFinished) {
        // longToast must be set before the timer starts, because it is dereferenced on each tick.
        if (!longToast.stopped) {
            longToast.toast.show();
        }
    }

    /* Overrides CountDownTimer */
    @Override
    public void onFinish() {
        if (!longToast.stopped) {
            longToast.toast.cancel();
        }
    }
}
