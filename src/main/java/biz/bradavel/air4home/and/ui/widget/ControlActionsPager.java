/*
 * Shows a list of actions in a ViewPager, in pages of at most four, with arrows that hint at
 * further pages, and keeps one action selected. Callers fill the list with addAction or
 * clearActions and then call rebuildPages. rebuildPages splits the list into pages, builds a fresh
 * adapter and jumps to the page that holds the selection. When an action in the adapter is
 * clicked, it becomes the selection and the registered listener is told. On a later pass, the
 * selection is pushed to the adapter and the page and arrows are synced again.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirAction;

import java.util.ArrayList;
import java.util.List;

public class ControlActionsPager extends FrameLayout {
    public interface ActionSelectedListener {
        void onActionSelected(AirAction action);
    }

    protected ViewPager viewPager;
    protected ImageView previousArrow;
    protected ImageView nextArrow;
    /**
     * Index of the page on screen, kept in step by the page listener and by syncPageToSelection.
     */
    protected int currentPage ;
    protected ControlActionsPagerAdapter adapter;
    /**
     * Source list for rebuildPages; changes to it show only after the next rebuild.
     */
    protected List<AirAction> actions = new ArrayList<>();
    protected AirAction selectedAction;
    protected ActionSelectedListener actionSelectedListener;

    public ControlActionsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowRoot = inflater.inflate(R.layout.control_actions_pager, this, false);
        this.viewPager = (ViewPager) rowRoot.findViewById(R.id.actions_view_pager);
        this.previousArrow = (ImageView) rowRoot.findViewById(R.id.viewpager_previous_arrow);
        this.nextArrow = (ImageView) rowRoot.findViewById(R.id.viewpager_next_arrow);

        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Swipes update the stored page and the arrows here; programmatic jumps do the
                // same in syncPageToSelection.
                currentPage = position;
                updateArrows(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        addView(rowRoot);
    }

    /**
     * Counts pages until the first one whose actions contain the selection. If no page holds it,
     * the loop runs out and the index equals the page count. Needs rebuildPages to have set the
     * adapter first.
     */
    public void syncPageToSelection() {
        int numPage = 0;
        for (ControlActionsPage page : adapter.getPages()) {
            List<AirAction> pageActions = page.getActions();
            if (pageActions.contains(selectedAction)) {
                break;
            }
            numPage++;
        }
        currentPage = numPage;
        this.viewPager.setCurrentItem(currentPage);
        updateArrows(currentPage);
    }

    public void rebuildPages(Context context) {
        viewPager.setAdapter(null);
        adapter = new ControlActionsPagerAdapter(context);

        adapter.setActionListener(new ControlActionsPagerAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(final AirAction action, int position, boolean lastOne, View view) {
                // The field is set at once so the getters see the click. The adapter and page
                // update is posted to run after this callback returns, so the listener below is
                // called before that update.
                selectedAction = action;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setActionSelected(action);
                    }
                });

                if (actionSelectedListener != null) {
                    actionSelectedListener.onActionSelected(action);
                }
            }
        });

        // Needs at least one action: when the selection is not in the list, the first action is
        // taken, and get(0) on an empty list throws.
        if (!actions.contains(selectedAction)) {
            selectedAction = actions.get(0);
        }

        // Pages are cut in runs of four. With 10 actions the loop takes ranges 0-4, 4-8 and 8-10.
        // The next range is 10-10, which is empty and ends the loop, leaving pages of 4, 4 and 2
        // actions.
        int endIndex = actions.size() >= 4 ? 4 : actions.size();
        List<AirAction> pageActions = actions.subList(0, endIndex);
        int idx = 0;

        while (!pageActions.isEmpty() && idx < actions.size()) {
            ControlActionsPage page = new ControlActionsPage();
            // Copies the elements into the page, since pageActions is only a view onto actions.
            for (AirAction a : pageActions) {
                page.addAction(a);
            }

            adapter.addPage(page);
            idx += pageActions.size();
            endIndex = actions.size() - idx >= 4 ? idx + 4 : actions.size();
            pageActions = actions.subList(idx, endIndex);
        }

        // The selection is pushed to the adapter before the adapter is attached, and then the
        // pager jumps to the page that holds it.
        adapter.updateSelection(viewPager, selectedAction);
        viewPager.setAdapter(adapter);
        syncPageToSelection();

        // With a single action, the pager is hidden but keeps its space.
        viewPager.setVisibility(actions.size() == 1 ? View.INVISIBLE : View.VISIBLE);
    }


    public void setActionSelected(AirAction action) {
        selectedAction = action;
        adapter.updateSelection(viewPager, selectedAction);
        syncPageToSelection();
    }

    public void addAction(AirAction action) {
        actions.add(action);
    }

    public void clearActions() {
        actions.clear();
    }

    public AirAction getActionSelected() {
        return selectedAction;
    }

    public List<AirAction> getActions() {
        return actions;
    }

    public AirAction getSelectedAction() {
        return selectedAction;
    }

    /**
     * Works in 1-based page numbers. The first page hides the back arrow, the last page hides the
     * forward arrow, middle pages show both, and a single page hides both.
     */
    private void updateArrows(int index) {
        int n = adapter.getCount();
        int currentPage = index + 1;

        if (n > 1) {
            if (currentPage == n) { // last page
                previousArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else if (currentPage == 1) { // first page
                previousArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            } else {
                previousArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            }
        } else {
            previousArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops the notifications.
     */
    public void setOnActionSelectedListener(ActionSelectedListener listener) {
        actionSelectedListener = listener;
    }
}
