/*
 * A Button that counts down once per second after startTimerTask and stays disabled until the
 * count ends. A java.util.Timer thread sends MSG_TICK to a Handler on the main looper, so
 * timerWorking runs on the main thread and reports each remaining value to an OnTickListener. When
 * the count reaches zero, stopTimerTask resets the count, enables the button, reports the finish
 * and tears down the timer, handler and task. isFinished and isClickble keep a second start or
 * stop from running, and detaching from the window stops the count.
 */
package com.pg.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时按钮
 */

public class CounterButton extends Button {

    /**
     * The what code of the only message the handler acts on.
     */
    private final int MSG_TICK = 1000;

    private Handler mHandler = null;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    // 默认计数
    private final int DEFAULT_TIME = 60;
    private final long PERIOD_TIME = 1000;

    public CounterButton(Context context) {
        super(context);
    }

    public CounterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 总时间
    private int totalTime = DEFAULT_TIME;
    // 当前时间
    private int curentTime = totalTime;
    // 计数、时间回调
    private OnTickListener onTickListener = null;
    // 是否可以开始计时
    private boolean isClickble = true;
    // 是否结束计时
    private boolean isFinished = true;

    /**
     * 函数名称 : startTimerTask
     * <p>功能描述 : 开始计时
     */
    public void startTimerTask() {
        // Both flags are true only while idle, so calls made during a countdown are ignored.
        if (isClickble && isFinished) {
            initTimer();
            isClickble = false;
            isFinished = false;
            setEnabled(false);
            // Reports the full count before any tick, for example 60.
            if (onTickListener != null) onTickListener.onTimerStart(curentTime);
        }
    }

    /**
     * 函数名称 : initTimer
     * <p>功能描述 : 初始化计时器，每秒在主线程计数一次
     */
    private void initTimer() {
        mTimer = new Timer();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK:
                        timerWorking();
                        break;
                }
                // Any other message code falls through to the default handling.
                super.handleMessage(msg);
            }
        };
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The main thread may null the field while this runs, so it is read once.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_TICK);
                }
            }
        };
        // The delay is 0, so the first tick arrives at once. With 60, the ticks report 59 down to
        // 0 over about 59 seconds.
        mTimer.schedule(mTimerTask, 0, PERIOD_TIME);
    }

    /**
     * 函数名称 : timerWorking
     * <p>功能描述 : 计数一次，到0时停止计时
     */
    private void timerWorking() {
        curentTime--;
        // The >= 0 check keeps a negative value from ever reaching the listener.
        if (onTickListener != null && curentTime >= 0) this.onTickListener.onTicking(curentTime);
        // Stops on the tick that reaches 0, so no tick runs below 0.
        if (curentTime <= 0) stopTimerTask();
    }

    /**
     * 函数名称 : stopTimerTask
     * <p>功能描述 : 停止计时并重置时间
     */
    public void stopTimerTask() {
        // isFinished makes a repeated stop, or a stop from onDetachedFromWindow while idle, do
        // nothing.
        if (isFinished) return;
        this.curentTime = this.totalTime;
        setEnabled(true);
        isClickble = true;
        // The listener runs before isFinished is set to true, so a startTimerTask call made inside
        // onTimerFinish is ignored.
        if (onTickListener != null) onTickListener.onTimerFinish();
        this.isFinished = true;

        destroyTimer();
    }

    /**
     * 函数名称 : destroyTimer
     * <p>功能描述 : 销毁计时器
     */
    private void destroyTimer() {
        // Ticks already queued on the handler are removed, so they cannot decrement the count that
        // was just reset.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TICK);
            mHandler = null;
        }
    }


    /**
     * 函数名称 : setTotalTime
     * <p>功能描述 : 设置总时间
     *
     * @param totalTime
     */
    public void setTotalTime(int totalTime) {
        // Rejects zero and negative values before any state changes.
        if (totalTime <= 0) {
            throw new IllegalStateException("Time can not be less than or equal to 0");
        }
        this.totalTime = totalTime;
        // During a countdown only totalTime changes; the new value takes effect when stopTimerTask
        // resets curentTime.
        if (isFinished) {
            this.curentTime = totalTime;
        }
    }

    /**
     * 函数名称 : setOnTickListener
     * <p>功能描述 : 设置计时回调
     *
     * @param onTickListener
     */
    public void setOnTickListener(OnTickListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the Timer thread and handler when the button leaves the window, so they do not
        // keep running after that.
        stopTimerTask();
    }

    // 时间回调接口
    public interface OnTickListener {
        /**
         * 当计时器开始
         *
         * @param currentTime 当前时间
         */
        void onTimerStart(int currentTime);

        /**
         * 计时中
         *
         * @param currentTime 当前剩余时间
         */
        void onTicking(int currentTime);

        /**
         * 计时结束
         */
        void onTimerFinish();
    }
}
