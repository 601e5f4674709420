/*
 * Drives the job action bar of an ActionBarJobFragment, whose icon views and selection flag it
 * holds as public fields. bindViews wires the three icons to the fragment's click handling and
 * starts in state 6. updateState then switches icon visibility and the select-all flag, and each
 * tap is reported to the fragment's listener as an ActionEvent.
 */
package app.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import events.ActionEvent;
import app.drawables.DrawableIds;
import app.drawables.ViewIds;

public class SelectionPresenter extends FragmentKeyboardHelper {

    private final ActionBarJobFragment fragment2;

    private final int selectAllIconRes = DrawableIds.icon_select_all;
    private final int deselectAllIconRes = DrawableIds.icon_deselect_all;

    public SelectionPresenter(BaseFragment baseFragment) {
        super(baseFragment);
        fragment2 = (ActionBarJobFragment) baseFragment;
    }

    /**
     * The flag is true after state 4, so a tap while it is set moves to state 5 and clears it;
     * otherwise the tap moves to state 4 and sets it.
     */
    private void toggleSelectionIcon() {
        if (fragment2.flag) {
            updateState(5);
        } else {
            updateState(4);
        }
    }

    public void onClick(View v) {
        ActionEvent actionEvent = new ActionEvent();
        if (v.getId() == ViewIds.ivStartIcon) {
            actionEvent.setAction(500);
        } else if (v.getId() == ViewIds.ivItemSelection) {
            actionEvent.setAction(501);
            toggleSelectionIcon();
        } else if (v.getId() == ViewIds.ivDelete) {
            actionEvent.setAction(503);
        }
        // An event goes out for every click, with no action set here when the view is none of the
        // three icons.
        fragment2.getListener().handleEvent(ActionBarJobFragment.TAG, actionEvent);
    }

    public Boolean getSelected() {
        return fragment2.flag ? true : false;
    }

    public void bindViews(View v) {
        fragment2.leftIcon = (ImageView) v.findViewById(ViewIds.ivStartIcon);
        fragment2.rightIcon = (ImageView) v.findViewById(ViewIds.ivItemSelection);
        fragment2.homeIcon =  (ImageView) v.findViewById(ViewIds.ivDelete);
        fragment2.titleView = (TextView) v.findViewById(ViewIds.tvCount);

        fragment2.leftIcon.setOnClickListener(fragment2);
        fragment2.rightIcon.setOnClickListener(fragment2);
        fragment2.homeIcon.setOnClickListener(fragment2);

        updateState(6);
    }

    public void unbindViews() {
        fragment2.leftIcon = null;
        fragment2.rightIcon = null;
        fragment2.homeIcon = null;
        fragment2.titleView = null;
    }

    /**
     * States: 2 hides delete and shows select-all; 3 shows both icons without changing the image
     * or flag; 4 shows both with deselect-all and sets the flag; 5 shows select-all and clears the
     * flag, leaving delete as it was; 6 hides delete and makes the selection icon invisible while
     * keeping its space. Unknown codes change nothing.
     */
    public void updateState(int status) {
        switch (status) {
            case 2:
                fragment2.homeIcon.setVisibility(View.GONE);
                fragment2.rightIcon.setVisibility(View.VISIBLE);
                fragment2.rightIcon.setImageResource(selectAllIconRes);
                fragment2.flag = false;
                break;
            case 3:
                fragment2.homeIcon.setVisibility(View.VISIBLE);
                fragment2.rightIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                fragment2.homeIcon.setVisibility(View.VISIBLE);
                fragment2.rightIcon.setVisibility(View.VISIBLE);
                fragment2.rightIcon.setImageResource(deselectAllIconRes);
                fragment2.flag = true;
                break;
            case 5:
                fragment2.rightIcon.setVisibility(View.VISIBLE);
                fragment2.rightIcon.setImageResource(selectAllIconRes);
                fragment2.flag = false;
                break;
            case 6:
                fragment2.homeIcon.setVisibility(View.GONE);
                fragment2.rightIcon.setVisibility(View.INVISIBLE);
                break;
        }

    }

    public void onPause() {
        // nothing
    }
}
