/*
 * Search screen with two panels: a cloud of up to 13 randomly placed hot words, and a
 * pull-to-refresh list of search results. At start, and again on each fling, SelectHotTask fetches
 * hot words, and getHotNum caps them at 13. getHotWord then deals them at random into the word
 * views while one of two animation sets plays. Tapping a word or pressing the search button swaps
 * panels and runs SelectHotKeysListTask, which shares the page cursor with the pull-to-refresh
 * listener. Tapping a result opens DetailPopActivity, passing an id, a detail type and a channel
 * string built from the search kind.
 */
package com.torvevo.pandapartner.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.HotWord;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.main.adapter.SelectHotWordKesListAdapter;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click, item-click and gesture listener, so onClick and onItemClick tell sources
 * apart by comparing view references.
 */
public class SelectHotActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		TabHost.OnTabChangeListener, AdapterView.OnItemClickListener {
	/**
	 * Receives every touch forwarded by onTouchEvent; only onFling reacts, by refetching and
	 * reshuffling the words.
	 */
	private GestureDetector gDetector;
	private TextView mTextView1, mTextView2, mTextView3, mTextView4,
			mTextView5, mTextView6, mTextView7, mTextView8, mTextView9,
			mTextView10, mTextView11, mTextView12, mTextView13;
	private EditText etSelect;
	private InputMethodManager imm;
	private Button btnSelect;
	private LinearLayout linnearHotWordKeys, linnearHotSecletList;
	private RelativeLayout loadingLayout, loadingLayoutKey,
			relayout_select_list, relayout_select_list_hotkey;
	private PullToRefreshListView pteflSelectListView;
	private ImageButton back;
	private Animation animation1, animation2, animation3, animation4,
			animation6, animation7, animation8, animation9, animation11,
			animation12, animation13;
	private Animation animation2_1, animation2_2, animation2_3, animation2_4,
			animation2_5, animation2_6, animation2_8, animation2_9,
			animation2_10, animation2_11, animation2_12, animation2_13;
	private SelectHotWordKesListAdapter selectHotListAadapter;
	/**
	 * Written by SelectHotTask on its background thread and read in its onPostExecute; starts as
	 * an empty list, so a parse failure leaves an empty word cloud rather than null.
	 */
	private List<HotWord> hotWordList;
	/**
	 * One page of results from the last search; set to null when that search fails, which
	 * onPostExecute treats as no results.
	 */
	private List<Content> listSelectContent;
	private Context mContext;
	private Random random;
	private SelectHotTask selectHotTask;
	/**
	 * Paging cursor shared by the refresh listener, which moves it before starting a search, and
	 * by the search task, which replaces it with the page parsed from the reply.
	 */
	private Page page = new Page();
	/**
	 * Holds at most 13 words, one per word view.
	 */
	private String[] keywordsHot;
	private String keyword = "";
	/**
	 * 0 when the last search came from a tapped hot word, 1 when it was typed; onItemClick uses it
	 * to pick the channel prefix.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initOnclick and randomTanslate, because both use the views it
		// looks up, and the animations must be loaded before randomTanslate starts them.
		setContentView(R.layout.activity_select_hot);
		random = new Random();
		initAnimations();
		initAnimations2();
		initViews();
		initOnclick();
		randomTanslate();
		// Uses the activity as its listener; onTouchEvent feeds it events.
		gDetector = new GestureDetector(this);

	}

	private void initViews() {
		mContext = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Created empty so that getHotNum never gets null if the first fetch throws before
		// assigning a list.
		hotWordList = new ArrayList<HotWord>();
		listSelectContent = new ArrayList<Content>();

		selectHotListAadapter = new SelectHotWordKesListAdapter(mContext);
		mTextView1 = (TextView) findViewById(R.id.txt1);
		mTextView2 = (TextView) findViewById(R.id.txt2);
		mTextView3 = (TextView) findViewById(R.id.txt3);
		mTextView4 = (TextView) findViewById(R.id.txt4);
		mTextView5 = (TextView) findViewById(R.id.txt5);
		mTextView6 = (TextView) findViewById(R.id.txt6);
		mTextView7 = (TextView) findViewById(R.id.txt7);
		mTextView8 = (TextView) findViewById(R.id.txt8);
		mTextView9 = (TextView) findViewById(R.id.txt9);
		mTextView10 = (TextView) findViewById(R.id.txt10);
		mTextView11 = (TextView) findViewById(R.id.txt11);
		mTextView12 = (TextView) findViewById(R.id.txt12);
		mTextView13 = (TextView) findViewById(R.id.txt13);

		etSelect = (EditText) findViewById(R.id.et_key_hot);
		btnSelect = (Button) findViewById(R.id.btn_select);
		back = (ImageButton) findViewById(R.id.activity_back_button_user);

		linnearHotWordKeys = (LinearLayout) findViewById(R.id.linear_hot_wordkeys);
		// Starts on the hot-word panel with the result panel hidden; onClick swaps them.
		linnearHotWordKeys.setVisibility(View.VISIBLE);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout_hot);
		loadingLayoutKey = (RelativeLayout) findViewById(R.id.loading_layout_hotkey);
		relayout_select_list = (RelativeLayout) findViewById(R.id.relayout_select_list);
		relayout_select_list_hotkey = (RelativeLayout) findViewById(R.id.relayout_select_list_hotkey);

		linnearHotSecletList = (LinearLayout) findViewById(R.id.linear_hot_select_list);
		linnearHotSecletList.setVisibility(View.GONE);

		pteflSelectListView = (PullToRefreshListView) findViewById(R.id.prflist_select_list);
	}

	private void initOnclick() {
		mTextView1.setOnClickListener(this);
		mTextView2.setOnClickListener(this);
		mTextView3.setOnClickListener(this);
		mTextView4.setOnClickListener(this);
		mTextView5.setOnClickListener(this);
		mTextView6.setOnClickListener(this);
		mTextView7.setOnClickListener(this);
		mTextView8.setOnClickListener(this);
		mTextView9.setOnClickListener(this);
		mTextView10.setOnClickListener(this);
		mTextView11.setOnClickListener(this);
		mTextView12.setOnClickListener(this);
		mTextView13.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		back.setOnClickListener(this);

		pteflSelectListView.setOnRefreshListener(new OnCustomRefreshListener());
		// BOTH lets the list pull down to restart from the first page and pull up to load the next
		// page.
		pteflSelectListView.setMode(PullToRefreshBase.Mode.BOTH);
		pteflSelectListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化动画效果1
	 */
	private void initAnimations() {
		// The first set has no animations numbered 5 or 10; startAnimations2 gives those views
		// animation4 and animation9.
		animation1 = AnimationUtils.loadAnimation(this, R.anim.anim1);
		animation2 = AnimationUtils.loadAnimation(this, R.anim.anim2);
		animation3 = AnimationUtils.loadAnimation(this, R.anim.anim3);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.anim4);
		animation6 = AnimationUtils.loadAnimation(this, R.anim.anim6);
		animation7 = AnimationUtils.loadAnimation(this, R.anim.anim7);
		animation8 = AnimationUtils.loadAnimation(this, R.anim.anim8);
		animation9 = AnimationUtils.loadAnimation(this, R.anim.anim9);
		animation11 = AnimationUtils.loadAnimation(this, R.anim.anim11);
		animation12 = AnimationUtils.loadAnimation(this, R.anim.anim12);
		animation13 = AnimationUtils.loadAnimation(this, R.anim.anim13);
	}

	/**
	 * 初始化动画效果2
	 */
	private void initAnimations2() {
		animation2_1 = AnimationUtils.loadAnimation(this, R.anim.anim2_1);
		animation2_2 = AnimationUtils.loadAnimation(this, R.anim.anim2_2);
		animation2_3 = AnimationUtils.loadAnimation(this, R.anim.anim2_3);
		animation2_4 = AnimationUtils.loadAnimation(this, R.anim.anim2_4);
		animation2_5 = AnimationUtils.loadAnimation(this, R.anim.anim2_5);
		animation2_6 = AnimationUtils.loadAnimation(this, R.anim.anim2_6);
		animation2_8 = AnimationUtils.loadAnimation(this, R.anim.anim2_8);
		animation2_9 = AnimationUtils.loadAnimation(this, R.anim.anim2_9);
		animation2_10 = AnimationUtils.loadAnimation(this, R.anim.anim2_10);
		animation2_11 = AnimationUtils.loadAnimation(this, R.anim.anim2_11);
		animation2_12 = AnimationUtils.loadAnimation(this, R.anim.anim2_12);
		animation2_13 = AnimationUtils.loadAnimation(this, R.anim.anim2_13);
	}

	/**
	 * 随机动画
	 */
	private void randomTanslate() {
		// nextInt(2) yields 0 or 1, so each animation set is chosen about half the time.
		int num = random.nextInt(2);
		// Starts a new word fetch every time, so each fling also replaces the words shown.
		getKeyHot();
		switch (num) {
		case 0:
			startAnimations1();
			break;
		case 1:
			startAnimations2();
			break;
		}
	}

	/**
	 * 显示请求回来的热词
	 * 
	 * @param keywords
	 */
	private void getHotWord(String[] keywords) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and
		// getKeyword removes from it.
		List<String> keyWordList = new ArrayList<String>(Arrays.asList(keywords));
		// Walks resource ids upward from R.id.txt1, so it relies on the word views' ids being
		// consecutive. Each view gets a word drawn without replacement, and once the words run out
		// the rest get empty text; with 5 words, the views after the fifth are blank.
		for (int i = R.id.txt1; i < 2131099888; i++) {
			TextView tx = ((TextView) findViewById(i));
			tx.setText(getKeyword(keyWordList));
		}

	}

	/**
	 * @param keyWordList
	 * @return 多个关键字随机取出固定关键字
	 */
	private CharSequence getKeyword(List<String> keyWordList) {
		String word = "";
		if (keyWordList != null && keyWordList.size() > 0) {
			// Picks a random index and removes that word, so no word appears twice; an empty or
			// null list gives "".
			int num = random.nextInt(keyWordList.size());
			word = keyWordList.get(num);
			keyWordList.remove(num);
			return word;
		}
		return word;
	}

	private void startAnimations2() {
		mTextView1.startAnimation(animation1);
		mTextView2.startAnimation(animation2);
		mTextView3.startAnimation(animation3);
		mTextView4.startAnimation(animation4);
		mTextView5.startAnimation(animation4);
		mTextView6.startAnimation(animation6);
		mTextView7.startAnimation(animation7);
		mTextView8.startAnimation(animation8);
		mTextView9.startAnimation(animation9);
		mTextView10.startAnimation(animation9);
		mTextView11.startAnimation(animation11);
		mTextView12.startAnimation(animation12);
		mTextView13.startAnimation(animation13);
	}

	/**
	 * 运行随机动画2
	 */
	private void startAnimations1() {
		mTextView1.startAnimation(animation2_1);
		mTextView2.startAnimation(animation2_2);
		mTextView3.startAnimation(animation2_3);
		mTextView4.startAnimation(animation2_4);
		mTextView5.startAnimation(animation2_5);
		mTextView6.startAnimation(animation2_6);
		mTextView8.startAnimation(animation2_8);
		mTextView9.startAnimation(animation2_9);
		mTextView10.startAnimation(animation2_10);
		mTextView11.startAnimation(animation2_11);
		mTextView12.startAnimation(animation2_12);
		mTextView13.startAnimation(animation2_13);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		randomTanslate();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		imm.hideSoftInputFromWindow(etSelect.getWindowToken(), 0);
		return gDetector.onTouchEvent(event);
	}

	/**
	 * Each call starts a separate task, so quick repeated flings can have several fetches in
	 * flight, and whichever finishes last sets the shown words.
	 */
	private void getKeyHot() {
		new SelectHotTask().execute();
	}

	class SelectHotTask extends MyAsyncTask {

		@Override
		protected void onPreExecute() {
			loadingLayoutKey.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground() {
			// rein and 15 are passed through to CisApi unchanged; the reply is parsed only here,
			// and a parse exception keeps the previous hotWordList.
			String json = CisApi.search_word_list(rein, 15);
			try {
				hotWordList = JsonParser.getJsonHotWord(json);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The word panel is made visible whether or not the fetch succeeded.
			loadingLayoutKey.setVisibility(View.GONE);
			relayout_select_list_hotkey.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
			// Only a null from the parser reaches the toast; an empty list gives an empty array,
			// so every word view shows blank text.
			if (hotWordList != null) {
				getHotNum(hotWordList);
			} else {
				showToast("数据获取失败");
			}

		}
	}

	/**
	 * @param hotword
	 *            获取显示一定范围内的热词个数
	 */
	private void getHotNum(List<HotWord> hotword) {
		// Keeps the first 13 words in server order; for example, 20 words give indices 0 to 12 and
		// 8 words give an array of 8. The random placement happens later in getHotWord.
		if (hotword.size() > 13) {
			keywordsHot = new String[13];
			for (int i = 0; i < 13; i++) {
				keywordsHot[i] = hotword.get(i).getWord();
			}

		} else {
			keywordsHot = new String[hotword.size()];
			for (int i = 0; i < keywordsHot.length; i++) {
				keywordsHot[i] = hotword.get(i).getWord();
			}

		}
		getHotWord(keywordsHot);
	}

	@Override
	public void onClick(View v) {
		if (v == mTextView1 || v == mTextView2 || v == mTextView3
				|| v == mTextView4 || v == mTextView5 || v == mTextView6
				|| v == mTextView7 || v == mTextView8 || v == mTextView9
				|| v == mTextView10 || v == mTextView11 || v == mTextView12
				|| v == mTextView13) {

			if (v == mTextView1) {
				keyword = mTextView1.getText().toString().trim();
			} else if (v == mTextView2) {
				keyword = mTextView2.getText().toString().trim();
			} else if (v == mTextView3) {
				keyword = mTextView3.getText().toString().trim();
			} else if (v == mTextView4) {
				keyword = mTextView4.getText().toString().trim();
			} else if (v == mTextView5) {
				keyword = mTextView5.getText().toString().trim();
			} else if (v == mTextView6) {
				keyword = mTextView6.getText().toString().trim();
			} else if (v == mTextView7) {
				keyword = mTextView7.getText().toString().trim();
			} else if (v == mTextView8) {
				keyword = mTextView8.getText().toString().trim();
			} else if (v == mTextView9) {
				keyword = mTextView9.getText().toString().trim();
			} else if (v == mTextView10) {
				keyword = mTextView10.getText().toString().trim();
			} else if (v == mTextView11) {
				keyword = mTextView11.getText().toString().trim();
			} else if (v == mTextView12) {
				keyword = mTextView12.getText().toString().trim();
			} else if (v == mTextView13) {
				keyword = mTextView13.getText().toString().trim();
			}
			// Records the search kind before the query starts, because onItemClick reads it when a
			// result is opened.
			type = 0;
			Utils.onClickStatistics(keyword, "热门搜索", "搜索", this);
			// Resetting to the first page makes a new keyword start at the top instead of
			// continuing the previous search's paging.
			page.setFirstPage();
			getSelectHotKeysList(keyword);
			// Putting the word in the edit box matters because the refresh listener reads the box,
			// so pulling the list repeats this search.
			etSelect.setText(keyword);
			linnearHotWordKeys.setVisibility(View.GONE);
			linnearHotSecletList.setVisibility(View.VISIBLE);

		} else if (v == btnSelect) {
			String keyword = etSelect.getText().toString();
			// An empty box does not search. It clears the adapter, shows the empty view and hides
			// the spinner, so no results from an earlier search stay on screen.
			if (keyword != null && !keyword.equals("")) {
				type = 1;
				Utils.onClickStatistics(keyword, "输入搜索", "搜索", this);
				page.setFirstPage();
				getSelectHotKeysList(keyword);
			} else {
				showToast("请输入关键字");
				selectHotListAadapter.removeSelectContentList();
				selectHotListAadapter.notifyDataSetChanged();
				setEmptyView(pteflSelectListView, "暂无搜索内容");
				loadingLayout.setVisibility(View.GONE);
			}
			// The result panel is shown even when the input was empty, so the empty view set above
			// is what appears.
			linnearHotWordKeys.setVisibility(View.GONE);
			linnearHotSecletList.setVisibility(View.VISIBLE);
		} else if (v == back) {
			finish();
		}
		// Runs after every click, including back, so the soft keyboard is always dismissed.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void getSelectHotKeysList(String keywords) {
		new SelectHotKeysListTask(keywords).execute();
	}

	class SelectHotKeysListTask extends MyAsyncTask {
		/**
		 * Fixed per task, so a later edit to the box does not change a search already running.
		 */
		private String mKeywords = "";

		public SelectHotKeysListTask(String keywords) {
			this.mKeywords = keywords;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground() {
			try {
				// 关键字URL编码
				String urlCodemKeywords = URLEncoder.encode(mKeywords, "UTF-8");

				String json = CisApi
						.search_list(urlCodemKeywords, page, rein);
				// A failed request comes back as an empty reply.
				if (TextUtils.isEmpty(json)) {
					throw new IOException("no reply");
				}

				listSelectContent = JsonParser.getJsonHotContent(json);
				// The page state the server reports replaces the local cursor, so the next pull up
				// counts from what was actually returned.
				Page newPage = JsonParser.parsePage(json);
				if (page.getCurrentPage() > newPage.getCurrentPage()) {
					hotWordList.clear();
				}
				page = newPage;
			} catch (Exception e) {
				// No results are shown as this search's, and the next pull up asks for the page that
				// failed.
				listSelectContent = null;
				page.setCurrentPage(page.getCurrentPage() - 1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			loadingLayout.setVisibility(View.GONE);
			relayout_select_list.setVisibility(View.VISIBLE);
			// Called on every outcome so the pull-to-refresh header stops spinning even when the
			// search failed.
			pteflSelectListView.onRefreshComplete();
			try {
				super.onPostExecute(result);

				// A null list from a failed request and an empty page take the same branch, so
				// pulling up past the last page also shows the empty view and the failure toast.
				if (listSelectContent != null && listSelectContent.size() > 0) {
					getSelectHotWrordList();
				} else {
					setEmptyView(pteflSelectListView, "暂无搜索内容");
					showToast("数据获取失败");
				}
			} catch (Exception e) {
				setEmptyView(pteflSelectListView, "暂无搜索内容");
				showToast("网络异常,数据获取失败");
			}

		}

		private void getSelectHotWrordList() {
			// Rebinding the adapter to the list view on every success makes the new page the
			// list's data source.
			selectHotListAadapter.setmListContent(listSelectContent);
			pteflSelectListView.setAdapter(selectHotListAadapter);
			selectHotListAadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTabChanged(String tag) {
	}

	/**
	 * Both directions reread the edit box when the pull happens, so they search whatever it holds
	 * at that moment.
	 */
	class OnCustomRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		String keyword = etSelect.getText().toString().trim();

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Stamps the pull-down header with the current month, day and time, such as "03-07
			// 14:05".
			String label = Utils.formatData(new Date(), "MM-dd HH:mm");
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			page.setFirstPage();
			// Emptied before the request so that page one is not shown on top of earlier pages
			// while it loads.
			selectHotListAadapter.removeSelectContentList();
			String keywords = etSelect.getText().toString().trim();
			getSelectHotKeysList(keywords);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Advances the cursor before the request; if it fails, the task's catch moves it back.
			page.nextPage();
			String keywords = etSelect.getText().toString().trim();
			getSelectHotKeysList(keywords);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item through the parent view rather than indexing listSelectContent directly.
		Content content = (Content) parent.getItemAtPosition(position);

		System.out.println("SelectHotActivity onItemCLick content = " + content);

		if (content != null) {
			Utils.onClickStatistics(content.getTitle(), "",
					"搜索结果页面", this);
			// Builds the channel from the search kind and title; for example, a typed search whose
			// result is titled "X" gives "搜索/输入搜索//X".
			if (type == 0) {
				videoWebChannel = "搜索/热门搜索//" + content.getTitle();
			} else {
				videoWebChannel = "搜索/输入搜索//" + content.getTitle();
			}
			int detailType;
			// Any positive content type selects detail type 4, and zero or a negative type selects
			// 2.
			if (content.getType() > 0) {
				detailType = 4;
			} else {
				detailType = 2;
			}

			// Passes the content id, the chosen detail type and the channel string to
			// DetailPopActivity as intent extras.
			Intent intent = new Intent(mContext,
					DetailPopActivity.class);
			intent.putExtra("detailId", content.getId());
			intent.putExtra("detailType", detailType);
			intent.putExtra("videoWebChannel",videoWebChannel);
			startActivity(intent);

		}
	}
}
