/*
 * Drives an action button through five states, Searching, Ready, Opening, Error and Success, each
 * shown by an image and label chosen in updateView. Callers change the state with startOpening,
 * markReady, markSearching, showError and showSuccess. Error returns to Searching after 2.2
 * seconds and Success to Ready after 1.2 seconds. Opening returns to Ready after 8 seconds if it
 * is still opening. While opening, a spinning overlay plays, the button fades to half opacity and
 * presses are ignored. View work is posted to the UI thread, so each change shows on a later pass
 * rather than at once.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.VibrationHelper;

public class DeviceGateButton extends FrameLayout {
    public enum ButtonState {Searching, Ready, Opening, Error, Success}

    protected ImageButton button;
    protected TextView label;
    protected View overlay;
    protected Animation fadeAnimation;
    protected AnimationSet overlayAnimation;
    protected Handler handler;
    protected ButtonState state;
    /**
     * A single runnable reused across starts, so stopAnimations can remove the same instance from
     * handler.
     */
    protected Runnable pendingReset;
    /**
     * Listener for the inner image button; setOnClickListener is overridden to store it here
     * instead of on the frame.
     */
    protected OnClickListener clickListener;

    protected boolean animating = false;

    public DeviceGateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        handler = new Handler();
        state = ButtonState.Searching;
        // Inflated with no parent, so the root's own layout attributes from XML are dropped and
        // addView supplies default layout params.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.device_gate_button, null);
        addView(rootView);

        button = (ImageButton) rootView.findViewById(R.id.solo_imagebutton);
        label = (TextView) rootView.findViewById(R.id.solo_button_label);
        overlay = rootView.findViewById(R.id.overlay_imageview);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses while Opening are dropped. With no listener set, a press also skips the
                // vibration.
                if (state == ButtonState.Opening) {
                    return;
                }

                if (clickListener != null) {
                    VibrationHelper.vibrate(getContext());
                    clickListener.onClick(view);
                }
            }
        });

        // Shows the initial Searching look after 800 ms, using a separate handler from the one
        // that runs the reset runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        }, 800);
    }

    public void showError() {
        this.state = ButtonState.Error;
        stopAnimations();

        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VibrationHelper.vibratePattern(getContext());
                } catch (Exception e) {
                    // ignore
                }
                updateView();
            }
        });

        // Returns to Searching after 2.2 s whatever the state is then, so a state set within that
        // time is overwritten.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = ButtonState.Searching;
                updateView();
            }
        }, 2200);
    }

    public void startOpening() {
        this.state = ButtonState.Opening;
        startAnimations();
        updateView();

        // Falls back to Ready after 8 s, but only if nothing has moved the state away from
        // Opening.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == ButtonState.Opening) {
                    state = ButtonState.Ready;
                    updateView();
                }
            }
        }, 8000);
    }

    public void markReady() {
        // Only a Searching button becomes Ready; in Opening, Error or Success the call does
        // nothing.
        if (this.state == ButtonState.Searching) {
            this.state = ButtonState.Ready;
            stopAnimations();
            updateView();
        }
    }

    public void markSearching() {
        // Only a Ready button goes back to Searching; an Opening button keeps its state.
        if (this.state == ButtonState.Ready) {
            this.state = ButtonState.Searching;
            stopAnimations();
            updateView();
        }
    }

    public void showSuccess() {
        this.state = ButtonState.Success;
        stopAnimations();

        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Scales the button up by 10% around its centre, with an overshoot bounce over
                    // 400 ms. The centre is measured inside the posted runnable.
                    float x = button.getWidth() / 2.0f;
                    float y = button.getHeight() / 2.0f;
                    ScaleAnimation sa = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, x, y);
                    sa.setDuration(400);
                    sa.setInterpolator(new OvershootInterpolator());
                    button.startAnimation(sa);
                    VibrationHelper.vibrate(getContext());
                } catch (Exception e) {
                    // ignore
                }
                updateView();
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes back to Ready after 1.2 s, whatever the state is then.
                state = ButtonState.Ready;
                updateView();
            }
        }, 1200);
    }


    protected void stopAnimations() {
        // Cancels the pending 10 s reset, so it does not replay the fade-in after a stop.
        handler.removeCallbacks(pendingReset);

        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    animating = false;
                    // Before the first startAnimations both animations are null, so cancel throws
                    // and the catch just clears the flag.
                    overlayAnimation.cancel();
                    fadeAnimation.cancel();
                    overlay.clearAnimation();
                    overlay.setVisibility(INVISIBLE);
                } catch (Exception e) {
                    animating = false;
                }
            }
        });
    }

    protected void startAnimations() {
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    animating = true;
                    // Built inside the posted runnable, so the overlay's width and height are
                    // already measured for the rotation pivot.
                    overlayAnimation = new AnimationSet(true);
                    overlayAnimation.setInterpolator(new LinearInterpolator());

                    Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    overlayAnimation.addAnimation(alphaAnimation);

                    Animation rotateAnimation = new RotateAnimation(
                            0,
                            360,
                            overlay.getWidth() / 2f,
                            overlay.getHeight() / 2f);
                    rotateAnimation.setDuration(1000);
                    // Ten repeats give eleven one-second turns, about 11 s of spinning in all.
                    rotateAnimation.setRepeatCount(10);
                    overlayAnimation.addAnimation(rotateAnimation);

                    overlay.setVisibility(VISIBLE);
                    overlay.startAnimation(overlayAnimation);

                    fadeAnimation = new AlphaAnimation(1f, 0.5f);
                    fadeAnimation.setDuration(300);
                    // fillAfter keeps the button at half opacity after the 300 ms fade ends.
                    fadeAnimation.setFillAfter(true);
                    button.startAnimation(fadeAnimation);
                    // Created once and reused, so removeCallbacks in stopAnimations finds the
                    // exact instance that was posted.
                    if (pendingReset == null) {
                        pendingReset = new Runnable() {
                            @Override
                            public void run() {
                                overlayAnimation.cancel();
                                Animation anim = new AlphaAnimation(0.5f, 1f);
                                anim.setDuration(300);
                                button.startAnimation(anim);
                            }
                        };
                    }
                    // After 10 s the overlay animation is cancelled, cutting the 11 s spin short,
                    // and the button fades back from 0.5 to full opacity.
                    handler.postDelayed(pendingReset, 10000);
                } catch (Exception e) {
                    animating = false;
                }
            }
        });
    }

    protected void updateView() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Error shows the error image with a retry label. The other states share the
                // normal image and differ only in their label, and Success shows no label.
                if (state == ButtonState.Error) {
                    button.setImageResource(R.drawable.btn_error);
                    label.setText(R.string.button_retry);
                } else if (state == ButtonState.Ready) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(R.string.button_press);
                } else if (state == ButtonState.Searching) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(R.string.button_get_closer);
                } else if (state == ButtonState.Opening) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText(R.string.button_opening);
                } else if (state == ButtonState.Success) {
                    button.setImageResource(R.drawable.btn_normal);
                    label.setText("");
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
