/*
 * Shows a password of up to eight characters across eight character boxes, either masked or in
 * plain text, with a button that switches between the two. The text is held in one string, and
 * setPassword, showPassword and hidePassword all rewrite the boxes through refreshCharacters.
 * Masked boxes keep the character, draw it in transparent text over the password_char background
 * and mark the view selected. Shown boxes use black text on a transparent background.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordField extends LinearLayout {
    /**
     * Must match the eight boxes found in init; refreshCharacters clears the slots up to this
     * index.
     */
    private final int maxLength = 8;
    private String password = "";
    /**
     * Starts false, so a new field shows the password masked.
     */
    private boolean showingPassword;
    private final List<TextView> characterViews = new ArrayList<>();

    public PasswordField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View rowRoot = LayoutInflater.from(context).inflate(R.layout.widget_password, this, false);
        addView(rowRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView firstCharacter = (TextView) rowRoot.findViewById(R.id.first_character_textview);
        characterViews.add(firstCharacter);

        TextView secondCharacter = (TextView) rowRoot.findViewById(R.id.second_character_textview);
        characterViews.add(secondCharacter);

        TextView thirdCharacter = (TextView) rowRoot.findViewById(R.id.third_character_textview);
        characterViews.add(thirdCharacter);

        TextView fourthCharacter = (TextView) rowRoot.findViewById(R.id.fourth_character_textview);
        characterViews.add(fourthCharacter);

        TextView fifthCharacter = (TextView) rowRoot.findViewById(R.id.fifth_character_textview);
        characterViews.add(fifthCharacter);

        TextView sixthCharacter = (TextView) rowRoot.findViewById(R.id.sixth_character_textview);
        characterViews.add(sixthCharacter);

        TextView seventhCharacter = (TextView) rowRoot.findViewById(R.id.seventh_character_textview);
        characterViews.add(seventhCharacter);

        TextView eighthCharacter = (TextView) rowRoot.findViewById(R.id.eigthth_character_textview);
        characterViews.add(eighthCharacter);

        TextView showPassword = (TextView) rowRoot.findViewById(R.id.show_password_button);
        // Switches between the masked and shown modes and keeps the current text.
        showPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingPassword) {
                    hidePassword();
                } else {
                    showPassword();
                }
            }
        });
    }

    /**
     * Clears every box and resets its background and selection before applying the new text, so no
     * box keeps a state from the old password.
     */
    public void resetPassword(String newPassword) {
        for (TextView textView : characterViews) {
            textView.setText("");
            textView.setBackgroundResource(R.drawable.password_char);
            textView.setSelected(false);
        }
        setPassword(newPassword);
    }

    public void hidePassword() {
        showingPassword = false;
        refreshCharacters();
    }

    public void showPassword() {
        showingPassword = true;
        refreshCharacters();
    }

    /**
     * Requires a non-null password of at most eight characters, since each character index is used
     * to pick one of the eight boxes. Example: "123" masked fills boxes 0 to 2 with transparent
     * digits marked selected and clears boxes 3 to 7.
     */
    protected void refreshCharacters() {
        for (int i = 0; i < password.length(); i++) {
            char chr = password.charAt(i);
            characterViews.get(i).setText(chr + "");
            if (showingPassword) {
                characterViews.get(i).setTextColor(getResources().getColor(android.R.color.black));
                characterViews.get(i).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                characterViews.get(i).setSelected(false);
            } else {
                characterViews.get(i).setTextColor(getResources().getColor(android.R.color.transparent));
                characterViews.get(i).setBackgroundResource(R.drawable.password_char);
                characterViews.get(i).setSelected(true);
            }
        }

        // Unused boxes are emptied and given the background again, which also undoes the
        // transparent background left by the shown mode.
        for (int i = password.length(); i < maxLength; i++) {
            characterViews.get(i).setText("");
            characterViews.get(i).setBackgroundResource(R.drawable.password_char);
            characterViews.get(i).setSelected(false);
        }
    }

    /**
     * Stores the string as given and redraws at once in the current mode.
     */
    public void setPassword(String aPassword) {
        this.password = aPassword;
        refreshCharacters();
    }
}
