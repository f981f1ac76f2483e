/*
 * Map tooltip for one post, inflated from view_map_post_tooltip. setData fills it from a
 * ContentValues row through TooltipPostBinder, loads the preview thumbnail and reveals the content
 * area. open and close toggle the whole view, and both leave the content hidden until the next
 * setData. The distance line is recomputed whenever data or a non-null user location arrives. A
 * tap on the photo or the root opens PostDetailActivity for the stored post.
 */
package ru.daldeno.screen.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.daldeno.R;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;

public class TooltipPostView extends RelativeLayout implements View.OnClickListener{

	private static final String TAG = "TooltipView";	
	private RelativeLayout mLayoutTooltipRoot;
	private RelativeLayout mLayoutContent;
	private TextView mTextDistance;
	private ImageView mImagePhoto;
	private View mView;
	
	/**
	 * Last row passed to setData, or null if that row was null.
	 */
	ContentValues mContentValues;
	
	private int mItemId;
	private int mPostId;
	private double mLat;
	private double mLon;
	private Location mUserLocation;	
	
	public void init() {
		mView = inflate(getContext(), R.layout.view_map_post_tooltip, this);
		FontUtils.setFont(this);
		mLayoutTooltipRoot = (RelativeLayout) mView.findViewById(R.id.layoutTooltipRoot);
		mTextDistance = (TextView) mView.findViewById(R.id.textDistance);				
		mImagePhoto = (ImageView) mView.findViewById(R.id.imagePhoto);
		// The photo and the tooltip root share this view as their listener, so both open the same
		// post detail.
		mImagePhoto.setOnClickListener(this);
		mLayoutTooltipRoot.setOnClickListener(this);		
		mLayoutContent = (RelativeLayout) mView.findViewById(R.id.layoutContent);
		// Content stays hidden until setData receives a non-null row.
		mLayoutContent.setVisibility(View.GONE);
	}
			
	public TooltipPostView(Context context) {
		super(context);
		this.init();
	}

	public TooltipPostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public TooltipPostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

    public void setData(ContentValues values) {
		
    	mContentValues = values;
    	
    	// A null row makes the root invisible while it keeps its layout space. The ids and
    	// coordinates from the previous row are left unchanged.
    	if (mContentValues == null) {
    		mLayoutTooltipRoot.setVisibility(View.INVISIBLE);
    	} else {
    		mLayoutTooltipRoot.setVisibility(View.VISIBLE);
	    	// pass data on to TooltipPostBinder
	    	mItemId = mContentValues.getAsInteger("item_id");
	    	mPostId = mContentValues.getAsInteger("source_id");	    	
	    	mLat = mContentValues.getAsDouble("lat");
			mLon = mContentValues.getAsDouble("lon");
	    	final TooltipPostBinder binder = new TooltipPostBinder();
	    	// mView is this view itself, because inflate with a root returns that root, so the
	    	// binder caches its holder in this view's tag.
	    	binder.bind(mView, getContext(), mContentValues);
	    	String resizedPreview = mContentValues.getAsString("preview_url");
	    	// Requests the icon-size variant of the preview URL before Picasso loads it
	    	// asynchronously into mImagePhoto.
	    	resizedPreview = AppUtils.getResizedMediaUri(resizedPreview, Media.Size.MEDIA_SIZE_ICON);
	        Picasso.with(getContext()).load(resizedPreview).into(mImagePhoto); 
	        updateDistance();
	        mLayoutContent.setVisibility(View.VISIBLE);
    	}
    }
	
	/**
	 * Shows the view with its content hidden, for example while waiting for data; setData then
	 * reveals the content.
	 */
	public void open() {
		this.setVisibility(View.VISIBLE);
		mLayoutContent.setVisibility(View.GONE);
	}
	
	public void close() {		
		this.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Uses the ids from the last non-null setData. Before any such call, both extras are 0.
		final Intent intent = new Intent(getContext(), PostDetailActivity.class);
        intent.putExtra("source_id", mPostId);
        intent.putExtra("item_id", mItemId);
        getContext().startActivity(intent);
	}
	
	public void updateDistance() {
		// Without a known user location the distance reads "?".
		if (mUserLocation != null) {
			final double temp = GeoUtils.distance(mUserLocation.getPos(),
					new GeoPoint(mLat, mLon));
			// The distance is rounded to no decimals and followed by txt_idle_metres, e.g. 153.7
			// becomes "154 " plus that string.
			mTextDistance.setText(String.format("%.0f " + getResources().getString(R.string.txt_idle_metres), temp));
		} else {
			mTextDistance.setText("?");
		}		
	}
	
	public void setUserLocation(Location location) {
		// A null location is ignored, so the last known location and its distance stay shown.
		if (location != null) {
			mUserLocation = location;
			updateDistance();
		}
	}
}
