/*
 * A number pad of ten digit keys plus delete and done, each of which forwards its press to one
 * registered listener. Every key gets its own click handler in init. A digit key reports its fixed
 * value, 0 to 9, through onDigit, while delete and done call their own methods. The pad keeps no
 * text or state of its own, so building the entered value is left to the listener.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;

public class Keyboard extends LinearLayout {
    /**
     * One callback per kind of key; digits arrive as int values 0 to 9, not as characters.
     */
    public interface KeyboardKeyListener {
        public void onDigit(int digit);
        public void onDone();
        public void onDelete();
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and while it is null every
     * press is dropped.
     */
    private KeyboardKeyListener listener;

    /**
     * Built from XML; init wires every key before the view is used.
     */
    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so addView can give it full width and content height.
        View rowRoot = inflater.inflate(R.layout.widget_keyboard, this, false);
        addView(rowRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each digit handler passes a constant that matches its key. The listener is checked on
        // every press, so a listener set after init still takes effect.
        TextView keyboardZero = (TextView) rowRoot.findViewById(R.id.keyboard_zero);
        keyboardZero.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(0);
                }
            }
        });

        TextView keyboardOne = (TextView) rowRoot.findViewById(R.id.keyboard_one);
        keyboardOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(1);
                }
            }
        });

        TextView keyboardTwo = (TextView) rowRoot.findViewById(R.id.keyboard_two);
        keyboardTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(2);
                }
            }
        });

        TextView keyboardThree = (TextView) rowRoot.findViewById(R.id.keyboard_three);
        keyboardThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(3);
                }
            }
        });

        TextView keyboardFour = (TextView) rowRoot.findViewById(R.id.keyboard_four);
        keyboardFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(4);
                }
            }
        });

        TextView keyboardFive = (TextView) rowRoot.findViewById(R.id.keyboard_five);
        keyboardFive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(5);
                }
            }
        });

        TextView keyboardSix = (TextView) rowRoot.findViewById(R.id.keyboard_six);
        keyboardSix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(6);
                }
            }
        });

        TextView keyboardSeven = (TextView) rowRoot.findViewById(R.id.keyboard_seven);
        keyboardSeven.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(7);
                }
            }
        });

        TextView keyboardEight = (TextView) rowRoot.findViewById(R.id.keyboard_eight);
        keyboardEight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(8);
                }
            }
        });

        TextView keyboardNine = (TextView) rowRoot.findViewById(R.id.keyboard_nine);
        keyboardNine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDigit(9);
                }
            }
        });

        // Delete only reports the press; removing a digit is up to the listener.
        TextView deleteButton = (TextView) rowRoot.findViewById(R.id.keyboard_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        // Done signals completion; the pad does not clear or disable itself afterwards.
        TextView doneButton = (TextView) rowRoot.findViewById(R.id.keyboard_done);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
    }

    /**
     * Can be called at any time, including with null to stop delivery.
     */
    public void setOnKeyboardKeyListener(KeyboardKeyListener listener) {
        this.listener = listener;
    }
}
