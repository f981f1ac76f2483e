/*
 * Builds a rules screen of six collapsible sections, each a clickable header ("root") paired with
 * a body that starts hidden. onCreateView looks up every header and body, collapses the bodies,
 * and stores each body as its header's view tag. One shared click listener reads that tag to
 * decide which body to show or hide. The method then applies FontUtils styles to the section
 * titles and description texts and returns the inflated view.
 */
package ru.daldeno.screen.rules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.util.FontUtils;
import ru.daldeno.view.TextViewWithImages;

public class RulesFragment extends Fragment {
    /**
     * Header rows, one per section; each gets the shared listener and carries its matching body as
     * its tag.
     */
    private RelativeLayout mLayoutSection1Root;
    private RelativeLayout mLayoutSection2Root;
    private RelativeLayout mLayoutSection3Root;
    private RelativeLayout mLayoutSection4Root;
    private RelativeLayout mLayoutSection5Root;
    private RelativeLayout mLayoutSection6Root;

    /**
     * Body containers, one per section; they are hidden on creation and shown or hidden only
     * through the shared listener.
     */
    private RelativeLayout mLayoutSection1Body;
    private RelativeLayout mLayoutSection2Body;
    private RelativeLayout mLayoutSection3Body;
    private RelativeLayout mLayoutSection4Body;
    private RelativeLayout mLayoutSection5Body;
    private RelativeLayout mLayoutSection6Body;

    /**
     * One listener serves all six headers, because it finds the body to toggle from the clicked
     * view's tag instead of from a field.
     */
    private View.OnClickListener onBodyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast assumes the tag set in onCreateView is a RelativeLayout; a header clicked
            // without a tag would pass null and fail on the next line.
            RelativeLayout mLayout = (RelativeLayout) v.getTag();
            // Toggles between GONE and VISIBLE only; a body set to INVISIBLE elsewhere would be
            // treated as visible and switched to GONE.
            if (mLayout.getVisibility() == View.GONE) {
                mLayout.setVisibility(View.VISIBLE);
            }
            else {
                mLayout.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // the container.
        View mRootView = inflater.inflate(R.layout.fragment_rules, null);
        mLayoutSection1Body = (RelativeLayout) mRootView.findViewById(R.id.layoutSection1Body);
        mLayoutSection2Body = (RelativeLayout) mRootView.findViewById(R.id.layoutSection2Body);
        mLayoutSection3Body = (RelativeLayout) mRootView.findViewById(R.id.layoutSection3Body);
        mLayoutSection4Body = (RelativeLayout) mRootView.findViewById(R.id.layoutSection4Body);
        mLayoutSection5Body = (RelativeLayout) mRootView.findViewById(R.id.layoutSection5Body);
        mLayoutSection6Body = (RelativeLayout) mRootView.findViewById(R.id.layoutSection6Body);

        // Every section starts collapsed, so the first tap on any header opens it.
        mLayoutSection1Body.setVisibility(View.GONE);
        mLayoutSection2Body.setVisibility(View.GONE);
        mLayoutSection3Body.setVisibility(View.GONE);
        mLayoutSection4Body.setVisibility(View.GONE);
        mLayoutSection5Body.setVisibility(View.GONE);
        mLayoutSection6Body.setVisibility(View.GONE);

        mLayoutSection1Root = (RelativeLayout) mRootView.findViewById(R.id.layoutSection1Root);
        mLayoutSection2Root = (RelativeLayout) mRootView.findViewById(R.id.layoutSection2Root);
        mLayoutSection3Root = (RelativeLayout) mRootView.findViewById(R.id.layoutSection3Root);
        mLayoutSection4Root = (RelativeLayout) mRootView.findViewById(R.id.layoutSection4Root);
        mLayoutSection5Root = (RelativeLayout) mRootView.findViewById(R.id.layoutSection5Root);
        mLayoutSection6Root = (RelativeLayout) mRootView.findViewById(R.id.layoutSection6Root);

        // Listener and tag are both set here, before the view is returned, so no click can reach
        // the listener before the tags exist.
        mLayoutSection1Root.setOnClickListener(onBodyClickListener);
        mLayoutSection2Root.setOnClickListener(onBodyClickListener);
        mLayoutSection3Root.setOnClickListener(onBodyClickListener);
        mLayoutSection4Root.setOnClickListener(onBodyClickListener);
        mLayoutSection5Root.setOnClickListener(onBodyClickListener);
        mLayoutSection6Root.setOnClickListener(onBodyClickListener);

        // Header N is paired with body N; a mismatch here would make a header open another
        // section's body.
        mLayoutSection1Root.setTag(mLayoutSection1Body);
        mLayoutSection2Root.setTag(mLayoutSection2Body);
        mLayoutSection3Root.setTag(mLayoutSection3Body);
        mLayoutSection4Root.setTag(mLayoutSection4Body);
        mLayoutSection5Root.setTag(mLayoutSection5Body);
        mLayoutSection6Root.setTag(mLayoutSection6Body);

        // Titles get FontUtils style 1 and descriptions get style 0 below.
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection1Title), 1);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection2Title), 1);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection3Title), 1);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection4Title), 1);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection5Title), 1);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection6Title), 1);

        ((TextView) mRootView.findViewById(R.id.textSection1Title)).setAllCaps(true);
        ((TextView) mRootView.findViewById(R.id.textSection2Title)).setAllCaps(true);
        ((TextView) mRootView.findViewById(R.id.textSection3Title)).setAllCaps(true);
        ((TextView) mRootView.findViewById(R.id.textSection4Title)).setAllCaps(true);
        ((TextView) mRootView.findViewById(R.id.textSection5Title)).setAllCaps(true);
        ((TextView) mRootView.findViewById(R.id.textSection6Title)).setAllCaps(true);

        // These description views are cast to TextViewWithImages; section 3's text is split into
        // parts, and only part 2 uses that class.
        FontUtils.setFont((TextViewWithImages) mRootView.findViewById(R.id.textSection1Discription), 0);
        FontUtils.setFont((TextViewWithImages) mRootView.findViewById(R.id.textSection2Discription), 0);
        FontUtils.setFont((TextViewWithImages) mRootView.findViewById(R.id.textSection4Discription), 0);
        FontUtils.setFont((TextViewWithImages) mRootView.findViewById(R.id.textSection5Discription), 0);
        FontUtils.setFont((TextViewWithImages) mRootView.findViewById(R.id.textSection6Discription), 0);
        FontUtils.setFont((TextViewWithImages) mRootView.findViewById(R.id.textSection3DiscriptionPart2), 0);

        // The remaining section 3 pieces are plain TextViews, so each cast must match the view
        // class declared in the layout.
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection3Discription), 0);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection3DiscriptionPart1), 0);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection3DiscriptionPart3), 0);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textSection3DiscriptionPart4), 0);

        return mRootView;
    }


}
