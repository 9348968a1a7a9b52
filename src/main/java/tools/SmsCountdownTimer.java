/*
 * Takes over the given TextView for the countdown. It stores the view's text at construction so
 * that onFinish can restore it.
 */
package tools;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "send code" link: disabled and showing the seconds left, then back to its
 * text.
 */
public class SmsCountdownTimer extends CountDownTimer {

    private final TextView view;
    private final CharSequence text;

    public SmsCountdownTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setClickable(false);
        // Rounded up: 59001 ms shows 60s and 1 ms shows 1s, so 0s never appears.
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
        view.setClickable(true);
    }
}
