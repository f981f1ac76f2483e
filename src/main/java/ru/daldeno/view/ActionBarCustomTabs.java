/*
 * Builds a horizontal RadioGroup of icon-only tabs, with one RadioButton per addItem call, then
 * attaches it either inside a RelativeLayout or as an ActionBar custom view. Add items before
 * attaching. Both attach methods call check(0), which selects the button whose id is 0, and that
 * is the first one added.
 */
package ru.daldeno.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import ru.daldeno.R;
import ru.daldeno.util.AppUtils;

public class ActionBarCustomTabs extends RadioGroup {
    void init () {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
    public ActionBarCustomTabs(Context context) {
        super(context);
        init();
    }

    public ActionBarCustomTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addItem(int iconResourceId) {
        RadioButton rb = new RadioButton(getContext());
        rb.setButtonDrawable(iconResourceId);
        rb.setBackgroundResource(R.drawable.bg_customtab);
        // Ids follow insertion order: the first button gets 0 and the second gets 1, so a checked
        // id equals the tab index.
        rb.setId(getChildCount());

        addView(rb);
        // The cast works because addView gave the button the group's default params, which are
        // LinearLayout params. The margins are raw pixels, not dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rb.getLayoutParams();
        lp.rightMargin = 5;
        lp.leftMargin = 5;
        rb.setLayoutParams(lp);
    }
    public void addTabsToLayout(RelativeLayout mLayoutTabs) {
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(56));
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        check(0);
        setLayoutParams(layoutparams);
        mLayoutTabs.addView(ActionBarCustomTabs.this);
    }

    public void addToActionBar(ActionBar actionBar) {

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(56));
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        check(0);
        setLayoutParams(layoutparams);
        actionBar.setCustomView(ActionBarCustomTabs.this);
        actionBar.setDisplayShowCustomEnabled(true);
    }


}
