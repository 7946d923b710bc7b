/*
 * Home screen layout with a search bar pinned to the top and, below it, a web view showing the
 * homepage chosen by HomePageManager. Scroll callbacks from the web view move the address bar
 * between full, mini and hidden by animating its top margin, and mAddrBarState tracks which one it
 * is in. While an animation or its settle delay is running, scroll changes are ignored. Tapping
 * the search bar plays a scale animation and then notifies EnterAddressCallback.
 */
package com.velvilix.videoplusbrowser.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.LeoApplication;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.home.grid.HomeGridItem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LeoHomeView extends RelativeLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	LeoWebview coo123Web;
	RelativeLayout mSearchBarLayout;
	TextView mSearchBar;
	EnterAddressCallback mEnterAddressCallback;
    AddressBarState mAddrBarState = AddressBarState.full;
	/**
	 * Scroll distances in pixels from the last settled baseline that trigger a transition.
	 * Positive values mean the scroll Y has grown.
	 */
	private static final int sFull2MiniTriggerOffset = 20;
	private static final int sMini2HiddenTriggerOffset = 20;
	private static final int sHidden2MiniTriggerOffset = -20;
	private static final int sMini2FullTriggerOffset = -20;
	static final int kPostAnimatedDuration = 200;
    Handler mUIHandler = null;
	/**
	 * Scroll Y recorded when the bar last settled.
	 */
	int mLastTriggerScrollPos = 0;
	final int getFullTopMargin() {
		return 0;
	}

	final int getMiniTopMargin() {
		// Shifts the bar up so that only address_bar_hight of it stays visible. For example, a 120
		// px bar with a 48 px dimension gives -72. This relies on the measured height, so it is
		// valid only after layout.
		return (int) this.getContext().getResources().getDimension(R.dimen.address_bar_hight) - mSearchBarLayout.getMeasuredHeight();
	}

	final int getHiddenTopMargin() {
		return -mSearchBarLayout.getMeasuredHeight();
	}
	public LeoHomeView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		mSearchBarLayout = (RelativeLayout)mInflater.inflate(R.layout.home_search_bar, null);
		mSearchBar = (TextView)mSearchBarLayout.findViewById(R.id.search_bar);
		mSearchBar.setOnClickListener(new SearchBarClickListener(this));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		// A fixed id so that the web view can be placed BELOW the bar.
		mSearchBarLayout.setId(1);
		this.addView(mSearchBarLayout,lp);
		
		coo123Web = new LeoWebview(context);
		coo123Web.setOnhome(true);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(BELOW, mSearchBarLayout.getId());
		lp.addRule(ALIGN_PARENT_BOTTOM);
		this.addView(coo123Web, lp);
		coo123Web.loadUrl(HomePageManager.getInstance(getContext()).getUrl());
		this.coo123Web.setHomeView(this);
		// Created on the constructing thread, so the settle runnable posted by the animation
		// listener runs on that thread.
		mUIHandler = new Handler();
		
	}
    
    /**
     * Pulling 20 px or more past the top (nScrollY <= -20) from mini or hidden animates the bar to
     * full. Both branches target full.
     */
    public void onWebViewOverScroll(int nScrollX, int nScrollY) {
		if (this.mAddrBarState == AddressBarState.mini) {
			if (nScrollY <= LeoHomeView.sMini2FullTriggerOffset) {
				AddressBarAnimation animation = new AddressBarAnimation(this, AddressBarState.full);
				this.mSearchBarLayout.startAnimation(animation);
			}
		} else if (this.mAddrBarState == AddressBarState.hidden) {
			if (nScrollY <= LeoHomeView.sHidden2MiniTriggerOffset) {
				AddressBarAnimation animation = new AddressBarAnimation(this, AddressBarState.full);
				this.mSearchBarLayout.startAnimation(animation);
			}
		}
	}

    public void onWebViewScrollChanged(int l, int t, int oldl, int oldt) {
		// This also stops a new animation from starting on top of a running one.
		if (this.mAddrBarState == AddressBarState.animating || this.mAddrBarState == AddressBarState.postAnimated) return;

		AddressBarAnimation animation = null;
		if (this.mAddrBarState == AddressBarState.full) {
			// Example: with a baseline of 100 in full, reaching t = 120 starts full to mini. The
			// runnable then resets the baseline, so a further 20 px down hides the bar.
			if (t - this.mLastTriggerScrollPos >= LeoHomeView.sFull2MiniTriggerOffset) {
				animation = new AddressBarAnimation(this, AddressBarState.mini);
			}
		} else if (this.mAddrBarState == AddressBarState.mini) {
			if (t - this.mLastTriggerScrollPos >= LeoHomeView.sMini2HiddenTriggerOffset) {
				animation = new AddressBarAnimation(this, AddressBarState.hidden);
			}
		} else if (this.mAddrBarState == AddressBarState.hidden) {
			// From hidden, scrolling back up by 20 px or more from the baseline brings the bar to
			// mini.
			if (t - this.mLastTriggerScrollPos <= LeoHomeView.sMini2FullTriggerOffset) {
				animation = new AddressBarAnimation(this, AddressBarState.mini);
			}
		}
		if (animation != null) {
			this.mSearchBarLayout.startAnimation(animation);
		}
	}
	
    /**
     * Builds HomeGridItems from the item elements in raw homegridpage_data, copying only the
     * title, url and icon_name attributes. On any error it logs the error and returns the items
     * read so far.
     */
    private ArrayList parserWebItemData() {
		ArrayList list = new ArrayList();

		// get the XmlPullParser for  xml file 
		
		InputStreamReader isr = null;
		XmlPullParser xpp = null;
		try {
			Resources res = LeoApplication.getInstance().getResources();
			isr = new InputStreamReader(res.openRawResource(R.raw.homegridpage_data));   
			xpp = XmlPullParserFactory.newInstance().newPullParser();
			
			xpp.setInput(isr);  
			
			int eventType = xpp.getEventType();
			while ( eventType != XmlPullParser.END_DOCUMENT ){
				if (eventType == XmlPullParser.START_TAG){
					if ( xpp.getName().equals("item")) {
						HomeGridItem item = new HomeGridItem();
						int count = xpp.getAttributeCount();
						for ( int j=0; j < count; j++) {
							String key = xpp.getAttributeName(j);
							String value = xpp.getAttributeValue(j);
							if ( key.equals("title")) {
								item.title = value;
							}else if ( key.equals("url")) {
								item.url = value;
							}else if ( key.equals("icon_name")) {
								item.iconName = value;
							}
						}
						list.add(item);
					}	
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {  
				//关闭输入流和资源  
				if( isr != null ) 
					isr.close();   
			} catch( IOException e ) {   
				e.printStackTrace();   
			}
		}
		
		return list;
	}
	
	/**
	 * Uses the cached URL unless HomePageManager.reset() was called.
	 */
	public void reloadForCoo123() {
		coo123Web.loadUrl(HomePageManager.getInstance(getContext()).getUrl());
	}

	public void setCallAddressCallback(EnterAddressCallback callback) {
		mEnterAddressCallback = callback;
	}

	public void setSearchBarVisibility(int visibility){
		mSearchBar.setVisibility(visibility);
	}

}
