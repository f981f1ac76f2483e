/*
 * Adapts a list of SideMenuItem objects to side-menu rows. Position 0 uses a header layout and
 * every other position uses the regular item layout. Each row shows the item's title and, for ids
 * 1 and 9, a count badge. A tap starts the activity chosen by the item's id. The id, not the list
 * position, selects both the badge style and the destination.
 */
package ru.daldeno.screen.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.daldeno.R;
import ru.daldeno.activity.FavoriteActivity;
import ru.daldeno.activity.SubscriptionsActivity;
import ru.daldeno.screen.drafts.DraftsActivity;
import ru.daldeno.screen.eventFeed.EventFeedActivity;
import ru.daldeno.screen.library.LibraryActivity;
import ru.daldeno.screen.misters.MistersActivity;
import ru.daldeno.screen.preferences.PreferencesActivity;
import ru.daldeno.screen.profile.ProfileActivity;
import ru.daldeno.screen.statistics.StatisticsActivity;
import ru.daldeno.util.FontUtils;

public class SideMenuAdapter extends ArrayAdapter<SideMenuItem>{

	/**
	 * Used to start activities and to resolve plural strings. startActivity is called without
	 * FLAG_ACTIVITY_NEW_TASK, so this is expected to be an Activity context.
	 */
	private Context mContext;
	/**
	 * The same list handed to ArrayAdapter, read here directly by position for each item's id and
	 * count.
	 */
	private ArrayList<SideMenuItem> mArrayMenuItems;
	
	public SideMenuAdapter(Context context, ArrayList<SideMenuItem> arrayMenuItems) {
		super(context, R.layout.item_side_menu, arrayMenuItems);
		mContext = context;
		mArrayMenuItems = arrayMenuItems;				
	}
	
	/**
	 * Two view types make the list recycle header rows and item rows separately, so a convertView
	 * passed in always comes from the layout that matches its position.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header.
		return (position == 0) ? 0 : 1;
	}		
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated without a parent, so the layout params on each layout's root element
		// are not applied.
		if (convertView == null) {
			if (position == 0) {
				convertView = View.inflate(parent.getContext(), R.layout.item_side_menu_header, null);
			} else {
				convertView = View.inflate(parent.getContext(), R.layout.item_side_menu, null);
			}			
		}								
		final TextView mTextTitle = (TextView)convertView.findViewById(R.id.textItem);
		FontUtils.setFont(mTextTitle, 2);
		mTextTitle.setText(getItem(position).title);
		LinearLayout mLayoutBadge = (LinearLayout) convertView.findViewById(R.id.layoutBadge); 
		TextView textBadge = (TextView) convertView.findViewById(R.id.textBadge);
		
		// Regular rows start with the badge hidden because a recycled row may still carry the
		// badge of its previous item. The header keeps whatever visibility it already had.
		if (position != 0) {
			mLayoutBadge.setVisibility(View.GONE);
			FontUtils.setFont(textBadge, 2);
		}
		
		RelativeLayout mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);
		
		// Despite its name, this holds the item's id, not its position. It is final so the click
		// listener below can capture it.
		final int itemPosition = mArrayMenuItems.get(position).id;
		
		// Only ids 1 and 9 carry badges, and a count of 0 hides the badge.
		switch (itemPosition) {
			case 1:
				if (mArrayMenuItems.get(position).count == 0) {
					mLayoutBadge.setVisibility(View.GONE);
				} else {
					mLayoutBadge.setVisibility(View.VISIBLE);
					// For id 1 the badge shows the bare number, e.g. a count of 3 gives "3".
					textBadge.setText("" + mArrayMenuItems.get(position).count);
				}
				break;
			case 9: 
				if (mArrayMenuItems.get(position).count == 0) {
					mLayoutBadge.setVisibility(View.GONE);
				} else {
					mLayoutBadge.setVisibility(View.VISIBLE);
					// For id 9 the number is followed by the events plural chosen for that count,
					// e.g. a count of 3 gives "3 " plus the plural form for 3.
					textBadge.setText(mArrayMenuItems.get(position).count + " " +
							            mContext.getResources().getQuantityString(R.plurals.events,
							            mArrayMenuItems.get(position).count));
				}
				break;
		}
		
		// Each getView call sets a new listener, replacing the one bound to the row's previous
		// item.
		mLayoutRoot.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Ids with no case here, such as 8, do nothing when tapped.
				switch (itemPosition) {
					case 0: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext, ProfileActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}	
					case 1: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext, DraftsActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}	
					case 2: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext, StatisticsActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}	
					case 3: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext, MistersActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}
					case 4: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext,
								LibraryActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}
					case 5: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext,
								FavoriteActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}
					case 6: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext,
								SubscriptionsActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}
					case 7: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext,
								PreferencesActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}
					case 9: {
						final Intent intent = new Intent(SideMenuAdapter.this.mContext,
								EventFeedActivity.class);
					    SideMenuAdapter.this.mContext.startActivity(intent);
						break;
					}
				}
			}
		});
					
		return convertView;
	}
}
