/*
 * Lets the user mark banks of interest in a grid, in one of three modes chosen by the "Flag"
 * extra. onCreate sets up the layout for the mode and restores stored per-bank flags from the
 * default SharedPreferences, then posts to the bank-list address; the reply fills parallel name,
 * icon and id arrays and builds the grid adapter. In finder mode the marked bank ids go to
 * SetDiscountActivitiesList, which shows matching events in place of the grid. In the other modes,
 * leaving the screen stores the flags locally and posts the marked banks to the update address.
 * clickFlag is the state shared by the click handlers, the adapters and the save paths.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.adapter.ImageGridLoaderAdapter;
import com.mirara.creditdiscount.constant.BankListInfo;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.mirara.creditdiscount.network.CommandManager;
import com.mirara.creditdiscount.utils.SetDiscountActivitiesList;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListActivity extends Activity{

	private GridView mGridView;
	/**
	 * Back icon in the title bar; first-start mode hides it.
	 */
	private ImageView mImageView;
	/**
	 * Check-mark icon of the grid cell tapped last in the image grid.
	 */
	private ImageView mImgView;
	private RelativeLayout mLayoutView;
	private RelativeLayout mLayoutView1;
	private TextView mTextView;
	private View mView;
	/**
	 * Request payload that updateBankList fills with plain ids and updateBanklist2Server fills
	 * with {name, id} objects; it is created once per activity and only appended to.
	 */
	private JSONArray brandId = new JSONArray();
	/**
	 * Per-bank flags in the same order as clickFlag, as loaded from or written to the
	 * "newBrandIds" preference.
	 */
	private JSONArray brandIdlocal;
	
	/**
	 * Number of real banks, without the select-all entry; it is set from BankListInfo.BANKS first
	 * and then from the server reply.
	 */
	private int bankCounter = 0;
	/**
	 * One flag per bank: index i belongs to the bank at index i+1 of bankName, iconUrl and bankId.
	 */
	private boolean[] clickFlag;
	/**
	 * Index 0 holds the select-all entry set by setGridViewAdapter; the banks follow from index 1.
	 */
	private String[] bankName;
	private String[] iconUrl;
	private int[] bankId;
	private String token;
	/**
	 * Select-all state toggled by image-grid item 0; while it is set, the save and search paths
	 * take every bank regardless of clickFlag.
	 */
	private boolean allFlag = false;
	
	//"Flag" extra: 0 = personal bank list, 1 = bank selection on first start, 2 = bank finder
	private int tag;
	/**
	 * True in modes 0 and 1, where leaving through back or the skip/confirm button stores the
	 * selection and posts it.
	 */
	private boolean mSaveOnLeave = false;
	/**
	 * Set when no stored flags were found, so the grid starts with every bank unmarked and an
	 * empty save is not posted.
	 */
	private boolean mNoStoredSelection = false;
	/**
	 * Page name passed to MobclickAgent in onResume and onPause.
	 */
	private String mBankListText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_list);
		
		// initTitleView must run first: it reads tag and restores clickFlag, and the reply handler
		// of setGridViewAdapter relies on both when it sizes or resets the flags.
		initTitleView();
		setGridViewAdapter();		
	}

	private void initTitleView()
	{
		mGridView = (GridView)findViewById(R.id.bank_list);
		Intent mIntent = this.getIntent();
		// getExtras() is used without a check, so the starting intent must carry extras; a missing
		// "Flag" key reads as 0.
		tag = mIntent.getExtras().getInt("Flag");
		
		// Finder mode: nothing is stored on leaving, and the confirm button runs the search.
		if(tag == 2)
		{
			mBankListText = "找银行清单";
			mSaveOnLeave = false;
			setBackListener();
			TextView tmpView = (TextView)findViewById(R.id.start_bank_list_text_id);
			tmpView.setVisibility(View.GONE);
			mLayoutView1 = (RelativeLayout)findViewById(R.id.user_banklist_layout_id);
			mLayoutView1.setVisibility(View.VISIBLE);
			mLayoutView = (RelativeLayout)findViewById(R.id.banklist_title_layout_id);
			mLayoutView.setVisibility(View.GONE);
			mTextView = (TextView)findViewById(R.id.finder_banklist_confirm);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setOnClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				updateBankList();	
	 			}
			});
		}else{
			mSaveOnLeave = true;
			// The stored flags are matched to banks by position only, so they hold only while the
			// server list keeps the same order. A longer list adds unmarked banks at the end.
			brandIdlocal = bankIdLocal(false,brandIdlocal);
			
			if(brandIdlocal != null && brandIdlocal.length() != 0){
			
				// If parsing fails partway, the remaining flags stay false.
				clickFlag = new boolean[brandIdlocal.length()];
				try {
					
					for(int i = 0;i<brandIdlocal.length();i++){
						clickFlag[i] = brandIdlocal.getBoolean(i);						
					}
				} catch (JSONException e) {	
					e.printStackTrace();
				}
			}
			else{
				mNoStoredSelection = true;	
			}
			
			// Personal mode: the back icon saves through setBackListener, and the grid stays empty
			// until the server reply arrives.
			if(tag == 0)
			{
				mBankListText = "个人银行清单";
				
				TextView tmpView = (TextView)findViewById(R.id.start_bank_list_text_id);
				tmpView.setVisibility(View.GONE);
				mLayoutView1 = (RelativeLayout)findViewById(R.id.user_banklist_layout_id);
				mLayoutView1.setVisibility(View.VISIBLE);
				mLayoutView = (RelativeLayout)findViewById(R.id.banklist_title_layout_id);
				mLayoutView.setVisibility(View.GONE);
				mTextView = (TextView)findViewById(R.id.banklist_select_text);
				mTextView.setText("个人银行");
				setBackListener();

				} else if(tag ==1){
					
				// First start: setupBankListLocal shows the local BankListInfo names at once, and
				// server names replace them when the reply comes.
				mBankListText = "用户选定银行启动清单";
				TextView tmpView = (TextView)findViewById(R.id.banklist_select_text);
				tmpView.setVisibility(View.INVISIBLE);
				mLayoutView1 = (RelativeLayout)findViewById(R.id.user_banklist_layout_id);
				mLayoutView1.setVisibility(View.GONE);
				mLayoutView = (RelativeLayout)findViewById(R.id.banklist_title_layout_id);
				mLayoutView.setVisibility(View.VISIBLE);
				tmpView = (TextView)findViewById(R.id.start_bank_list_text_id1);
				tmpView.setVisibility(View.VISIBLE);
				LinearLayout tmpLayout = (LinearLayout)findViewById(R.id.start_bank_list_id);
				tmpLayout.setVisibility(View.INVISIBLE);
				mImageView = (ImageView)findViewById(R.id.banklist_back_icon);
				mImageView.setVisibility(View.GONE);
				mTextView = (TextView)findViewById(R.id.finder_banklist_confirm1);
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText("  跳   过  ");
				// finish() only marks the activity to close, so the save and the start of the main
				// screen after it still run.
				mTextView.setOnClickListener(new View.OnClickListener() {
		 			@Override
		 			public void onClick(View v) {
		 				finish();
		 				if(mSaveOnLeave)
		 				{
		 					updateBanklist2Server();
		 				}
		 				skipIntoFragmentActivity();
		 			}
		 		});
				setupBankListLocal();
			}
		}
 	}
	
	
	/**
	 * Used in first-start mode once the server reply is in. It drops bankName[0], the select-all
	 * entry, so that grid position p maps to clickFlag[p] and bankName[p+1]. For example, names
	 * [all, A, B] show as [A, B], and tapping B toggles clickFlag[1].
	 */
	private void setupBankListRemote()
	{

		
		String[] newBankName = new String[bankName.length - 1];
		for(int i = 0; i< bankName.length -1; i++)
		{
			newBankName[i] = bankName[i + 1];
		}

		TextViewAdpater eventItem = new TextViewAdpater(newBankName,clickFlag);
		mGridView.setAdapter(eventItem);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			   bankItemClick(view, (int)id);
			}
			
		});		
	}
	
	/**
	 * Returns true as soon as any bank is marked, and false for an empty array.
	 */
	private boolean checkBankButtonState()
	{
		boolean result = false;
		for(int i=0; i<clickFlag.length; i++)
		{
			if(clickFlag[i])
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Toggles the flag at grid position id and repaints that cell directly, because the adapter
	 * rereads clickFlag only when a row is rebound. mTextView then shows one label while any bank
	 * is marked and the other when none is; in first-start mode it is the skip button.
	 */
	private void bankItemClick(View view, int id)
	{
		if(clickFlag[id])
		{
			view.findViewById(R.id.bank_list_start_title).setBackgroundResource(R.drawable.button_off);
			((TextView)view.findViewById(R.id.bank_list_start_title)).setTextColor(getResources().getColor(R.color.bankButtonOff));
			clickFlag[id] = !clickFlag[id];
		}
		else
		{
			view.findViewById(R.id.bank_list_start_title).setBackgroundResource(R.drawable.button_on);
			((TextView)view.findViewById(R.id.bank_list_start_title)).setTextColor(getResources().getColor(R.color.titleWhite));
			clickFlag[id] = !clickFlag[id];	
		}
		
		if(checkBankButtonState())
		{
			mTextView.setText("  确   定  ");
		}
		else
		{
			mTextView.setText("  跳   过  ");
		}
	}
	
	/**
	 * Shows the bundled bank names before the server answers; the adapter keeps this same
	 * clickFlag array.
	 */
	private void setupBankListLocal()
	{
		int i;
		// When mNoStoredSelection is false, clickFlag keeps the restored values. The adapter reads
		// clickFlag[position], so a shorter stored list is padded to one entry per name in BANKS.
		bankCounter = BankListInfo.BANKS.length;
		
		if(mNoStoredSelection){
			// The arrays get bankCounter+1 slots to keep the select-all offset; their entries stay
			// null or 0 until the server reply fills them.
			clickFlag = new boolean[bankCounter];
			bankName = new String[bankCounter + 1];
			iconUrl = new String[bankCounter + 1];
			bankId = new int[bankCounter +1];
		}else if(clickFlag.length < bankCounter){
			// Arrays.copyOf pads with false, e.g. stored [true, false] with 4 banks gives [true,
			// false, false, false].
			clickFlag = Arrays.copyOf(clickFlag, bankCounter);
		}
		
		for(i =0; i<bankCounter; i++)
		{	 
			if(mNoStoredSelection){
				clickFlag[i] = false;
			}
		}
		
		TextViewAdpater eventItem = new TextViewAdpater(BankListInfo.BANKS,clickFlag);
		mGridView.setAdapter(eventItem);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			   bankItemClick(view, (int)id);
			}
			
		});
	}
	
	/**
	 * Finder search: puts bankId[i+1] of every bank (when select-all is on) or of each marked bank
	 * into brandId. With at least one id, the grid is swapped for the event list; otherwise a
	 * toast asks for a selection and the grid stays.
	 */
	private void updateBankList()
	{
		int counter = 0;
		if(allFlag)
		{
			for(int i = 0;i<bankCounter;i++)
			{
				brandId.put(bankId[i + 1]);	
				counter = counter + 1;
			}
		}
		else
		{
			for(int i = 0;i<bankCounter;i++)
			{
				if(clickFlag[i])
				{
					brandId.put(bankId[i + 1]);
					counter = counter + 1;
				}
			}
		}
		if(counter >0)
		{
		    mGridView.setVisibility(View.GONE);
		    TextView tmpView = (TextView)findViewById(R.id.banklist_select_text);
		    tmpView.setText("返回");
		    mTextView = (TextView)findViewById(R.id.finder_banklist_confirm);
		    mTextView.setVisibility(View.INVISIBLE);
		    ListView tmpList = (ListView)findViewById(R.id.banklist_discount_event_list);
		    tmpList.setVisibility(View.VISIBLE);
		    setListViewAdapter(bankCounter);	   
		}
		else
		{
			Toast.makeText(BankListActivity.this, "请选择你关注的银行，或返回！", Toast.LENGTH_LONG).show();
		}
	}
	
	private void setListViewAdapter(int bankid)
	{
		 // brandId.toString() renders the ids as a JSON array, e.g. [3,7], which is appended after
		 // the literal "+brandIds+".
		 String url = getString(R.string.finder_address) 
					 +"+brandIds+" +brandId ;
		 LinearLayout tmpLayout = (LinearLayout)findViewById(R.id.id_bank_list_define);
		 SetDiscountActivitiesList mSetActivitiesList = new SetDiscountActivitiesList(this,
				 tmpLayout, bankid, R.id.banklist_discount_event_list, "Bank_Acitivity_info_table");
		 mSetActivitiesList.setListViewAdapterWithData(url);		
	}
	
	/**
	 * Fetches the bank list by posting an empty JSON object to the bank-list address, with the
	 * stored token as a query parameter; an empty token is sent as-is.
	 */
	private void setGridViewAdapter() 
	{
		 try {
			JSONObject mBanklist = new JSONObject();
		    
			StringEntity entity = new StringEntity(mBanklist.toString(), "utf-8");
			
			token = PreferenceManager.getDefaultSharedPreferences(this)
		      		.getString("token", "");
			
			String url = getString(R.string.banklist_address) + "?token="
				      + token;
			
			CommandManager bankList 
		         = new CommandManager(this);

		         bankList.post(url, entity, new JsonHttpResponseHandler(){
		           	
		           @Override
		           public void onFailure(int statusCode, Header[] headers,
		           Throwable throwable, JSONObject errorResponse) {
		           super.onFailure(statusCode, headers, throwable, errorResponse);
		           }

		           @Override
		           public void onSuccess(int statusCode, Header[] headers,
		           JSONObject response) {
		           super.onSuccess(statusCode, headers, response);
		           
		           try {
		           	  // A reply is accepted only when its code is "00000" and either the list is
		           	  // non-empty or total is positive; a positive total with an empty list gives
		           	  // bankCounter 0 and arrays holding only the select-all entry.
		           	  if (response.getJSONObject("responseCode").getString("code").equals("00000")
		           		 && (response.getJSONArray("list").length() > 0 || response.getInt("total") > 0)) 
		           	  {
		           	    JSONArray bankAarry = response.getJSONArray("list");
		           	    bankCounter = response.getJSONArray("list").length();
		           	    // With 3 banks in the list, bankCounter is 3 and each array gets 4 slots:
		           	    // slot 0 is select-all with id 0, and the banks fill slots 1 to 3.
		           	    bankName = new String[bankCounter + 1];
		           	    iconUrl = new String[bankCounter + 1];
		           	    bankId = new int[bankCounter +1];
		           	    bankName[0] = "全选";
		           	    iconUrl[0] = "R.drawable.all_off";
		           	    bankId[0] = 0;
		           	    
		           	    for(int i =0; i<bankCounter; i++)
		           	    {
		           		  bankName[i + 1] = bankAarry.getJSONObject(i).getString("name");
		           		  iconUrl[i + 1] = bankAarry.getJSONObject(i).getString("icon");
		           		  bankId[i + 1] = bankAarry.getJSONObject(i).getInt("id");
		           	    }
		           	    setGridViewListener(
		           	    	          bankCounter,
		           	    	          bankName,
		           	    	          iconUrl);  
		           	  }
		           	  else
		           	  {
		           		 Toast.makeText(getApplicationContext(),"no information",Toast.LENGTH_LONG).show();
		           	  }
		           }
		              
		           catch (JSONException e)
		           {
		           	  // Missing keys or wrong types in the reply end up here and show the same
		           	  // toast as a rejected reply.
		           	  Toast.makeText(getApplicationContext(),"no information",Toast.LENGTH_LONG).show();
		           }
		          }
		        });     
		   } 
		 catch (Exception e) 
		 {}
	}
	
	/**
	 * Sizes clickFlag to the server count, then builds the grid for the mode: first start gets the
	 * text grid without the select-all entry, and the other modes get the image grid, where item 0
	 * is select-all.
	 */
	private void setGridViewListener(
			final int bankCounter,
			final String[] bankName,
			final String[] iconUrl) 
	{ 
		   // The finder always starts unmarked. The other modes reset only when nothing was
		   // stored, keeping the restored flags otherwise, with one unmarked flag for each bank
		   // beyond them.
		   if(tag == 2 || mNoStoredSelection){
			   clickFlag = new boolean[bankCounter];
			   for ( int i = 0; i<bankCounter; i++){
				   
				    clickFlag[i] = false;
				
			   }
		   }else if(clickFlag.length < bankCounter){
			   clickFlag = Arrays.copyOf(clickFlag, bankCounter);
		   }
		   
		   if(tag == 1){
			   setupBankListRemote();
		   }
		   else{
			   
		   // Layout, icon, title and check-mark view ids plus the select-all drawable, passed as
		   // one array to ImageGridLoaderAdapter.
		   int[] resource = { 
				   R.layout.bank_list_items, 
				   R.id.bank_list_icon, 
				   R.id.bank_list_title,
				   R.id.bank_icon_clicked,
				   R.drawable.all_off};
		   ImageGridLoaderAdapter itemImg = new ImageGridLoaderAdapter(
			   this, resource, iconUrl, bankName, clickFlag); 

			   mGridView.setAdapter(itemImg);
			   mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
					 // item 0 is the "select all" entry, the banks follow it
					 if(id == 0){
						 if(allFlag){							 
							 mImgView = (ImageView) view
										.findViewById(R.id.bank_icon_clicked);
							 mImgView.setVisibility(View.INVISIBLE);
						 }
						 else{							 
							 mImgView = (ImageView) view
										.findViewById(R.id.bank_icon_clicked);
							 mImgView.setVisibility(View.VISIBLE);
						 }
						 
						 allFlag = !allFlag;					 
					 }
					 else{
						 
						// Grid id k > 0 maps to clickFlag[k-1]; e.g. id 2 toggles the flag of
						// bankName[2].
						if(clickFlag[(int) (id - 1)]){
							
							clickFlag[(int) (id - 1)] = false;
							 mImgView = (ImageView) view.findViewById(R.id.bank_icon_clicked);
							 mImgView.setVisibility(View.INVISIBLE);
						 }
						 else{
							 clickFlag[(int) (id - 1)] = true;
							 mImgView = (ImageView) view
										.findViewById(R.id.bank_icon_clicked);
							 mImgView.setVisibility(View.VISIBLE);
						 }
					 }}});
		   }
	}	
	
	/**
	 * Saves the selection. With select-all on, every bank is added as {name, id}, counter becomes
	 * bankCounter, and the local flags are not rewritten. Otherwise each flag is stored to
	 * "newBrandIds" and each marked bank is added.
	 */
	private void updateBanklist2Server(){
		
		int i;
		int counter =0;
		if(allFlag){

			for(i = 0;i<bankCounter;i++){
				try{
					JSONObject unit =new JSONObject();					
					unit.put("name", bankName[i + 1]);
					unit.put("id", bankId[i + 1]);						
					brandId.put(unit);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			counter = bankCounter;
			}else{
				brandIdlocal = new JSONArray();
				for(i = 0;i<bankCounter;i++)
				{
					brandIdlocal.put(clickFlag[i]);
					if(clickFlag[i]){
					try{
						JSONObject unit =new JSONObject();					
						unit.put("name", bankName[i + 1]);
						unit.put("id", bankId[i + 1]);						
						brandId.put(unit);
						counter = counter + 1;
						}catch(Exception e) {
							e.printStackTrace();
					}
				   }
				 }
				bankIdLocal(true, brandIdlocal);
				// An empty selection is posted only when a stored selection existed, so clearing
				// every bank still reaches the server; with nothing stored before, only a toast
				// for the mode is shown and nothing is sent.
				if(counter == 0 && mNoStoredSelection){
					if(tag == 0){
					Toast.makeText(BankListActivity.this, "你没有更新关注的银行列表！", Toast.LENGTH_LONG).show();
					}else if(tag == 1){
					Toast.makeText(BankListActivity.this, "你没有选择关注的银行列表！", Toast.LENGTH_LONG).show();	
					}
					return;
				}
			}
		// Runs before the post, so the preference change is recorded even if the request fails.
		setBankChangedFlag(counter);
		try{
		JSONObject brands = new JSONObject();
		// The body has the form {"brands":[{"name":...,"id":...}, ...]}.
		brands.put("brands", brandId);
		
		StringEntity entity = new StringEntity(brands.toString(),"utf-8");
		System.out.println(brands.toString());
		
		token = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("token", "");
		
		String url = getString(R.string.bankupdate_address) + "?token="
				+ token; 
		
		CommandManager bankListUpdate = new CommandManager(
				getApplicationContext());
		// Both callbacks only call the superclass, so the reply does not change this screen.
		bankListUpdate.post(url, entity, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}
		});
		}
		catch(Exception e){
			
			e.printStackTrace();
		}
	}

	/**
	 * Wires the back icon. In save modes it posts the selection and returns USERBANK2RECOMM so the
	 * caller can refresh; in finder mode it just closes.
	 */
	private void setBackListener(){
		mImageView = (ImageView)findViewById(R.id.banklist_back_icon);
		mImageView.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 		    	if(mSaveOnLeave){
 		    		updateBanklist2Server();
 					
 		    		Intent mIntent = new Intent();		    		
 		    		setResult(ReturnCode4Refresh.USERBANK2RECOMM, mIntent);
 		    		finish();
 		    	}
 		    	else{
 		    		finish();
 		    	}
 			}
		});	
	}
	
	/**
	 * Sets "bankListChanged" (until the Me tab takes it) and stores the latest count.
	 */
	private void setBankChangedFlag(int counter){
		
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean bankFlag = mSharedPreferences.getBoolean("bankListChanged",
				false);

		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// The flag is written only when it is not already set, while the count is overwritten on
		// every call.
		if (bankFlag == false) {
			System.out.println("local bank list changed !");
			mEditor.putBoolean("bankListChanged", true);
		}
		mEditor.putInt("selectedBankCounter", counter);
		mEditor.commit();
	}


	// flag true: store the selection flags; flag false: load them (null if none stored)
	private JSONArray bankIdLocal(boolean flag,JSONArray bankId){
		
		// On the load path, array stays null when parsing fails, so callers treat a corrupt value
		// like no stored value. The parameter bankId hides the int[] field of the same name.
		JSONArray array = null;
		try{
		
		SharedPreferences mSharedPerferences = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor mEditor = mSharedPerferences.edit();
		
		if(flag){
			// Storing from first-start mode also sets FirstLogin to false.
			if(tag == 1)
			{
				mEditor.putBoolean("FirstLogin", false);
				mEditor.commit();
			}
			mEditor.putString("newBrandIds", bankId.toString());
            mEditor.commit();
		}
		else{
			
			String stringj = mSharedPerferences.getString("newBrandIds", "");
		     if (stringj == "") {
		    	 return null;
		     } 
		     array = new JSONArray(mSharedPerferences.getString("newBrandIds",""));             
		}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return array;
	}
	
	private void skipIntoFragmentActivity()
	{
		Intent mIntent = new Intent();
		mIntent.setClass(BankListActivity.this, FragmentMainActivity.class);
		startActivity(mIntent);
		finish();
		
	}
	
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the default handling, finder mode runs the search, and personal mode saves and
        // sets the refresh result. First-start mode gets only the default handling, so nothing is
        // saved there.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if(tag == 2){
        		updateBankList();
        	}else if(tag == 0){
				updateBanklist2Server();
				Intent mIntent = new Intent();		    		
	    		setResult(ReturnCode4Refresh.USERBANK2RECOMM, mIntent);
	    		finish();
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
	
	  @Override
	   protected void onResume() {
		   
		   super.onResume();
		   // mBankListText is set in initTitleView only for tags 0, 1 and 2.
		   MobclickAgent.onPageStart(mBankListText);
		   MobclickAgent.onResume(this);;
	   }
	   
	   @Override
	   protected void onPause(){
		   
		   super.onPause();
		   MobclickAgent.onPageEnd(mBankListText);
		   MobclickAgent.onPause(this);
	   }
	
	/**
	 * Text-only grid adapter for first-start mode. It keeps the clickFlag array it is given, so
	 * toggles made by bankItemClick show when rows are rebound.
	 */
	private class TextViewAdpater extends BaseAdapter
	{
		private String[] mTextList;
		private boolean[] clickFlag;
		
		public TextViewAdpater(String[] textList, boolean[] clickTag)
		{
			mTextList = textList;
			clickFlag = clickTag;
		}
		@Override
		public int getCount() 
		{
			return mTextList.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return mTextList[position];
		}

		@Override
		public long getItemId(int position)
		{
			// The id equals the position, and the click listeners pass it to bankItemClick as the
			// flag index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextViewHolder mTextView;
			// View-holder pattern: a recycled row reuses the TextView lookup stored in its tag.
			if(convertView == null)
			{
				mTextView = new TextViewHolder();
				convertView = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.bank_list_start_item, parent, false);
				mTextView.nameTextView = (TextView)convertView.findViewById(R.id.bank_list_start_title);
				convertView.setTag(mTextView);
			}
			else
			{
				mTextView = (TextViewHolder)convertView.getTag();
			}
			
			mTextView.nameTextView.setText(mTextList[position]);
			// Every bind repaints from the flag, so recycled rows never keep another bank's
			// colours.
			if(clickFlag[position])
			{
				mTextView.nameTextView.setBackgroundResource(R.drawable.button_on);
				mTextView.nameTextView.setTextColor(getResources().getColor(R.color.titleWhite));
			}
			else
			{
				mTextView.nameTextView.setBackgroundResource(R.drawable.button_off);
				mTextView.nameTextView.setTextColor(getResources().getColor(R.color.bankButtonOff));
			}
			return convertView;		
		}
		
		private class TextViewHolder
		{		
			TextView nameTextView;
		}
	}
	
}
