/*
 * Shows up to three thumbnails of a list of picture URLs in an inflated layout and opens a preview
 * screen when one is tapped. setPictures stores the URL list, sizes and fills the image views, and
 * registers this view as their click listener. onClick maps the tapped view to an index, and
 * openPreview passes the whole stored list plus that index to CommunityPreviewPicActivity.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.CommunityPreviewPicActivity;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityPicture extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by setPictures and read by openPreview; stays null until a non-empty list has been
	 * given.
	 */
	private ArrayList<String>	picUrls;

	public CommunityPicture( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}

	private Context	context;

	public CommunityPicture( Context context ) {
		super( context );
		init( context );
	}

	private void init( Context context ) {
		this.context = context;
		LayoutInflater.from( context ).inflate( R.layout.view_community_picture, this );
		findViews();
	}

	private NetImageView	picView1;
	private NetImageView	picView2;
	private NetImageView 	picView3;
	private TextView countText;

	private void findViews() {
		picView1 = (NetImageView) findViewById( R.id.ivItemPic1 );
		picView2 = (NetImageView) findViewById( R.id.ivItemPic2 );
		picView3 = (NetImageView) findViewById( R.id.ivItemPic3 );
		countText = (TextView) findViewById(R.id.tv_ItemPicCount);
	}

	/**
	 * An empty list returns before picUrls is stored, leaving any earlier thumbnails and listeners
	 * in place.
	 */
	public void setPictures( ArrayList<String> picUrls, int width ) {
		if( AppUtils.isEmpty( picUrls ) )
			return;
		this.picUrls = picUrls;
		// Each thumbnail height is one third of the given width after subtracting
		// AppUtils.dpToPx(10.0f); with width 330 and that call returning 30, the height is 100.
		int picWidth = (width - AppUtils.dpToPx( 10.0f )) / 3;
		int picSize = picUrls.size();
		if( picSize == 1 ) {
			// INVISIBLE rather than GONE keeps the unused slots in the layout; every branch sets
			// the visibility of the second and third views, so a reused view shows the right
			// number.
			picView2.setVisibility( View.INVISIBLE );
			picView3.setVisibility( View.INVISIBLE );
			ViewGroup.LayoutParams lp = picView1.getLayoutParams();
			lp.height = picWidth;
			picView1.setLayoutParams( lp );
			loadImage( picView1, picUrls, 0 );
			picView1.setTag(R.id.tag_first, picUrls);
			picView1.setOnClickListener( this );
			countText.setVisibility(View.GONE);
		} else if( picSize == 2 ) {
			picView2.setVisibility( View.VISIBLE );
			picView3.setVisibility( View.INVISIBLE );
			ViewGroup.LayoutParams lp = picView1.getLayoutParams();
			lp.height = picWidth;
			picView1.setLayoutParams( lp );
			ViewGroup.LayoutParams lp2 = picView2.getLayoutParams();
			lp2.height = picWidth;
			picView2.setLayoutParams( lp2 );
			loadImage( picView1, picUrls, 0 );
			loadImage( picView2, picUrls, 1 );
			picView1.setOnClickListener( this );
			picView2.setOnClickListener( this );
			countText.setVisibility(View.GONE);
		} else {
			picView2.setVisibility( View.VISIBLE );
			picView3.setVisibility( View.VISIBLE );
			ViewGroup.LayoutParams lp = picView1.getLayoutParams();
			lp.height = picWidth;
			picView1.setLayoutParams( lp );
			ViewGroup.LayoutParams lp2 = picView2.getLayoutParams();
			lp2.height = picWidth;
			picView2.setLayoutParams( lp2 );
			ViewGroup.LayoutParams lp3 = picView3.getLayoutParams();
			lp3.height = picWidth;
			picView3.setLayoutParams( lp3 );
			loadImage( picView1, picUrls, 0 );
			loadImage( picView2, picUrls, 1 );
			loadImage( picView3, picUrls, 2 );
			// With three or more URLs only the first three are loaded, while the label shows the
			// full count.
			countText.setText("共" + picUrls.size() + "张");
			countText.setVisibility(View.VISIBLE);
			picView1.setOnClickListener( this );
			picView2.setOnClickListener( this );
			picView3.setOnClickListener( this );
		}
	}

	private void loadImage( NetImageView imageView, List<String> list, int position ) {
		String url = list.get( position );
		// The placeholder is set before the URL, and each stored entry is treated as a path
		// appended to UrlConstants.cdnBaseUrl.
		imageView.setDefaultImageResId( R.drawable.empty_photo );
		imageView.setImageUrl( UrlConstants.cdnBaseUrl + url );
	}

	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
			case R.id.ivItemPic1:
				openPreview( 0 );
				break;
			case R.id.ivItemPic2:
				openPreview( 1 );
				break;
			// Listeners are only registered on the three thumbnails, so any id other than the
			// first two here is the third one, which opens index 2.
			default:
				openPreview( 2 );
		}
	}

	private void openPreview( int position ) {
		if( AppUtils.isEmpty( picUrls ) )
			return;
		Intent intent = new Intent( context, CommunityPreviewPicActivity.class );
		intent.putStringArrayListExtra( "imgs", picUrls );
		intent.putExtra( "index", position );
		// After starting the activity, the cast below requires context to be an Activity;
		// overridePendingTransition(0, 0) turns off the opening animation.
		context.startActivity( intent );
		((Activity) context).overridePendingTransition( 0, 0 );
	}
}
