/*
 * Shows one ActionIcon as an image row, drawn from the icon's drawable id and marked selected when
 * the icon is selected.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.ActionIcon;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

/**
 * ActionIconDto class
 * Action icon dto
 *
 */
public class ActionIconDto extends AbstractDto<ActionIcon> {

    public ActionIconDto(ActionIcon actionIcon) {
        super(actionIcon);
    }

    @Override
    public int getItemId() {
        // Every row reports id 0, so ids don't tell items apart.
        return 0;
    }

    @Override
    public View createView(Context context, DtoAdapter<ActionIcon, AbstractDto<ActionIcon>> dtoAdapter) {
        // Inflated with no parent; bindView fills it.
        return LayoutInflater.from(context).inflate(R.layout.dto_action_icon, null);
    }

    @Override
    public void bindView(Context context, View rootView, DtoAdapter<ActionIcon, AbstractDto<ActionIcon>> dtoAdapter) {

        ActionIcon i = getItem();

        ImageView iconImage = (ImageView) rootView.findViewById(R.id.icon_imageview);
        iconImage.setImageResource(i.getDrawableId());

        // Selection is set on every bind, so a reused view shows this icon's state and not the
        // previous one's.
        iconImage.setSelected(getItem().isSelected());
    }

}
