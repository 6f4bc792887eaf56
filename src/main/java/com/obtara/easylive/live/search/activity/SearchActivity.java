/*
 * Runs a search screen in one of two modes, set by an int extra: user search, which shows recent
 * queries above a grid of live sessions, and song search, which shows recent queries with
 * recommended song tags and can return a picked song to its caller. Typed, tapped and history
 * queries all go through performSearch, which saves the query to per-mode SharedPreferences and
 * starts a network request. Each network callback posts a Message to WeakResultHandler. The
 * message's what code (0 users, 1 songs, 2 suggestions) picks the method that swaps adapter,
 * layout manager and decorations on the shared PullToRefreshView.
 */
package com.obtara.easylive.live.search.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.weex.util.WeexUtil;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.search.adapter.SearchHistoryAdapter;
import com.obtara.easylive.live.search.adapter.SearchUserAdapter;
import com.obtara.easylive.live.search.adapter.SearchUserHistoryAdapter;
import com.obtara.easylive.live.song.adapters.SongItemAdapter;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.SearchHistory;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.TagCloudView;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends EasyliveActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, SearchHistoryAdapter.SearchHistoryListener,
		SongItemAdapter.SongSelectListener, TagCloudView.TagClickListener {

	/**
	 * Opened in initData under a file name equal to the per-mode key, and that same key names the
	 * one history string inside it.
	 */
	private SharedPreferences prefs;
	private EditText searchInput;
	private TextView actionButton;
	private ImageView clearButton;

	private int searchType = 1;//1为搜索用户，0为搜索歌曲
	private SearchHistoryAdapter historyAdapter;
	private SearchUserAdapter userAdapter;
	private SongItemAdapter songAdapter;
	private PullToRefreshView refreshView;
	private SearchLayoutManager listLayoutManager;
	private DividerDecoration dividerDecoration;
	private GridLayoutManager gridLayoutManager;
	private GridSpacingDecoration itemDecoration;//设置间距

	/**
	 * Accumulates song results across pages. Its size is the offset of the next page request, and
	 * performSearch empties it so a new query starts at offset 0.
	 */
	private List<Song> songs = new ArrayList<>();
	/**
	 * The list handed to the history adapters. It is only cleared and refilled, from allHistory or
	 * a filtered subset of it, so the same instance is passed each time.
	 */
	private List<SearchHistory> historyList;
	/**
	 * Every saved query for the current mode, rebuilt from prefs by loadHistory.
	 */
	private List<SearchHistory> allHistory;
	private List<SessionInfo> sessionInfos;
	private List<String> songNames;
	private WeakResultHandler handler;
	/**
	 * Set once a search result is on screen; clearInput checks it so it restores the history
	 * layout only when one was replaced.
	 */
	private boolean resultShown = false;
	/**
	 * Kept so the load-more callback can request the next page of the same query.
	 */
	private CharSequence lastQuery;

	private SearchUserHistoryAdapter sessionAdapter;
	/**
	 * Selects SongItemAdapter's PLAYER item type instead of USER; saved and restored together with
	 * searchType.
	 */
	boolean playerMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first so requests started further down already have a target for their results.
		handler = new WeakResultHandler(this);

		// Restored state takes priority over the launching intent, so a recreated screen keeps its
		// mode. searchType must be known before the following steps, since the prefs key, adapters
		// and layout all depend on it.
		if (savedInstanceState != null) {
			searchType = savedInstanceState.getInt("params1");
			playerMode = savedInstanceState.getBoolean("params2");
		} else {
			searchType = getIntent().getIntExtra("params1",0);
			playerMode = getIntent().getBooleanExtra("params2", false);
		}
		setContentView(R.layout.el_activity_search, false);
		if (searchType == 1) {
			// Only user mode needs the live-session list. The request is asynchronous and its
			// callback writes into sessionAdapter, which initData creates.
			loadFreshRank();
		}
		initViews();
		initData();
		setListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("params1", searchType);
		outState.putBoolean("params2", playerMode);
	}

	/**
	 * Hands the chosen song back to the caller of startSongSearch under the extra "params1", then
	 * closes the screen.
	 */
	private void returnSong(Song song) {
		StatsUtils.onEvent(this, "点歌_搜索结果");
		Intent data = new Intent();
		data.putExtra("params1", (Parcelable) song);
		setResult(RESULT_OK, data);
		finish();
	}

	private void initViews() {
		actionButton = findViewById(R.id.tv_search);
		clearButton = findViewById(R.id.iv_delete_search);
		searchInput = findViewById(R.id.et_search);
		updateHint();
		searchInput.setOnEditorActionListener(this);

		refreshView = findViewById(R.id.search_list);
		// Load-more re-runs the last query. In song mode searchSongs uses songs.size() as the
		// offset, so this fetches the next page; user search passes no offset and simply repeats
		// the request.
		refreshView.setLoadMoreListener(new PullToRefreshView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				dispatchSearch(lastQuery);
			}
		});
		DeviceUtils.applyNotchPadding(this, findViewById(R.id.search_ll));
	}

	private void updateHint() {
		switch (searchType) {
			case 0:
				searchInput.setHint(R.string.search_song_hint);
				break;
			case 1:
				searchInput.setHint(R.string.search_user_hint);
				break;
		}
	}

	private void initData() {
		// Depends on searchType through getPrefsKey, so it must run after onCreate has read the
		// mode.
		prefs = getSharedPreferences(getPrefsKey(), Context.MODE_PRIVATE);
		allHistory = new ArrayList<>();
		historyList = new ArrayList<>();
		// Fills allHistory from prefs; the displayed list starts as a full copy of it.
		loadHistory();
		historyList.addAll(allHistory);
		initAdapters();

		SongItemAdapter.SongItemType songItemType = playerMode ?
				SongItemAdapter.SongItemType.PLAYER : SongItemAdapter.SongItemType.USER;
		songAdapter = new SongItemAdapter(this, songItemType);
		songAdapter.setSelectListener(this);
		songAdapter.setShowHeader(true);
		userAdapter = new SearchUserAdapter(this);

		refreshView.setSwipeEnable(false);
		initListLayout();
		// Before any search the list shows history: the session adapter in user mode, the plain
		// history adapter in song mode.
		refreshView.setAdapter(isUserMode() ? sessionAdapter : historyAdapter);

		if (searchType == 0) {
			loadRecommendSongs();
		}
	}

	//加载直播间列表
	private void loadFreshRank() {
		// Asks for 10 sessions; the result goes to sessionCallback.
		ApiClient.getInstance().getRoomService()
				.getFreshRank(10, 15000L, CacheMode.IF_NONE_CACHE_REQUEST.name())
				.compose(RxTransformers.bindTag(getTag()))
				.subscribe(sessionCallback);
	}

	/**
	 * In user mode the two-column grid with spacing is installed, while the linear manager and
	 * divider are kept for showing user results. In song mode only the linear list is used.
	 */
	private void initListLayout() {
		listLayoutManager = new SearchLayoutManager(this);
		dividerDecoration = new DividerDecoration.DividerBuilder(this)
				.setColor(getResources().getColor(isUserMode() ? R.color.el_white : R.color.el_divider_all_color))
				.setHeight(R.dimen.divider_all_height)
				.showLastItem()
				.setOffset(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset)
				.build();
		if (isUserMode()) {
			gridLayoutManager = new GridLayoutManager(this, 2);
			// Positions that sessionAdapter reports as special span both columns; every other item
			// takes one of the 2 columns.
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (sessionAdapter.isSpecialPosition(position)) {//判断是否是指定的item类型
						return gridLayoutManager.getSpanCount();
					}
					return 1;
				}
			});
			// The last flag records whether history is empty. updateItemDecoration keeps it
			// current as history changes.
			itemDecoration = new GridSpacingDecoration(gridLayoutManager.getSpanCount(), SizeUtils.dip2px(10.0F), true, true, historyList.size() <= 0);
			refreshView.setItemDecoration(itemDecoration);
			refreshView.setLayoutManager(gridLayoutManager);
		} else {
			refreshView.setItemDecoration(dividerDecoration);
			refreshView.setLayoutManager(listLayoutManager);
		}
	}

	private boolean isUserMode() {
		return searchType == 1;
	}

	private void initAdapters() {
		if (isUserMode()) {
			sessionAdapter = new SearchUserHistoryAdapter(this);
			// On the first call itemDecoration is still null, because initListLayout creates it
			// later, so nothing changes yet.
			updateItemDecoration();
			sessionAdapter.setHistories(historyList);
			sessionAdapter.setHistoryListener(this);
			sessionAdapter.setTagClickListener(this);
			sessionAdapter.setSessions(sessionInfos);
		} else {
			historyAdapter = new SearchHistoryAdapter(this);
			historyAdapter.setHistories(historyList);
			historyAdapter.setHistoryListener(this);
			historyAdapter.setTagClickListener(this);
		}
	}

	private void loadRecommendSongs() {
		// Fetches 10 recommended songs from offset 0 and posts them as message 2. Errors are only
		// printed, and a null list is dropped by the handler.
		ApiClient.getInstance().getSongApi().getRecommendSongs(SearchActivity.class.getSimpleName(),
				0, 10, new ApiResponseListener<List<Song>>() {
					@Override
					public void handleResult(List<Song> object, VolleyError e) {
						if (handler != null) {
							handler.obtainMessage(2, object)
									.sendToTarget();
						}
						if (e != null) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Builds tag texts from song names, skipping null songs and blank names; e.g. names "A", null
	 * and "" give the tags ["A"].
	 */
	private void showSongSuggestions(List<Song> recommendSongs) {
		if (EmptyUtils.isEmpty(recommendSongs)) {
			return;
		}
		songNames = new ArrayList<>();
		for (Song song : recommendSongs) {
			if (song != null && !TextUtils.isEmpty(song.getName())) {
				songNames.add(song.getName());
			}
		}
		Logger.f("SearchActivity", Arrays.toString(songNames.toArray()));
		if (historyAdapter != null) {
			historyAdapter.setTags(songNames);
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A non-empty result replaces the session grid: the grid spacing is removed and the linear
	 * layout with userAdapter is installed. clearInput undoes this.
	 */
	private void showUserResults(List<SimpleUserInfo> list) {
		//搜索结果不为空
		if (list.size() > 0) {
			userAdapter.setUsers(list);
			refreshView.getRecyclerView().removeItemDecoration(itemDecoration);
			refreshView.setLayoutManager(listLayoutManager);
			refreshView.setAdapter(userAdapter);
		} else {
			refreshView.setLayoutManager(gridLayoutManager);
			refreshView.setAdapter(sessionAdapter);
		}
		resultShown = true;
	}

	/**
	 * Appends a page to songs and shows the whole list, or falls back to history with a toast when
	 * nothing has been found at all.
	 */
	private void showSongResults(List<Song> songList) {
		if (songAdapter == null || refreshView == null) {
			return;
		}
		if (songList != null) {
			// A page shorter than the 20 requested marks the end; e.g. 13 results turn load-more
			// off, while exactly 20 keep it on.
			if (songList.size() < 20) {
				songAdapter.setHasMore(false);
			} else {
				songAdapter.setHasMore(true);
			}
			if (songs != null) {
				songs.addAll(songList);
			}
		}
		// Checked on the accumulated list, so an empty later page still leaves the earlier pages
		// on screen.
		if (EmptyUtils.isEmpty(songs)) {
			songAdapter.setHasMore(false);
			refreshView.setAdapter(historyAdapter);
			ToastUtil.showShortToast(R.string.search_result_empty);
		} else {
			songAdapter.setSongs(songs);
			refreshView.setAdapter(songAdapter);
		}
		resultShown = true;
	}

	@Override
	public void onSongSelected(Song song) {
		returnSong(song);
	}

	@Override
	public void onTagClick(int position, String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		performSearch(tag);
	}

	private void setListeners() {
		clearButton.setOnClickListener(this);
		clearButton.setContentDescription("清除");
		actionButton.setOnClickListener(this);
		// Each edit refilters history and switches the action button between a search label and a
		// cancel label. It also reloads allHistory from prefs and rebinds historyList to the
		// adapter.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterHistory(s);
				if (s != null && s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					actionButton.setText("搜索");
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					actionButton.setText("取消");
				}
				refreshList();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_delete_search) {
			clearInput();
		} else if (id == R.id.tv_search) {
			// An empty field makes the button act as cancel and close the screen. Whitespace-only
			// text only shows a tip. Anything else is searched as typed, without trimming.
			String searchStr = searchInput.getText().toString();
			if (TextUtils.isEmpty(searchStr)) {
				finish();
			} else if (TextUtils.isEmpty(searchStr.trim())) {
				ToastUtil.showShortToast(R.string.search_empty_tip);
			} else {
				performSearch(searchStr);
			}
		}
	}

	private void clearInput() {
		// Setting empty text also fires the text watcher, which restores the full history.
		searchInput.setText("");
		clearButton.setVisibility(View.INVISIBLE);
		// Both decorations are removed before one is added back, so exactly one decoration of the
		// right kind is attached; RecyclerView would draw a decoration added twice twice.
		if (resultShown) {
			if (isUserMode()) {
				refreshView.setAdapter(sessionAdapter);
				refreshView.setLayoutManager(gridLayoutManager);
				refreshView.getRecyclerView().removeItemDecoration(dividerDecoration);
				refreshView.getRecyclerView().removeItemDecoration(itemDecoration);
				refreshView.getRecyclerView().addItemDecoration(itemDecoration);
			} else {
				refreshView.setAdapter(historyAdapter);
				refreshView.setLayoutManager(listLayoutManager);
				refreshView.getRecyclerView().removeItemDecoration(itemDecoration);
				refreshView.getRecyclerView().removeItemDecoration(dividerDecoration);
				refreshView.getRecyclerView().addItemDecoration(dividerDecoration);
			}
			resultShown = false;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action with non-empty text is consumed. Returning false lets
		// the editor handle other actions.
		if (EditorInfo.IME_ACTION_SEARCH == actionId) {
			CharSequence text = v.getText();
			if (text != null && text.length() > 0) {
				performSearch(v.getText());
				return true;
			}
		}
		return false;
	}

	@Override
	public void onHistoryClick(SearchHistory history) {
		performSearch(history.getContent());
	}

	@Override
	public void onHistoryDelete(SearchHistory history) {
		if (history != null) {
			removeHistory(history.getContent());
		}
	}

	@Override
	public void onFooterClick() {
		// Wipes this mode's prefs, reloads the now empty history and reinstalls the history
		// adapter.
		clearHistory();
		loadHistory();
		if (historyList.size() > 0) {
			historyList.clear();
		}
		historyList.addAll(allHistory);
		if (isUserMode()) {
			refreshView.setAdapter(sessionAdapter);
			updateItemDecoration();
			sessionAdapter.setHistories(historyList);
		} else {
			refreshView.setAdapter(historyAdapter);
			historyAdapter.setHistories(historyList);
		}
		ToastUtil.showShortToast(R.string.clear_history_success);
	}

	/**
	 * Saves and reloads history before searching. It puts the query in the field with the cursor
	 * at the end, which also runs the text watcher. In song mode it drops earlier pages so the
	 * search starts at offset 0.
	 */
	private void performSearch(CharSequence query) {
		this.lastQuery = query;
		saveHistory(query);
		loadHistory();
		searchInput.setText(query);
		searchInput.setSelection(searchInput.length());
		switch (searchType) {
			case 0:
				songs.clear();
				break;
		}
		dispatchSearch(query);
	}

	/**
	 * Shared by new searches and by load-more; the mode decides which endpoint is called.
	 */
	private void dispatchSearch(CharSequence query) {
		switch (searchType) {
			case 0:
				searchSongs(query);
				break;
			case 1:
				searchUsers(query);
				break;
		}
	}

	/**
	 * Stores the session list and pushes it into sessionAdapter; a null result leaves the previous
	 * sessions in place.
	 */
	protected ApiObserver2<FreshRankResult> sessionCallback = new ApiObserver2<FreshRankResult>() {

		@Override
		public void onSuccess(FreshRankResult freshRankResult) {
			if (freshRankResult != null) {
				sessionInfos = freshRankResult.getSessioninfos();
				sessionAdapter.setSessions(sessionInfos);
				sessionAdapter.notifyDataSetChanged();
			}
		}
	};

	private void searchUsers(CharSequence query) {
		// One fixed query opens a help dialog instead of searching. The first item calls
		// WeexUtil.changeUseLocalPage and asks for a restart. The second deletes the directory
		// from StorageUtils.getLuaDir. The third has no case and only closes the dialog.
		if (query.toString().equals("召唤火星宝宝")) {
			new AlertDialog.Builder(this)
					.setItems(new String[]{"解决下黑屏问题", "礼物有问题", "其他问题请联系火星微信客服宝宝"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									WeexUtil.changeUseLocalPage();
									ToastUtil.showShortToast("设置成功，请重新启动应用");
									break;
								case 1:
									FileHelper.deletePath(StorageUtils.getLuaDir());
									ToastUtil.showLongToast("您的动态礼物资源已经清空，请重新启动应用");
									break;
							}
						}
					})
					.setTitle("我来了，需要什么帮助吗?")
					.show();
		} else {
			ApiClient.getInstance().getHomeApi()
					.searchUsers(SearchActivity.class.getSimpleName(), this, query, new ApiResponseListener<List<SimpleUserInfo>>() {
						@Override
						public void handleResult(List<SimpleUserInfo> object, VolleyError e) {
							// Results come back as message 0; there a null or empty list only
							// produces a toast.
							handler.obtainMessage(0, object)
									.sendToTarget();
						}
					}.enableErrorToast());
		}

	}

	private void searchSongs(CharSequence query) {
		// The offset is the number of songs already loaded; e.g. after two full pages the next
		// request asks for 20 songs from position 40.
		final int startPos = songs.size();
		ApiClient.getInstance().getSongApi()
				.searchSongsByKeyword(SearchActivity.class.getSimpleName(), query, startPos, 20, new ApiResponseListener<List<Song>>() {
					@Override
					public void handleResult(List<Song> object, VolleyError e) {
						handler.obtainMessage(1, object)
								.sendToTarget();
					}
				});
	}

	/**
	 * Matching is a case-insensitive prefix match on the whole entry or on any space-separated
	 * word; e.g. typing "Lo" keeps "lonely" and "Hello Love" but not "Hello".
	 */
	public void filterHistory(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			if (historyList.size() > 0) {
				historyList.clear();
			}
			historyList.addAll(allHistory);
		} else {
			String searchStr = text.toString().toLowerCase();
			int size = allHistory.size();
			List<SearchHistory> list = new ArrayList<SearchHistory>(size);
			for (int i = 0; i < size; i++) {
				String history = allHistory.get(i).getContent();
				String lowerCaseHist = history.toLowerCase();
				lowerCaseHist.contains(searchStr);
				if (lowerCaseHist.startsWith(searchStr)) {
					// Both a whole-entry match and a word match keep the original casing.
					list.add(new SearchHistory().setContent(history));
				} else {
					String nameSegs[] = lowerCaseHist.split(" ");
					for (String subName : nameSegs) {
						if (subName.startsWith(searchStr)) {
							list.add(new SearchHistory().setContent(history));
							break;
						}
					}
				}
			}
			// The filtered list replaces historyList only in song mode.
			if (!isUserMode()) {
				if (historyList.size() > 0) {
					historyList.clear();
				}
				historyList.addAll(list);
			}
		}
		if (!isUserMode()) {
			refreshView.setAdapter(historyAdapter);
		}
	}

	/**
	 * Returns null for any other search type.
	 */
	private String getPrefsKey() {
		if (searchType == 1) {
			return "user_search_key";
		} else if (searchType == 0) {
			return "song_search_key";
		}
		return null;
	}

	/**
	 * Moves the query to the front of the stored comma-joined list, dropping an earlier equal
	 * entry so it appears once; e.g. stored "b,a," plus query "a" gives "a,b,". With empty prefs,
	 * split yields one empty string, so the first save writes "q,,". Parsing later drops the
	 * trailing empty strings and leaves just "q".
	 */
	private void saveHistory(CharSequence query) {
		String key = prefs.getString(getPrefsKey(), "");
		String[] segs = key.split(",");
		List<String> hists = new ArrayList<>(Arrays.asList(segs));
		if (hists.size() > 0) {
			for (int i = 0; i < hists.size(); i++) {
				if (TextUtils.equals(query, hists.get(i))) {
					hists.remove(i);
					break;
				}
			}
			hists.add(0, query.toString());
		}
		if (hists.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hists.size(); i++) {
				sb.append(hists.get(i) + ",");
			}
			prefs.edit().putString(getPrefsKey(), sb.toString())
					.apply();
		} else {
			prefs.edit().putString(getPrefsKey(), query + ",")
					.apply();
		}
	}

	/**
	 * Removes the first stored entry equal to the query and rewrites prefs, writing an empty
	 * string when nothing is left. It then removes the entry from the displayed list and notifies
	 * the adapter.
	 */
	public void removeHistory(String query) {
		String key = prefs.getString(getPrefsKey(), "");
		String[] segs = key.split(",");
		List<String> hists = new ArrayList<>(Arrays.asList(segs));

		if (hists.size() > 0) {
			for (int i = 0; i < hists.size(); i++) {
				if (TextUtils.equals(query, hists.get(i))) {
					hists.remove(i);
					break;
				}
			}
		}
		if (hists.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hists.size(); i++) {
				sb.append(hists.get(i) + ",");
			}
			prefs.edit().putString(getPrefsKey(), sb.toString())
					.apply();
		} else {
			prefs.edit().putString(getPrefsKey(), "")
					.apply();
		}
		loadHistory();
		for (int i = 0; i < historyList.size(); i++) {
			if (TextUtils.equals(query, historyList.get(i).getContent())) {
				historyList.remove(i);
				break;//一次只能删除一个……
			}
		}
		refreshAdapter();
	}

	private void refreshList() {
		loadHistory();
		refreshAdapter();
	}

	private void refreshAdapter() {
		if (isUserMode()) {
			updateItemDecoration();
			sessionAdapter.setHistories(historyList);
			sessionAdapter.notifyDataSetChanged();
		} else {
			historyAdapter.setHistories(historyList);
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tells the grid spacing whether the history block is empty. The null check covers calls made
	 * before initListLayout.
	 */
	private void updateItemDecoration() {
		if (itemDecoration != null) {
			itemDecoration.setListEmpty(historyList.size() <= 0);
		}
	}

	/**
	 * Rebuilds allHistory from the stored string, one entry per comma-separated segment in stored
	 * order, newest first. A missing or empty value leaves it empty, and split drops the trailing
	 * empty segments.
	 */
	public void loadHistory() {
		if (allHistory.size() > 0) {
			allHistory.clear();
		}
		String key = null;
		switch (searchType) {
			case 0:
				key = prefs.getString(getPrefsKey(), "");
				break;
			case 1:
				key = prefs.getString(getPrefsKey(), "");
				break;
		}
		if (TextUtils.isEmpty(key)) {
			return;
		}
		String[] segs = key.split(",");
		for (int i = 0; i < segs.length; i++) {
			allHistory.add(new SearchHistory().setContent(segs[i]));
		}
	}

	/**
	 * Clears every key in this mode's prefs file, not only the history entry.
	 */
	public void clearHistory() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static final void startUserSearch(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("params1", 1);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Song mode is used for picking: the caller receives the chosen song in onActivityResult with
	 * this requestCode.
	 */
	public static final void startSongSearch(Activity context, int requestCode, boolean isPlayerMode) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("params1", 0);
		intent.putExtra("params2", isPlayerMode);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Created in onCreate, so results are handled on the main thread. It holds the activity
	 * weakly, and a result that arrives after the activity has been collected is dropped.
	 */
	private static class WeakResultHandler extends Handler {
		private WeakReference<SearchActivity> activityRef;

		public WeakResultHandler(SearchActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0: {
					SearchActivity activity = activityRef.get();
					if (activity != null) {
						List<SimpleUserInfo> list = (List<SimpleUserInfo>) msg.obj;
						if (list != null && list.size() > 0) {
							activity.showUserResults(list);
						} else {
							ToastUtil.showShortToast(R.string.search_result_empty);
						}
					}
					break;
				}
				case 1: {
					SearchActivity activity = activityRef.get();
					if (activity != null) {
						activity.showSongResults((List<Song>) msg.obj);
					}
					break;
				}
				case 2: {
					SearchActivity activity = activityRef.get();
					if (activity != null && msg.obj != null) {
						activity.showSongSuggestions((List<Song>) msg.obj);
					}
					break;
				}
			}
		}
	}

	/**
	 * A plain LinearLayoutManager with no added behaviour.
	 */
	private class SearchLayoutManager extends LinearLayoutManager {
		public SearchLayoutManager(Context context) {
			super(context);
		}
	}
}
