/*
 * Shows an agent leaderboard, either world or by country, depending on the integer passed in the
 * intent. onCreate builds the header, the list and the column titles, and reads the cached country
 * strings. Each onResume then sends the leaderboard request on a worker thread, as long as the
 * network is up. A successful response hands control back to the UI thread, which reads the
 * leaderboard vector from the shared cache and binds it through the adapter, whose rows look up
 * country ids in the cached strings.
 */
package com.draronix.android.Marcher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronix.android.Marcher.Model.DataRank;
import com.draronix.android.Marcher.Request.RequestProcessor;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Top ten rankings activity.
 */
public class TopTenRankingsActivity extends BaseScreen {
	protected static final String TAG = TopTenRankingsActivity.class.getSimpleName();

	private TextView tvTopTenTitle;
	private TextView tvRank;
	private TextView tvAgent;
	private TextView tvCountry;
	private TextView tvScore;
	private ListView lvTop10List;
	private RankListAdapter adapter;
	/**
	 * Starts empty, so the adapter counts zero rows until a fetch succeeds. showLeaderboard
	 * replaces the whole reference with the cached vector rather than filling this one.
	 */
	private Vector<DataRank> dataRank = new Vector<DataRank>();
	/**
	 * Overwritten in initializeActivity by the cache entry, which may be null. When it is null,
	 * getView skips setting country names.
	 */
	private Hashtable<String, String> stringsHashTable = new Hashtable<String, String>();
	/**
	 * Stays -1 when the intent carries no RANK_TYPE extra, which matches neither case in onResume,
	 * so nothing is requested.
	 */
	private int rank_type = -1;
	
	/* (non-Javadoc)
	 * @see com.draronix.android.Marcher.BaseScreen#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.top_ten_layout);
		initializeHeaderLayoutReferences(this);
		this.initializeActivity();
		 
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Switch functions based on the type of ranking (Constant.WORLD_RANK = world, Constant.COUNTRY_RANK = country)
		switch (rank_type) {
			case Constant.WORLD_RANK:
				tvTopTenTitle.setText(getString(R.string.world_top_ten));
				if (isNetworkAvailable()) {
					apiGetLeaderboard(rank_type);
				}
				break;
			case Constant.COUNTRY_RANK:
				tvTopTenTitle.setText(getString(R.string.country_top_ten));
				if (isNetworkAvailable()) {
					apiGetLeaderboard(rank_type);
				}
				break;
		}
	}

	/**
	 * Initialize the activity contents.
	 */
	private void initializeActivity() {
		// The cached entry must be a string-to-string Hashtable or null; any other type fails with
		// ClassCastException at this cast.
		@SuppressWarnings("unchecked")
		Hashtable<String, String> hashTable = (Hashtable<String, String>) dataManager.getObject("CACHE:STRINGS");
		stringsHashTable = hashTable;
		
		tvPageTitle.setText(getString(R.string.agent_rankings).toUpperCase());
		
		rank_type = getIntent().getIntExtra("RANK_TYPE", -1);
		
		// ListView
		lvTop10List = (ListView) findViewById(android.R.id.list);
		lvTop10List.setDivider(null);
		lvTop10List.setDividerHeight(0);
		
		View vFooter = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rank_list_footer, null);
		// Added while the list has no adapter yet, because older platform versions reject
		// addFooterView once setAdapter has been called. The adapter is only set later, in
		// showLeaderboard.
		lvTop10List.addFooterView(vFooter);
		
		// TextViews
		tvTopTenTitle = (TextView) findViewById(R.id.tvTopTenTitle);
		tvTopTenTitle.setTextSize(20);
		tvTopTenTitle.setTypeface(knulExtraBold);
		tvRank = (TextView)findViewById(R.id.tvRank);
		tvRank.setTextSize(14);
		tvRank.setTypeface(knulExtraBold);
		tvAgent = (TextView)findViewById(R.id.tvAgent);
		tvAgent.setTextSize(14);
		tvAgent.setTypeface(knulExtraBold);
		tvCountry = (TextView)findViewById(R.id.tvCountry);
		tvCountry.setTextSize(14);
		tvCountry.setTypeface(knulExtraBold);
		tvScore = (TextView)findViewById(R.id.tvScore);
		tvScore.setTextSize(14);
		tvScore.setTypeface(knulExtraBold);
	}
	
	/**
	 * Get current leaderboard.
	 * @param rankingType Type of ranking (World/Country).
	 */  
	private void apiGetLeaderboard(final int rankingType) {
		// The request runs on a worker thread; only a response code of ResultType.SUCCESS refreshes the list,
		// other codes leave it unchanged without any message.
		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("output_mode", "9"));
				nameValuePair.add(new BasicNameValuePair("mode", "com.inca2.project.site.mobilegame.getleaderboard"));
				nameValuePair.add(new BasicNameValuePair("cache_file_format", "json"));
				nameValuePair.add(new BasicNameValuePair("root_block_type", "MobileApp"));
				nameValuePair.add(new BasicNameValuePair("localisation_section", "mobileapp"));
				// Adding the language id.
				nameValuePair.add(new BasicNameValuePair("language", getLanguage()));

				// World ranking sends an empty country_id and country ranking sends
				// getCountryId(); any other type would send no country_id parameter at all.
				if (rankingType == Constant.WORLD_RANK) {
					// World Ranking
					nameValuePair.add(new BasicNameValuePair("country_id", ""));
				} else if (rankingType == Constant.COUNTRY_RANK) {
					// Country Ranking
					nameValuePair.add(new BasicNameValuePair("country_id", getCountryId()));
				}

				RequestProcessor requestProcessor = RequestProcessor.getInstance();
				// Blocking network call, kept off the UI thread by running inside this worker.
				byte responseCode = requestProcessor.apiGetLeaderboard(nameValuePair);
				if (responseCode == ResultType.SUCCESS) {
					showLeaderboard(responseCode);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Show the cached leaderboard in the list.
	 */  
	private void showLeaderboard(byte responseCode) {
		// The list and adapter belong to the UI thread, so the cache read and the refresh are
		// posted there instead of being done on the worker.
		runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				dataRank = (Vector<DataRank>) dataManager.getObject("CACHE:LEADERBOARD");
				
				// The first success creates and attaches the adapter. A later one, such as after
				// resuming, only tells the existing adapter that dataRank changed.
				if (adapter == null) {
					adapter = new RankListAdapter();
					lvTop10List.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private class RankListAdapter extends BaseAdapter {

		private class ViewHolder {
	        TextView tvAgentName;
	        TextView tvCountryName;
	        TextView tvRankNum;
	        TextView tvScoreNum;
	    }

		@Override
		public int getCount() {
			return dataRank.size();
		}

		/**
		 * Rows carry no item object or id, and isEnabled below returns false, so no row can be
		 * selected or clicked.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public boolean isEnabled (int position) {
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available. The code inflates one, finds
			// its text views and styles them once, then keeps them in the tag so reused rows skip
			// this work.
			if (convertView == null) {
				
				
				convertView = ((LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rank_list_inflate, null);
				
				 holder = new ViewHolder();
				 holder.tvAgentName = (TextView) convertView.findViewById(R.id.tvAgentName);
				 holder.tvAgentName.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_DETAILS);
				 holder.tvAgentName.setTypeface(knulBold);
				 
				 holder.tvCountryName = (TextView) convertView.findViewById(R.id.tvCountryName);
				 holder.tvCountryName.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_DETAILS);
				 holder.tvCountryName.setTypeface(knulBold);
				
				 holder.tvRankNum = (TextView) convertView.findViewById(R.id.tvRankNum);
				 holder.tvRankNum.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_DETAILS);
				 holder.tvRankNum.setTypeface(knulBold);
				 
				 holder.tvScoreNum = (TextView) convertView.findViewById(R.id.tvScoreNum);
				 holder.tvScoreNum.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_DETAILS);
				 holder.tvScoreNum.setTypeface(knulBold);
				
				convertView.setTag(holder);
				
			} 
			else{
			    holder = (ViewHolder) convertView.getTag();  
			}

			// The agent name goes through Utils with a limit of 30 before display.
			holder.tvAgentName.setText(Utils.getTextWithMoreIndicator(30, dataRank.get(position).getFBName()));
			if (stringsHashTable != null) {
				String str = dataRank.get(position).getCountryId() == null ? null : stringsHashTable.get(dataRank.get(position).getCountryId());
				// A country id with no cached string, or none (not in blocks.txt; Hashtable takes no null key), is shown as "USA".
				if (str == null) {
					holder.tvCountryName.setText("USA");
				} else {
					holder.tvCountryName.setText(stringsHashTable.get(dataRank.get(position).getCountryId()));
				}
			}
			// Rank and score are shown as their plain decimal strings.
			holder.tvRankNum.setText(String.valueOf(dataRank.get(position).getRank()));
			holder.tvScoreNum.setText(String.valueOf(dataRank.get(position).getScore()));
			
			return convertView;
		}
	}
}
