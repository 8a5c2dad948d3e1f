/*
 * Shows a paged, pull-to-refresh list of comments for one item and lets a logged-in user post a
 * new comment. onCreateView reads the item id and title from the arguments, wires the list and add
 * button, and calls refresh. refresh resets the Page and clears the adapter before getData starts
 * a CommentListTask; pulling up moves the shared page on and calls getData again. Posting goes
 * through addComment, which sends a user who is not logged in to UserLoginActivity and retries
 * through onActivityResult, then runs CommentAddTask, whose success triggers a refresh. The tasks
 * and listeners share the page, commentList and user fields.
 */
package com.torvevo.pandapartner.views.detail.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.DetailCommentListAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.CommentContent;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.user.UserLoginActivity;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("InflateParams")
public class CommentFragment extends BaseFragment {
	private DetailCommentListAdapter adapter;
	private CommentListTask listTask;
	private int commentId;
	private ArrayList<CommentContent> commentList;
	private PullToRefreshListView listView;
	private Page page;
	private EditText editText;
	private Button addBtn;
	private CommentAddTask addTask;
	private User user;
	private String commentTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =
				inflater.inflate(R.layout.fragment_detail_comment, null);
		try {
			// If the arguments are missing, the exception is caught and printed, and the inflated
			// view is returned with nothing wired.
			commentId = getArguments().getInt("commentId");
			commentTitle = getArguments().getString("commentTitle");
			listView = (PullToRefreshListView) v
					.findViewById(R.id.detail_comment_listview);
			editText = (EditText)v.findViewById(R.id.detail_comment_edittext);
			addBtn = (Button)v.findViewById(R.id.detail_comment_add_btn);
			adapter = new DetailCommentListAdapter(inflater);
			listView.setOnRefreshListener(new OnRefreshListener());
			// BOTH turns on pull-down, which reloads from the start, and pull-up, which loads the
			// next page; both are handled by OnRefreshListener.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setAdapter(adapter);
			addBtn.setOnClickListener(new OnAddClickListener());
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	public void refresh() {
		// A new Page restarts paging before the first page is fetched again.
		page = new Page();
		adapter.clear();
		getData();
	}

	private void getData() {
		// Only one list load is kept: the earlier task is cancelled before a new one replaces it
		// in listTask.
		if (listTask != null) {
			listTask.cancel();
		}
		listTask = new CommentListTask();
		listTask.execute();
	}
	private class CommentListTask extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				String jsonString = CisApi.getCommentList(commentId, page, rein);
				commentList = JsonParser.parseCommentList(jsonString);
				Page newPage = JsonParser.parsePage(jsonString);
				// When the requested page is past the server's current page, page is reset to the
				// server's and the list emptied. For example, requesting page 4 when the server
				// reports page 3 leaves page at 3 with no comments, so onPostExecute shows the
				// no-more toast.
				if (page.getCurrentPage() > newPage.getCurrentPage()) {
					page = newPage;
					commentList = new ArrayList<CommentContent>();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listView.onRefreshComplete();
			adapter.setCommentList(commentList);
			adapter.notifyDataSetChanged();
			// The no-more toast appears only for an empty result past the first page; an empty
			// first page shows an empty list silently.
			if (commentList.size() == 0 && page.getCurrentPage() > 1) {
				showToast("无更多评论");
			}
		}
	}
	private void addComment() {
		user = User.getInstance();
		user = new SharedUser(context).readUserInfo();
		// The user counts as signed in if either flag is set. Otherwise login is started with
		// request code 1, and the result comes back through onActivityResult.
		if (user == null
				|| !(user.isLogined() || user.isAutoLogin())) {
			Intent intent = new Intent(context,UserLoginActivity.class);
			startActivityForResult(intent, 1);
			return ;
		}
		if (!TextUtils.isEmpty(editText.getText().toString())) {
			if (addTask != null) {
				addTask.cancel();
			}
			addTask = new CommentAddTask();
			addTask.execute();
		} else {
			showToast("请填写评论内容");
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, calls addComment again, so the typed comment
		// is submitted after a successful login.
		if (resultCode == Activity.RESULT_OK) {
			addComment();
		}
	}
	private class CommentAddTask extends MyAsyncTask {
		private boolean success = false;

		@Override
		protected Object doInBackground() {
			try {
				// Sends the item id, the user read in addComment and the current text; any
				// exception leaves success false, which shows the failure toast.
				String jsonString = CisApi.addComment(commentId, user.getUserId(),
						editText.getText().toString(), rein);
				success = JsonParser.getSuccess(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (success) {
				Utils.onClickStatistics(commentTitle, "评论", "点播", getActivity());
				// Reloads from page one. The toast tells the user the comment must pass moderation
				// before it appears.
				refresh();
				showToast("评论需要审核通过才会发布，请等待审核");
				editText.setText("");
			} else {
				showToast("添加评论失败");
			}
		}
	}
	private class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up moves the shared page object on before fetching; refresh later replaces it.
			page.nextPage();
			getData();
		}
	}

	private class OnAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addComment();
		}
	}
}
