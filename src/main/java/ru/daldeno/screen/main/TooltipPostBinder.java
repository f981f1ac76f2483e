/*
 * Fills a post tooltip from a ContentValues row: title, optional text, author name and avatar,
 * comment count and rating. A ViewHolder cached in the view's tag stores the looked-up child
 * views, so later binds of the same view skip findViewById. The avatar comes from MisterUtils,
 * using the rank parsed from user_color and the gender. When is_anonymous is "1", a fixed
 * anonymous name and icon are used instead.
 */
package ru.daldeno.screen.main;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.view.TagListView;

public class TooltipPostBinder {
	
	public void bind(View view, Context context, ContentValues values) {
		// The tag must be either null or a ViewHolder left by an earlier bind, because any other
		// tag object makes this cast fail.
		ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        
        final Integer user_id = values.getAsInteger("user_id");
        // source_id is unboxed to int, so the row must contain it. user_id stays boxed and may be
        // null.
        final int source_id = values.getAsInteger("source_id");
        
        FontUtils.setFont(holder.textTitle, 1);
        // textDistance gets only its font here; TooltipPostView sets its text.
        FontUtils.setFont(holder.textDistance, 0);
        FontUtils.setFont(holder.textDescription, 0);
        FontUtils.setFont(holder.textUserName, 1);
        FontUtils.setFont(holder.textCommentsCount, 1);
        FontUtils.setFont(holder.textRating, 1);
        
        holder.textTitle.setText(values.getAsString("caption"));
        holder.textTitle.setAllCaps(true);
        
        final String postText = values.getAsString("post_text");
        // A null or empty post_text hides the description.
        if (TextUtils.isEmpty(postText)) {
        	holder.textDescription.setVisibility(View.GONE);
        } else {
        	holder.textDescription.setVisibility(View.VISIBLE);
        	holder.textDescription.setText(postText);
        }         
        
        // Only the exact string "1" counts as anonymous; null, "0" or "true" all show the author.
        final boolean isAnonymous = "1".equals(values.getAsString("is_anonymous"));
        if (isAnonymous) {
        	holder.textUserName.setText(context.getResources().getString(R.string.txt_anonymous_post_male));
            holder.imageUserPic.setImageResource(R.drawable.icon_male_feed_blue);
        } else {
        	// Same exact-"1" test: "1" gives gender 1, and anything else, including null, gives 0.
        	final int userGender = "1".equals(values.getAsString("gender")) ? 1 : 0;
        	final String userAvatarColor = values.getAsString("user_color");
        	final int userRank = MisterUtils.fromString(userAvatarColor);
        	final int userAvatarResourceId = MisterUtils.getFeedResourceId(userRank, userGender);
        	holder.imageUserPic.setImageResource(userAvatarResourceId);
        	final String userName = values.getAsString("username");
        	holder.textUserName.setText(userName);
        }
        
        // A missing or empty comments_count shows "0", and unread_count is then ignored.
        if (TextUtils.isEmpty(values.getAsString("comments_count"))) {
        	holder.textCommentsCount.setText("0");
        } else {
        	// Unread comments are subtracted from the total, so the count shows read comments
        	// only. For example, comments_count 10 with unread_count 4 shows "6". An unread count
        	// of zero or less subtracts nothing.
        	int countUnread = 0;
        	if (!TextUtils.isEmpty(values.getAsString("unread_count"))) {
        		if (values.getAsInteger("unread_count") > 0) {        			
    				countUnread = values.getAsInteger("unread_count");        					
        		}
        	}        	
        	final int countComments = values.getAsInteger("comments_count");
        	holder.textCommentsCount.setText(Integer.toString(countComments - countUnread));
        }
        
        // The rating is shown verbatim as a string, or "0" when it is missing or empty.
        if (TextUtils.isEmpty(values.getAsString("rating"))) {
        	holder.textRating.setText("0"); 
        } else {
        	holder.textRating.setText(values.getAsString("rating"));
        }
	}
	
	
	/**
	 * Holds the looked-up children of one tooltip view. Any field whose id is absent from the
	 * layout stays null.
	 */
	public static class ViewHolder {

		public TextView textTitle;
		public TextView textDescription;
		public TagListView textTags;
		public TextView textUserName;
        public ImageView imageUserPic;
        public ImageView imageComments;
        public TextView textCommentsCount;
        public ImageView imagePhoto;
        public TextView textRating;
        public ImageView imageVoteUp;
        public ImageView imageVoteDown;
		public TextView textDistance;
		
        public ViewHolder(View view) {
        	
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textDescription = (TextView) view.findViewById(R.id.textDescription);
        textTags = (TagListView) view.findViewById(R.id.textTags);
        textUserName = (TextView) view.findViewById(R.id.textUserName);
        imageUserPic = (ImageView) view.findViewById(R.id.imageUserPic);
        imageComments = (ImageView) view.findViewById(R.id.imageComments);
        textCommentsCount = (TextView) view.findViewById(R.id.textCommentsCount);
        imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
        textRating = (TextView) view.findViewById(R.id.textRating);        
        imageVoteUp = (ImageView) view.findViewById(R.id.imageVoteUp);
        imageVoteDown = (ImageView) view.findViewById(R.id.imageVoteDown);
        textDistance = (TextView) view.findViewById(R.id.textDistance);
        
        }
	}
}
