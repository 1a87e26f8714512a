/*
 * Shows a per-second countdown in a TextView and reports elapsed seconds through onTick and the
 * end through onFinished. One Runnable reposts itself every second on a main-looper Handler.
 * start, pause and resume each cancel pending callbacks first, so only one chain runs.
 */
package cn.m4399.ad.advert.video;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.m4399.ad.R;
import cn.m4399.ad.support.AppContext;

public abstract class CountdownTimer {
    TextView textView;
    Handler handler = new Handler(Looper.getMainLooper());

    final int totalSeconds;
    int remainingSeconds;

    public CountdownTimer(TextView text, int durationMillis) {
        textView = text;
        // Integer division truncates: 15900 ms gives 15 seconds, and anything under 1000 ms gives
        // 0, so isRunning is false from the start.
        totalSeconds = durationMillis / 1000;
        remainingSeconds = totalSeconds;
    }

    final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // With totalSeconds 3, start shows 3; the runs at 1, 2 and 3 s show 3, 2 and 1 and
            // report 1, 2 and 3. The run at 4 s sees 0, calls onFinished and stops reposting.
            if (remainingSeconds > 0) {
                updateText();
                --remainingSeconds;

                // 总时长减去剩余时长，等同于已播放的时长
                onTick(totalSeconds - remainingSeconds);
                handler.postDelayed(this, 1000);
            } else if (remainingSeconds == 0) {
                onFinished();
            }
        }
    };

    protected void onTick(int elapsedDurationInS) {
    }

    protected abstract void onFinished();

    private void cancelCallbacks() {
        handler.removeCallbacks(tickRunnable);
        // Passing null also removes the hide Runnable posted by finishCountdown.
        handler.removeCallbacksAndMessages(null);
    }

    private void updateText() {
        textView.setVisibility(View.VISIBLE);
        textView.setText(formatDuration(remainingSeconds));
    }

    /**
     * After release the timer cannot be started or resumed again, because handler and textView are
     * null.
     */
    public void release() {
        cancelCallbacks();
        handler = null;
        textView = null;
    }

    public void pause() {
        cancelCallbacks();
    }

    /**
     * resume does not redraw; the text changes at the next tick, one second later.
     */
    public void resume() {
        cancelCallbacks();
        handler.postDelayed(tickRunnable, 1000);
    }

    public void start() {
        cancelCallbacks();
        updateText();
        handler.postDelayed(tickRunnable, 1000);
    }

    public void finishCountdown() {
        // Forcing zero makes a still-pending tick call onFinished instead of counting on. The view
        // shows 0 at once and is hidden one second later.
        remainingSeconds = 0;
        textView.setText(formatDuration(remainingSeconds));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public boolean isRunning() {
        return remainingSeconds > 0;
    }

    private String formatDuration(int duration) {
        return AppContext.get().getString(R.string.m4399ad_fmt_video_duration, duration);
    }
}
