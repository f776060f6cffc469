/*
 * Pages through panel photos, one page per TaskFragment.imageCount, and page index i shows the
 * image whose idImg is i + 1 in TaskFragment.historyList. When a swiped-to photo is missing and
 * the listener allows it, PhotoPageChangeListener locks paging and stores the 1-based id in
 * TaskFragment.imageFlag and connection.imageState, then sends message 115 to the panel.
 * updateDownloadProgress writes progress into the current page's text. updatePhotoFragment adds
 * TaskFragment.deviceData.image to historyList, draws it on the page tagged imageFlag and unlocks
 * paging. Tapping a photo writes its base64 text to a file and opens FullScreenViewActivity.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvoria.common.DisableViewPager;
import com.syvoria.common.ListenerH;
import com.syvoria.common.TouchImageView;
import com.syvoria.proto.PanelConfig;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

public class PhotoFragment extends Fragment {

    private Handler handler;
    /**
     * Linear search for the first image whose boxed idImg equals i; images with a null id are
     * skipped, and null is returned when none matches.
     */
    private PanelConfig.Image findPhotoById(int i) {
		PanelConfig.Image img;
		for (Iterator<PanelConfig.Image> iter = TaskFragment.historyList.iterator(); iter.hasNext(); ) {
			img = iter.next();
			if (img.idImg != null && img.idImg == i) {
				return img;
			}
		}
		return null;
	}

    private DisableViewPager viewPager;
    private TouchImageView imageView;
    private TextView progressText;
    private OnPhotoListener listener;
    /**
     * True after a fresh onCreateView and after resetPhotoState; while it is set, page selections
     * request nothing. updatePhotoFragment clears it.
     */
    private boolean needsRefresh;

private class PhotoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	
	public PhotoPageChangeListener(){
		
	}
	
	@Override
	public void onPageSelected(int displayIndex){
		int indexRequested;
		new StringBuilder().append("Photofrag PageListener position=").append(displayIndex);
		if (needsRefresh) {
		}
		else {
			// photo refresh on swipe
			indexRequested = displayIndex + 1;
            // Page index 0 maps to photo id 1.
            TaskFragment.imageFlag = indexRequested;
            PanelConfig.Image pos = findPhotoById(indexRequested);
            // Only photos missing from historyList are requested, and only when the listener
            // allows it. Paging then stays locked until updatePhotoFragment, or the error path in
            // showPhotoAt, unlocks it.
            if (pos == null && listener.canRequestPhoto() ) {
            	viewPager.setPagingEnabled(false);
            	new StringBuilder().append("PageListener !photoExist requesting NEW idPhoto=").append(TaskFragment.imageFlag);
		        TaskFragment.connection.imageState = indexRequested;
            	// A fresh Image with empty data replaces the previous one before the request, so
            	// the incoming data fills a new object.
            	TaskFragment.deviceData.image = new PanelConfig.Image();
            	TaskFragment.deviceData.image.data = "";
                TaskFragment.connection.sendMessageToPanel(115, Integer.toString(TaskFragment.imageFlag), "", 0, "");
            }
		}        
	}
	
}

/**
 * Lines are joined without separators, so line breaks are dropped: "ab" then "cd" gives "abcd".
 */
public static String readFileToString(String filePath) throws IOException {
	BufferedReader reader = new BufferedReader(new FileReader(filePath));
    String line = null;
    String result = "";
    while ((line = reader.readLine()) != null) {
            result += line;
    }
    reader.close();
    return result;
}
	

private class PhotoPagerAdapter extends PagerAdapter {
	
	public PhotoPagerAdapter(){
		
	}
	
	@Override
	public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject){
		paramViewGroup.removeView((View)paramObject);
	}
	
	@Override
	public int getCount(){
		// The page count comes from the shared TaskFragment.imageCount.
		return TaskFragment.imageCount;
	}
	
	@Override
	public Object instantiateItem(ViewGroup paramViewGroup, int paramInt){
		View localView = getActivity().getLayoutInflater().inflate(R.layout.photo_slide_pager, paramViewGroup, false);
		// The tag holds the 1-based image id, so findViewWithTag(TaskFragment.imageFlag) finds this
		// page.
		localView.setTag(paramInt + 1);
		// The lambda captures this page's index, so tapping page 2 shows photo id 3.
		localView.findViewById(R.id.idPhotoToDisplay).setOnClickListener(v -> showFullScreen(paramInt + 1));
        // While a download is pending (imageState above 0), new pages show the progress layout,
        // and when imageIndex is negative its text reads waitingCapturing. Otherwise the stored
        // photo is drawn.
        if(TaskFragment.connection.imageState > 0) {
	       	showProgress(localView, true);
	       	if (TaskFragment.imageIndex < 0) {
		       	progressText = (TextView) localView.findViewById(R.id.pbPhotoProgressPercentage);
		       	if (progressText != null) {
		       		progressText.setText(getString(R.string.waitingCapturing));
		       	}
	       	}
        }
		else {
			showPhotoAt(localView, paramInt);
		}
		paramViewGroup.addView(localView);
		return localView;
	}

	@Override
	public boolean isViewFromObject(View paramView, Object paramObject)
	{
		// Each page object is its own view, which is what instantiateItem returns.
		return paramObject == paramView;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject){
		View view = (View) paramObject;
        progressText = (TextView) view.findViewById(R.id.pbPhotoProgressPercentage);
	}
	
}
	
	/**
	 * Implemented by the hosting activity; onAttach requires it.
	 */
	public interface OnPhotoListener
	{
		public abstract boolean canRequestPhoto();
		public abstract ConnectionState getConnectState();
		public abstract void onPhotoReset();
	}
	
	/**
	 * position is 0-based. The base64 text is decoded with default flags into a bitmap drawn on
	 * imageView, which showPhotoAt sets just before calling. It returns false for a missing photo,
	 * invalid base64 (IllegalArgumentException) or bytes that do not decode.
	 */
	private boolean loadBitmap(int position) {
		
		
		 PanelConfig.Image img = findPhotoById(position + 1);
	        if (img != null) {
	        	byte[] bytos;
				try {
					bytos = Base64.decode(img.data, 0);
		        	if (bytos == null) {
		        		throw (new IOException("error Base64.decode"));
		        	}
		            Bitmap myBitmap = BitmapFactory.decodeByteArray(bytos, 0, bytos.length);
		            if (myBitmap == null) {
		            	throw (new IOException("error BitmapFactory.decodeByteArray"));
		            }
	                imageView.setImageBitmap(myBitmap);
	                return true;
				} catch (IOException | IllegalArgumentException e) {
				}
	        }
        return false;
		
	}
	
	/**
	 * Writes the base64 text of the photo with this 1-based id to a "base64.bin" file of the app's
	 * files directory, which FullScreenViewActivity reads and shows.
	 */
	private void showFullScreen(int id) {
		PanelConfig.Image img = findPhotoById(id);
		if (img == null) return;
		// The name is filesDirPath followed by the id and "base64.bin"; for id 3 this is
		// filesDirPath + "3base64.bin". If writing fails, no activity is started.
		String path = TaskFragment.filesDirPath + id + "base64.bin";
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(img.data);
		} catch (IOException e) {
			return;
		}
		startActivity(new Intent(getActivity(), FullScreenViewActivity.class).putExtra("filePath", path));
	}

	public DisableViewPager getViewPager() {
		return viewPager;
	}
	
	public void onAttach(Activity paramActivity)
	  {
	    super.onAttach(paramActivity);
	    try
	    {
	      this.listener = ((OnPhotoListener)paramActivity);
	    }
	    catch (ClassCastException localClassCastException)
	    {
	      throw new ClassCastException(paramActivity.toString() + " must implement OnPhotoListener");
	    }
	  }
	
	public void onAttach(Context paramActivity)
	{
		super.onAttach(paramActivity);
		if ((paramActivity instanceof Activity)) {
			Activity localActivity = (Activity)paramActivity;

			try
			{
			  this.listener = ((OnPhotoListener)localActivity);;
			}
			catch (ClassCastException localClassCastException)
			{
				throw new ClassCastException(localActivity.toString() + " must implement OnPhotoListener");
			} 
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle){
		    new StringBuilder().append("Photofrag onCreateView() TaskFragment.totPhotoNum=").append(TaskFragment.imageCount);
			getActivity().setRequestedOrientation(13);
		    this.handler = new Handler();
			
			View localView = paramLayoutInflater.inflate(R.layout.photo_fragment, paramViewGroup, false);
			
	        viewPager = (DisableViewPager) localView.findViewById(R.id.view_pager_photo_slide);
	        // A restored view allows paging only when connected and no download is pending; a
	        // fresh view starts with paging off and needsRefresh set.
	        if (paramBundle != null) {
	        	needsRefresh = false;
				if (this.listener.getConnectState() == ConnectionState.isConnected 
						&& TaskFragment.connection.imageState == 0) {
			        viewPager.setPagingEnabled(true);
				}
				else {
			        viewPager.setPagingEnabled(false);
				}
	        } else {
		        needsRefresh = true;
		        viewPager.setPagingEnabled(false);
	        }
	        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter();
	        viewPager.setAdapter(photoPagerAdapter);
			viewPager.setPageTransformer(true, new ListenerH());
			CirclePageIndicator photoPageIndicator = (CirclePageIndicator)localView.findViewById(R.id.titlesphoto);
	        photoPageIndicator.setViewPager(viewPager);
	        // Page changes are received through the indicator, which forwards the pager's events
	        // to this listener.
	        photoPageIndicator.setOnPageChangeListener(new PhotoPageChangeListener());
			float f = getResources().getDisplayMetrics().density;
			photoPageIndicator.setFillColor(getResources().getColor(R.color.selection_light_blue));
			photoPageIndicator.setStrokeColor(Color.WHITE);
			photoPageIndicator.setStrokeWidth(1.0F);
			photoPageIndicator.setRadius(f * 6.0F);
			// The indicator is shown only when imageIndex is zero or more.
			if (TaskFragment.imageIndex >= 0) {
				photoPageIndicator.setVisibility(View.VISIBLE);
			} else {
				photoPageIndicator.setVisibility(View.GONE);
			}
	        
			
			localView.post(new Runnable()
			{
				public void run()
				{
				}
			});
	        
	        return localView;
	 }
	
	public void onDestroy() {
		super.onDestroy();
		// Restores portrait orientation when the resources mark the app as portrait only.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public void onDetach()
	{
		super.onDetach();
	}
	
	public void onResume() {
		super.onResume();
		TaskFragment.currentScreen = Screen.PHOTO;
	}
	
	public void onSaveInstanceState(Bundle paramBundle)
	{
		super.onSaveInstanceState(paramBundle);
	}
	
	public void onViewCreated(View paramView, Bundle paramBundle) {
		super.onViewCreated(paramView, paramBundle);
	}
	
	public void resetPhotoState(){
		// needsRefresh is set before moving to page 0, so that move requests no photo.
		this.listener.onPhotoReset();
		needsRefresh = true;
        TaskFragment.imageFlag = -1;
		viewPager.setCurrentItem(0);
	}
	
	public void showDecodeError(View view){
		// Clearing imageState first means later pages show stored photos instead of the progress
		// layout. A null view is replaced by the page tagged imageFlag; if none exists, only the
		// state is reset.
		TaskFragment.connection.imageState = 0;
		if (view == null) {
			view = viewPager.findViewWithTag(TaskFragment.imageFlag);
			if (view == null) return;
		}
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbPhotoProgress);
        progressText = (TextView) view.findViewById(R.id.pbPhotoProgressPercentage);
		TouchImageView photoImage = (TouchImageView) view.findViewById(R.id.idPhotoToDisplay);
		LinearLayout photoProgress = (LinearLayout) view.findViewById(R.id.llPhotoProgress);
		photoImage.setVisibility(View.GONE);
		photoProgress.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		progressText.setVisibility(View.VISIBLE);
		progressText.setText(getString(R.string.decodingImageError));
	}

	public void showProgress(View paramView, boolean imageInProgress){
		TouchImageView localImageView = (TouchImageView) paramView.findViewById(R.id.idPhotoToDisplay);
		LinearLayout progressLayout = (LinearLayout) paramView.findViewById(R.id.llPhotoProgress);
		ProgressBar photoProgress = (ProgressBar) paramView.findViewById(R.id.pbPhotoProgress);
		// true hides the image and shows the progress bar; false shows the image and hides the
		// whole progress layout.
		if (imageInProgress) {
			localImageView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			photoProgress.setVisibility(View.VISIBLE);
		}
		else {
			localImageView.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		}
	}

	public void showPhotoAt(View paramView, int displayIndex){
		showProgress(paramView, false);
		imageView = (TouchImageView) paramView.findViewById(R.id.idPhotoToDisplay);
		// A failed load shows the decoding error and unlocks paging only when no download is
		// pending; during a download the page is left as it is.
		if(!loadBitmap(displayIndex)) {
			if(TaskFragment.connection.imageState == 0) {
				showDecodeError(paramView);
		        viewPager.setPagingEnabled(true);
			}
		}
	}

	public void updateDownloadProgress(final int percent){
	    if (getActivity() != null) {
			// Posted to the UI thread; the text goes to whichever progressText was set last, and
			// nothing happens when it is null.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String str = getActivity().getString(R.string.downloadImage) + " " + percent + "%";
					if (progressText != null) { progressText.setText(str); }
				}
			});
	    }
	}
	
	public void updatePhotoFragment() {
		if (!isAdded()) return;
        new StringBuilder().append("Photofrag updatePosFragment() TaskFragment.idPhoto=").append(TaskFragment.imageFlag);
		// needsRefresh is cleared first. If the page for imageFlag is not instantiated, the method
		// returns before the image is added to historyList.
		needsRefresh = false;
		View view = viewPager.findViewWithTag(TaskFragment.imageFlag);
		if (view == null) return;
        TaskFragment.historyList.add(TaskFragment.deviceData.image);
		showPhotoAt(view, TaskFragment.imageFlag-1);	// imageFlag is 1-based
		viewPager.setPagingEnabled(true);
	}
	
}
