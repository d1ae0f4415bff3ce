/*
 * Fragment for the favorites tab. On creation and on every resume it reloads the favorite list
 * from the favorite URL into Favorite_Acitivity_info_table via SetDiscountActivitiesList. After
 * each reload it reads the FavoriteListChanged preference that CommercialActivity raises, clears
 * it, and tells the host activity through FavoriteUpdateReqListener whether the favorites changed.
 */
package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.utils.SetDiscountActivitiesList;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class FavoriteTab extends Fragment
{
	private TextView mTextView;
	
	/**
	 * The host activity must implement FavoriteUpdateReqListener; on a failed cast favoriteReq
	 * stays null, and notifyFragUpdate calls it without a null check.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try
		{
			favoriteReq = (FavoriteUpdateReqListener)activity;
		}
		catch(ClassCastException e)
		{
			e.printStackTrace();
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View newsLayout = inflater.inflate(R.layout.favorite_tab, container, false);
		return newsLayout;
	}

	/**
	 * Runs after onCreateView, so getView() returns the inflated favorite_tab layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		mTextView = (TextView)getView().findViewById(R.id.titlebar_title);
		mTextView.setText("收藏");
		
		setListViewAdapter();		
		
		super.onActivityCreated(savedInstanceState);
	}

	private void setListViewAdapter()
	{
		String urlString = getActivity().getString(R.string.favorite_address);
		SetDiscountActivitiesList mSetActivitiesList = new SetDiscountActivitiesList
		(
		    getActivity(), 
		    getView(), 
		    R.id.favorite_discount_event_list,
		    "Favorite_Acitivity_info_table"
		);
		mSetActivitiesList.setListViewAdapterWithData(urlString);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}
		
    public interface FavoriteUpdateReqListener
    {
    	public void notifyFavoriteTab(boolean updateFavorites);
    } 
    
    private FavoriteUpdateReqListener favoriteReq;
    
    /**
     * Consumes the change flag: it reports true once after a change and resets the flag, and
     * reports false otherwise.
     */
    private void notifyFragUpdate()
   	{
    	SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());    
    	boolean newSetting = mSharedPreferences.getBoolean("FavoriteListChanged", false);    	
    	if (newSetting == true)
    	{
    		SharedPreferences.Editor mEditor = mSharedPreferences.edit();           
        	mEditor.putBoolean("FavoriteListChanged", false);
        	mEditor.commit();
        	favoriteReq.notifyFavoriteTab(true);
    	}
    	else
    	{
    		favoriteReq.notifyFavoriteTab(false); 
    	}
    	    	
   	}
    
    @Override
    public void onResume()
    {    	
       // The list is rebuilt on every resume, so favorites changed on a detail page appear when
       // the user returns to this tab.
       setListViewAdapter();
    	
       notifyFragUpdate();
    	
       MobclickAgent.onPageStart("收藏");
       super.onResume();
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    	 MobclickAgent.onPageEnd("收藏");
    }
}
