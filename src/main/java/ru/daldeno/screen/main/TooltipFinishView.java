/*
 * Inflates view_map_walk_finish as a prompt about finishing a walk. Calling open(walkId) makes it
 * visible and rebinds both buttons to that walk. Reject deletes the walk's rows and starts
 * QuestService, while confirm deletes them and opens GenerateWalkActivity. Before open is called,
 * both buttons only hide the view.
 */
package ru.daldeno.screen.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.daldeno.DataProvider;
import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.screen.generateWalk.GenerateWalkActivity;
import ru.daldeno.util.FontUtils;
import ru.daldeno.view.TextViewWithImages;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public class TooltipFinishView extends RelativeLayout{

	private static final String TAG = "QuestTooltipView";
	/**
	 * Walk id from the last open call. showData copies it into a final local so each listener
	 * keeps the id it was built with.
	 */
	private int mWalkId;
	private RelativeLayout mLayoutTooltipRoot;
	private TextView mTextConfirm;
	private TextView mTextReject;
	private TextViewWithImages mTextMessage;	
	private GeoPoint mPosition;	
	private ContentValues mContentValues;
	
	/**
	 * Called from every constructor. The listeners set here only close the view, and showData
	 * replaces them once open runs.
	 */
	public void init() {
		inflate(getContext(), R.layout.view_map_walk_finish, this);
		mLayoutTooltipRoot = (RelativeLayout) findViewById(R.id.layoutTooltipRoot);
		mTextConfirm = (TextView) findViewById(R.id.textConfirm);
		mTextReject = (TextView) findViewById(R.id.textReject);
		mTextMessage = (TextViewWithImages) findViewById(R.id.textMessage);
		mTextConfirm.setAllCaps(true);
		mTextReject.setAllCaps(true);				
		FontUtils.setFont(mTextMessage,0);
		FontUtils.setFont(mTextConfirm,1);
		FontUtils.setFont(mTextReject,1);
		mTextConfirm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				close();				
			}
		});
		mTextReject.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				close();				
			}
		});				
	}
		
	public TooltipFinishView(Context context) {
		super(context);
		this.init();
	}

	public TooltipFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public TooltipFinishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	} 
	
	public void close() {
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Visibility is changed before the listeners are rebuilt, so like any view update this must
	 * run on the UI thread.
	 */
	public void open(int walkId) {
		this.setVisibility(View.VISIBLE);
		mWalkId = walkId;
		showData();
	}
	
	/**
	 * Deletes the DataProvider walk rows whose source_id equals walkId. The id is passed as a
	 * selection argument rather than written into the selection string.
	 */
	private void deleteWalk(int walkId) {
		getContext().getContentResolver().delete(DataProvider.Walks.CONTENT_URI,
				"source_id = ?",
				new String [] {Integer.toString(walkId)});
	}
	
	private void showData() {		
		final int walkId = mWalkId;
		String message = getResources().getString(R.string.txt_walk_finish);
		// String.format with no arguments still parses the text as a format string, so a literal
		// percent sign in txt_walk_finish must be written as %%.
		mTextMessage.setText(String.format(message));
		mTextReject.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The view is hidden first, then the rows are deleted synchronously on the calling
				// thread before the service starts.
				close();
				deleteWalk(walkId);				
				QuestService.start(v.getContext());
			}
		});
		mTextConfirm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				close();
				deleteWalk(walkId);
				v.getContext().startActivity(new Intent(v.getContext(), GenerateWalkActivity.class));
			}
		});
	}
}
