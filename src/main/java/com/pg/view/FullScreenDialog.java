/*
 * A full-screen dialog that can appear with or without an animation. The plain showDialog only
 * sets the content and shows it. The five-argument showDialog stores a source rectangle and grows
 * the view from it to full screen. dismiss reverses that animation back into the same rectangle,
 * but only when the show animation has finished, and otherwise closes at once. isShowEnd and
 * isDissmiss link the two steps, and superDismiss performs the real close.
 */
package com.pg.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.brarator.pub.R;

/**
 * 全屏对话框，支持中间及弹出动画效果
 */
public class FullScreenDialog extends Dialog {

    /**
     * 中间放大动画的持续毫秒数
     */
    private long durationMillis = 200;
    /**
     * 中间放大的View
     */
    private View view = null;
    /**
     * 要放大的View在屏幕中的初始位置X
     */
    private int x;
    /**
     * 要放大的View在屏幕中的初始位置Y
     */
    private int y;
    /**
     * 要放大的View的初始宽度
     */
    private int width;
    /**
     * 要放大的View的初始高度
     */
    private int height;
    /**
     * 屏幕高度
     **/
    protected int screenHeight;
    /**
     * 屏幕宽度
     **/
    protected int screenWidth;

    /**
     * 显示动画是否已结束
     */
    private boolean isShowEnd = false;

    /**
     * 是否已经准备消失
     */
    private boolean isDissmiss = false;

    /**
     * 全屏对话框，支持中间及弹出动画效果
     *
     * @param context : 当前的上下文
     */
    public FullScreenDialog(Context context) {
        // The screen size is read once here and used as the full size for the scale factors in
        // both animations.
        super(context, R.style.dialog_full_title);
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * 显示对话框
     *
     * @param view : 要显示的View
     */
    public void showDialog(View view) {
        this.setContentView(view);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.show();
        // Cleared on every show, so a dialog that was dismissed before can be dismissed again.
        this.isDissmiss = false;
    }

    /**
     * 显示对话框
     *
     * @param view   : 要显示的View
     * @param x      : 要显示View的初始X
     * @param y      : 要显示View的初始Y
     * @param width  : 要显示View的初始Width
     * @param height : 要显示View的初始Heitght
     */
    public void showDialog(View view, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.setContentView(view);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The animation is built from the stored rectangle before showing, then started on the
        // view after show().
        AnimationSet anim = this.initShowAnimation();
        this.show();
        this.view = view;
        view.startAnimation(anim);
        this.isDissmiss = false;
    }

    private AnimationSet initShowAnimation() {
        AnimationSet set = new AnimationSet(false);
        // With a 540x200 source on a 1080x1920 screen, scaleX is 0.5 and scaleY is about 0.104.
        // The scale pivot is the view's top-left corner, and the translation moves from (x, y) to
        // 0, so the view starts exactly over the source rectangle.
        float scaleY = (float) height / screenHeight;
        float scaleX = (float) width / screenWidth;
        TranslateAnimation translateAnimation = new TranslateAnimation(x, 0, y, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, 1, scaleY, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        // The duration set on the AnimationSet applies to all three child animations.
        set.setDuration(durationMillis);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the animated showDialog sets this, so dismissing before it ends, or after a
                // plain show, closes without the reverse animation.
                isShowEnd = true;
            }

        });
        return set;
    }

    @Override
    public void dismiss() {
        // Blocks a second dismiss, for example a touch outside during the close animation, from
        // starting another animation.
        if (this.isDissmiss) {
            return;
        }
        this.isDissmiss = true;
        if (this.isShowEnd) {
            AnimationSet set = new AnimationSet(false);
            float scaleY = (float) height / screenHeight;
            float scaleX = (float) width / screenWidth;
            // Mirrors the show animation, moving from 0 back to (x, y), shrinking to the source
            // size and fading out.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleX, 1, scaleY, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            set.addAnimation(scaleAnimation);
            set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimation);
            set.setDuration(durationMillis);
            set.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isShowEnd = false;
                    // The real close is posted to run after the animation callback returns,
                    // instead of removing the window from inside it.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            superDismiss();
                        }
                    });
                }
            });
            // view is the one stored by the animated showDialog, the only path that sets
            // isShowEnd.
            view.startAnimation(set);
        } else {
            superDismiss();
        }
    }

    /**
     * Calls Dialog.dismiss directly, because the overridden dismiss would return early once
     * isDissmiss is true.
     */
    private void superDismiss() {
        super.dismiss();
    }
}
