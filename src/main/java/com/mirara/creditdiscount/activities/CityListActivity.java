/*
 * Loads the city names once and keeps in mShown the array indexes of the cities whose name
 * contains the filter text. The inner adapter serves the list from that index list. Each change to
 * the filter box rebuilds mShown and refreshes the list, and a tap maps the row back to the array
 * and ends the screen with that city. On start the full list is built first, then the city passed
 * by the caller is looked up so the list can open at it.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker for FinderTab. The cities of R.array.city are listed, filter_edit narrows the list,
 * and a pick is handed back through the default preferences ("TabNo" = 1, "CityName" without 市)
 * with result code CITYLIST2LOCATE.
 */
public class CityListActivity extends Activity
{
	private String[] mCities;
	/**
	 * Array indexes of the listed cities, in array order; list position p shows
	 * mCities[mShown.get(p)].
	 */
	private List<Integer> mShown = new ArrayList<Integer>();
	private CityAdapter mAdapter;
	private ListView mListView;
	private EditText mFilterEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		mCities = getResources().getStringArray(R.array.city);

		mListView = (ListView)findViewById(R.id.country_lvcountry);
		mAdapter = new CityAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's id is the row position, so it indexes mShown, which gives the
				// array index of the tapped city.
				pickCity(mCities[mShown.get((int) id)]);
			}
		});

		mFilterEdit = (EditText)findViewById(R.id.filter_edit);
		mFilterEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The text is trimmed, so a filter of only spaces lists every city.
				filterCities(s.toString().trim());
			}
		});

		// Must run before showCurrentCity, which searches mShown; while mShown is still empty no
		// row could be selected.
		filterCities("");
		showCurrentCity();
	}

	/**
	 * An empty text shows every city; otherwise a city is kept when its name holds the text.
	 */
	private void filterCities(String text)
	{
		mShown.clear();
		for (int i = 0; i < mCities.length; i++)
		{
			// A substring test: the text 州 keeps every name that holds 州 anywhere.
			if (mCities[i].contains(text))
			{
				mShown.add(i);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * FinderTab passes the city it shows ("上海市") or "请选择"; the list opens at that city.
	 */
	private void showCurrentCity()
	{
		CharSequence current = getIntent().getCharSequenceExtra("CityName");
		if (current == null)
			return;
		String name = stripSuffix(current.toString());
		for (int i = 0; i < mShown.size(); i++)
		{
			// Both sides lose a trailing 市, so "上海市" from the caller matches an entry written "上海"
			// or "上海市"; "请选择" matches none and the list stays at its top.
			if (stripSuffix(mCities[mShown.get(i)]).equals(name))
			{
				// Takes the row position i in the filtered list, not the array index.
				mListView.setSelection(i);
				break;
			}
		}
	}

	private String stripSuffix(String city)
	{
		// Only one final 市 is cut: "上海市" gives "上海", and a name without it comes back unchanged.
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private void pickCity(String city)
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("TabNo", 1);
		mEditor.putString("CityName", stripSuffix(city));
		// commit writes the values synchronously, before the result is set and the screen
		// finishes.
		mEditor.commit();
		setResult(ReturnCode4Refresh.CITYLIST2LOCATE);
		finish();
	}

	private class CityAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public CityAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return mShown.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mCities[mShown.get(position)];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item, parent, false);
			}
			TextView titleView = (TextView)convertView.findViewById(R.id.title);
			titleView.setText(mCities[mShown.get(position)]);
			return convertView;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, so the analytics can pair the start
		// with the end.
		MobclickAgent.onPageStart("城市列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("城市列表");
		MobclickAgent.onPause(this);
	}
}
