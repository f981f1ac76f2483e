/*
 * Builds a horizontal RadioGroup of text tabs and places it in a LinearLayout, or in an ActionBar
 * as a custom view. Each tab is a fixed 100 by 56 dp button with its radio circle hidden. Buttons
 * take their ids from their insertion index, so check(0) in either attach method selects the first
 * tab added. Add items before attaching.
 */
package ru.daldeno.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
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
import ru.daldeno.util.FontUtils;

public class SwitcherTabs extends RadioGroup {

    void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
    public SwitcherTabs(Context context) {
        super(context);
        init();
    }

    public SwitcherTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addItem(String title) {
        RadioButton radioButton = new RadioButton(getContext());
        // An empty StateListDrawable gives the button no indicator, leaving only the selector
        // background and the text.
        radioButton.setButtonDrawable(new StateListDrawable());
        radioButton.setBackgroundResource(R.drawable.selector_background_switcher_tabs);
        radioButton.setId(getChildCount());
        radioButton.setGravity(Gravity.CENTER);
        FontUtils.setFont(radioButton, 2);
        radioButton.setTextSize(14);
        radioButton.setTextColor(getResources().getColor(R.color.colorWhite));
        radioButton.setText(title);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(100),
                AppUtils.dp2px(56)
        );
        radioButton.setLayoutParams(layoutParams);
        addView(radioButton);
    }
    public void addTabsToLayout(LinearLayout mLayoutTabs) {
        check(0);
        // The container's own params object is given to this group, so the group is sized by the
        // same rules as its container.
        setLayoutParams(mLayoutTabs.getLayoutParams());
        mLayoutTabs.addView(SwitcherTabs.this);
    }

    public void addToActionBar(ActionBar actionBar) {

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(56));
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        check(0);
        setLayoutParams(layoutparams);
        actionBar.setCustomView(SwitcherTabs.this);
        // Without this call the ActionBar does not display the custom view set above.
        actionBar.setDisplayShowCustomEnabled(true);
    }
}
