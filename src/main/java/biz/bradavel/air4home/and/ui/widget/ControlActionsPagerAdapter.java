/*
 * Shows air actions as tappable icon tiles spread over pager pages, with one horizontal row per
 * ControlActionsPage. Each page view is built fresh in instantiateItem from the pages list and the
 * currently selected action. Each tile is tagged with its action's view tag, so updateSelection
 * can later find it in the pager and move the highlight. Taps and long presses go to listeners
 * together with an index and a last-one flag, both worked out by scanning every page.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.IconResolver;
import biz.bradavel.air4home.and.model.AirAction;

import java.util.ArrayList;
import java.util.List;

public class ControlActionsPagerAdapter extends PagerAdapter {

    /**
     * Page order in this list is pager order; addPage appends to it and getPages exposes the same
     * list.
     */
    protected List<ControlActionsPage> pages = new ArrayList<>();
    protected Context context;

    protected OnActionClickListener actionListener;
    protected OnActionLongClickListener longClickListener;
    /**
     * Action whose tile is drawn selected; addPage sets it to the first action of the first
     * non-empty page added, and updateSelection replaces it.
     */
    protected AirAction selectedAction;

    public ControlActionsPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((View) object);
        } catch (Exception e) {
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ControlActionsPage page = pages.get(position);

        View pageView = createPageView(context, page);
        // The tag includes the position, e.g. position 2 gives "ControlActionsPageView2".
        pageView.setTag("ControlActionsPageView" + Integer.toString(position));

        container.addView(pageView);

        return pageView;
    }

    public void addPage(ControlActionsPage page) {
        pages.add(page);

        // Only the first added page that holds actions supplies the default selection; later pages
        // leave it alone.
        if (selectedAction == null && page.getActionCount() > 0) {
            selectedAction = page.getAction(0);
        }
    }

    public View createPageView(Context context, ControlActionsPage page) {
        LinearLayout pageView = new LinearLayout(context);
        pageView.setOrientation(LinearLayout.HORIZONTAL);
        pageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(context);

        for (AirAction action : page.getActions()) {
            View actionView = createActionView(action, context, inflater);
            actionView.setTag(action.getActionViewTag());

            pageView.addView(actionView);
        }

        return pageView;
    }

    protected View createActionView(final AirAction action, Context context, LayoutInflater inflater) {
        // Inflating with a null parent leaves the tile without parent layout params until it is
        // added to the horizontal row.
        View deviceView = inflater.inflate(R.layout.pager_control_device_item, null, false);

        deviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {

                    boolean isLast = false;
                    int realIndex = 0;
                    // every page is searched; the last match wins
                    for (int i = 0; i < pages.size(); i++) {
                        List<AirAction> actions = pages.get(i).getActions();
                        for (int k = 0; k < actions.size(); k++) {
                            try {
                                if (actions.get(k).equals(action)) {
                                    isLast = k == actions.size() - 1;
                                    // Here realIndex is the position within the matching page, and
                                    // isLast says whether the action ends that page, e.g. the
                                    // third of three actions on a page gives realIndex 2 and
                                    // isLast true.
                                    realIndex = k;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    actionListener.onActionClick(action, realIndex, isLast, v);
                }
            }
        });
        deviceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    ControlActionsPage last = pages.get(pages.size() - 1);
                    // isLast is true only for the final action of the final page, not for the end
                    // of any earlier page.
                    boolean isLast = last.getAction(last.getActionCount() - 1).equals(action);
                    // realIndex is the action's position across all pages, to match isLast.
                    int realIndex = 0;
                    int offset = 0;
                    for (int i = 0; i < pages.size(); i++) {
                        List<AirAction> actions = pages.get(i).getActions();
                        // The break leaves only the inner loop, so a match on a later page still
                        // overwrites realIndex.
                        for (int k = 0; k < actions.size(); k++) {
                           if (actions.get(k).equals(action)) {
                                // Earlier pages add their sizes, e.g. pages of 4 and 3 actions put
                                // the second action of page two at 4 + 1 = 5.
                                realIndex = offset + k;
                                break;
                            }
                        }
                        offset += actions.size();
                    }
                    longClickListener.onActionLongClick(action, realIndex, isLast, v);
                }

                // Returning false leaves the long press unconsumed, so the tile can still deliver
                // its click when the finger lifts.
                return false;
            }
        });

        View channelLayout = deviceView.findViewById(R.id.channel_layout);
        // With no selection yet, tiles keep the layout's default selected state.
        if (selectedAction != null) {
            channelLayout.setSelected(selectedAction.equals(action));
        }

        String actionName = action.getName();
        // An action flagged with an invalid name shows the action_not_completed text instead.
        if (action.isNameInvalid()) {
            actionName = context.getString(R.string.action_not_completed);
        }

        TextView deviceName = deviceView.findViewById(R.id.name_textview);
        deviceName.setText(actionName);

        // IconResolver maps the action's icon value to a drawable resource id.
        int resId = IconResolver.getIconResource(action.getIcon());
        ImageView buttonImageView = deviceView.findViewById(R.id.icon_imageview);
        buttonImageView.setImageDrawable(context.getResources().getDrawable(resId));

        return deviceView;
    }

    /**
     * Only tiles currently in the pager's view tree are found by tag; detached pages pick up the
     * new selectedAction when they are instantiated again.
     */
    public void updateSelection(ViewPager viewPager, AirAction action) {
        try {
            selectedAction = action;

            // Every action's tile is unhighlighted first, so the previous selection is cleared
            // wherever it was before the new one is marked.
            for (ControlActionsPage page : pages) {
                for (AirAction controlAction : page.getActions()) {
                    View actionView = viewPager.findViewWithTag(controlAction.getActionViewTag());
                    if (actionView != null) {
                        actionView.setSelected(false);
                    }
                }
            }
            View actionView = viewPager.findViewWithTag(action.getActionViewTag());
            if (actionView != null) {
                actionView.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index and lastOne carry the within-page position and the end-of-page flag computed in the
     * click handler.
     */
    public interface OnActionClickListener {
        void onActionClick(AirAction action, int index, boolean lastOne, View view);
    }

    /**
     * For long presses, index counts across all pages and lastOne marks the very last action
     * overall.
     */
    public interface OnActionLongClickListener {
        void onActionLongClick(AirAction action, int index, boolean lastOne, View view);
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ControlActionsPage> getPages() {
        return pages;
    }

    public void setActionListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
