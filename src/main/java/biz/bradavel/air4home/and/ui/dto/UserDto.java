/*
 * Shows one User as a list row by inflating the dto_user layout and setting only the user's name
 * into its name text view. getItemId returns 0 for every user.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.User;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

public class UserDto extends AbstractDto<User> {

    public UserDto(User item) {
        super(item);
    }

    @Override
    public View createView(Context context, DtoAdapter<User, AbstractDto<User>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_user, null);
    }

    @Override
    public void bindView(Context context, View view, DtoAdapter<User, AbstractDto<User>> dtoAdapter) {
        ((TextView) view.findViewById(R.id.name_textview)).setText(getItem().getName());

    }

    @Override
    public int getItemId() {
        return 0;
    }
}
