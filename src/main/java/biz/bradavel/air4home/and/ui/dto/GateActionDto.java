/*
 * Fills a list row for one AirAction: its name, a full or empty channel icon and an optional
 * arrow. Cloned channels keep the row's original text colours, which bindView saves in the name
 * view's tag on the first bind. Channels that are not cloned get dark grey text, and the saved tag
 * lets a reused row switch back.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirAction;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

/**
 * GateActionDto class
 * Gate action dto
 *
 */
public class GateActionDto extends AbstractDto<AirAction> {

    /**
     * True with the one-argument constructor; false hides the arrow with GONE, so it takes no
     * space.
     */
    protected boolean mShowArrow;

    public GateActionDto(AirAction action) {
        super(action);
        mShowArrow = true;
    }

    public GateActionDto(AirAction action, boolean showArrow) {
        super(action);
        mShowArrow = showArrow;
    }

    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    public View createView(Context context, DtoAdapter<AirAction, AbstractDto<AirAction>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_gate_action, null);
    }

    @Override
    public void bindView(Context context, View rootView, DtoAdapter<AirAction, AbstractDto<AirAction>> dtoAdapter) {

        AirAction a = getItem();

        TextView name = (TextView) rootView.findViewById(R.id.name_textview);
        // The row's own text colours are kept on first bind, so a reused row can get them back.
        if (name.getTag() == null) {
            name.setTag(name.getTextColors());
        }
        ImageView actionImage = (ImageView) rootView.findViewById(R.id.action_imageview);

        rootView.findViewById(R.id.action_arrow_imageview).setVisibility(mShowArrow ? View.VISIBLE : View.GONE);

        String actionName = getItem().getName();

        if (a.isCloned()) {
            // A cloned channel shows its own name unless the name is invalid, in which case it
            // shows the not-completed text; a channel that is not cloned always shows the
            // available text, whatever its name.
            if (getItem().isNameInvalid()) {
                actionName = context.getString(R.string.devicegatedetails_not_completed);
            }
        }
        else {
            actionName = context.getString(R.string.devicegatedetails_available);
        }

        name.setText(actionName);

        // Show whether the channel is cloned
        if (a.isCloned()) {
            // Restores the colours saved in the tag, undoing the dark grey left by an earlier bind
            // of a channel that wasn't cloned.
            name.setTextColor((ColorStateList) name.getTag());
            actionImage.setImageDrawable(context.getResources().getDrawable(R.drawable.full_channel_icon));
        }
        else {
            // Channels that are not cloned show their name in grey.
            name.setTextColor(context.getResources().getColor(R.color.dark_gray));
            actionImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_channel_icon));
        }
    }
}
