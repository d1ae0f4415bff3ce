package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.mirara.creditdiscount.utils.SetDiscountActivitiesList;
import com.umeng.analytics.MobclickAgent;

/**
 * First tab: the activities of the user's own banks. FragmentMainActivity drops this fragment
 * when the bank list changes (mode LISTENERBANKINFO), so a rebuilt tab requests the new banks' activities.
 */
@SuppressLint("NewApi")
public class RecommendTab extends Fragment
{
	private TextView mTextView;
	private TextView mBankListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View recommLayout = inflater.inflate(R.layout.recommend_tab, container, false);
		return recommLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initTitleView();
		setListViewAdapter();
	}

	private void initTitleView()
	{
		mTextView = (TextView)getView().findViewById(R.id.recomm_title);
		mTextView.setText(getActivity().getString(R.string.recomm_title));

		// The title entry opens the personal bank list (Flag 0). BankListActivity reads the flag
		// through getExtras(), so it must be put explicitly.
		mBankListView = (TextView)getView().findViewById(R.id.recomm_banklist);
		mBankListView.setVisibility(View.VISIBLE);
		mBankListView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), BankListActivity.class);
				mIntent.putExtra("Flag", 0);
				startActivityForResult(mIntent, ReturnCode4Refresh.USERBANK2RECOMM);
			}
		});
	}

	private void setListViewAdapter()
	{
		// The list code tells the recommend address apart by identity, so the String returned
		// here is passed on unchanged.
		String urlString = getActivity().getString(R.string.recommend_address);
		SetDiscountActivitiesList mSetActivitiesList = new SetDiscountActivitiesList
		(
			getActivity(),
			getView(),
			R.id.recomm_discount_event_list,
			"Recom_Acitivity_info_table"
		);
		mSetActivitiesList.setListViewAdapterWithData(urlString);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// BankListActivity answers USERBANK2RECOMM after saving and posting the user's banks; the list is
		// then requested again for the new banks.
		if (resultCode == ReturnCode4Refresh.USERBANK2RECOMM && getView() != null)
		{
			setListViewAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("推荐");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("推荐");
	}
}
