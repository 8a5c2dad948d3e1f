/*
 * Shows completed downloads in a pull-to-refresh list and lets the user play or delete them. Each
 * load runs a LoadTask: its background step reads the entries tagged as downloaded from
 * DownloadDao into the shared infos field, and its UI-thread step either swaps them into the
 * adapter or shows an empty message. Tapping a row opens SimplePlayerActivity on the entry's file
 * URL. A row's operation button opens a bottom dialog whose buttons delete that entry or all
 * downloaded entries, removing them from the DAO and from the adapter without reloading.
 */
package com.torvevo.pandapartner.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.download.DownloadDao;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.download.adapter.LoadCompleteAdapter;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.player.SimplePlayerActivity;

import java.util.Date;
import java.util.List;

public class DownloadedFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener ,PullToRefreshBase.OnRefreshListener2<ListView>{
	public static final String ACTION_PLAY_DOWNLOAD_PROGRAM = "com.torvevo.pandapartner.action.PLAY_DOWNLOAD_PROGRAM";
	private PullToRefreshListView pullListView;
	private RelativeLayout progressBarLayout;
	private DownloadDao dao;
	/**
	 * Written by LoadTask on a worker thread and read in onPostExecute; it keeps its previous
	 * value if the DAO query throws.
	 */
	private List<DownloadInfo> infos;
	private LoadCompleteAdapter adapter;
	private View v;
	/**
	 * Reassigned each time showDialog runs, so onClick only matches buttons of the most recently
	 * built dialog.
	 */
	private Button btnDialogDeleteAll,btnDialogDeleteOne,btnDialogBack;
	/**
	 * The running load, passed to cancelTask before loadData replaces it; onPostExecute skips the
	 * adapter update once the task is cancelled.
	 */
	private LoadTask task;
	private Dialog dialog;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not applied against the
		// container.
		v = inflater.inflate(R.layout.fragment_downloadcomplete, null);
		progressBarLayout = (RelativeLayout) v.findViewById(R.id.loading_layout);
		pullListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		pullListView.setOnRefreshListener(this);
		// Only pull-down is enabled, which is why onPullUpToRefresh has no body.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullListView.setOnItemClickListener(this);
		// activity was stored in onAttach, which the fragment lifecycle runs before onCreateView.
		adapter = new LoadCompleteAdapter(activity);
		adapter.setOnOperatClickListener(onOperatClickListener);
		pullListView.setAdapter(adapter);
		dao = DownloadDao.getInstance(activity);
		loadData();
		return v;
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	private void loadData() {
		cancelTask(task);
		task = new LoadTask();
		task.execute();
	}
	private View.OnClickListener onOperatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The adapter puts the row's DownloadInfo in the button tag; a cast failure is
				// caught and logged, and no dialog appears.
				DownloadInfo dInfo = (DownloadInfo) v.getTag();
				showDialog(dInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 显示Dialog
	 * */
	private void showDialog(DownloadInfo downloadInfo) {
		dialog = new Dialog(activity, R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.dialog_control_dowloaded);
		btnDialogDeleteOne = (Button) dialog.findViewById(R.id.dialog_btn_control_deleteone);
		// The entry rides on the delete-one button's tag so onClick knows which record to remove.
		btnDialogDeleteOne.setTag(downloadInfo);
		btnDialogDeleteOne.setOnClickListener(this);
		btnDialogDeleteAll = (Button) dialog.findViewById(R.id.dialog_btn_control_deleteAll);
		btnDialogDeleteAll.setOnClickListener(this);
		btnDialogBack = (Button) dialog.findViewById(R.id.dialog_btn_control_back);
		btnDialogBack.setOnClickListener(this);
		dialog.show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			DownloadInfo info = (DownloadInfo) parent.getItemAtPosition(position);
			Utils.onClickStatistics(info.getName(), "", "我的下载",getActivity());
			// The channel string joins a fixed section label, three slashes and the program name,
			// and goes to the player with the URL and title.
			videoWebChannel = "我的下载///"+info.getName();
			Intent intent = new Intent(activity, SimplePlayerActivity.class);
			intent.putExtra("playUrl", info.getFileUrl());
			intent.putExtra("title", info.getName());
			intent.putExtra("videoWebChannel", videoWebChannel);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in showDialog.
		if (btnDialogBack == v){
			dialog.dismiss();
		} else if(btnDialogDeleteAll == v){
			// Only records with the downloaded tag are deleted; the adapter is cleared to match
			// instead of reloading.
			dao.deleteAll(DownloadInfo.TAG_DOWNLOADED);
			adapter.removeAll();
			dialog.dismiss();
			showToast("删除所有成功");
		} else if(btnDialogDeleteOne == v){
			DownloadInfo dInfo = (DownloadInfo) v.getTag();
			// The record is removed by task id, then the same object is removed from the adapter.
			dao.delete(dInfo.getTaskId());
			adapter.removeItem(dInfo);
			dialog.dismiss();
			showToast("成功删除" + dInfo.getName());
		}
	}
	
	class LoadTask extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				infos = dao.getInfos(DownloadInfo.TAG_DOWNLOADED);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// The refresh header is reset and the progress layout hidden before the cancel
				// check, so neither stays stuck when a newer load replaced this one.
				pullListView.onRefreshComplete();
				progressBarLayout.setVisibility(View.GONE);
				super.onPostExecute(result);
				if (!isCancelled()) {

					if ((infos != null) && (infos.size() > 0)) {
						// Clearing first makes setInfos a full replacement rather than an append.
						adapter.removeAll();
						adapter.setInfos(infos);
						adapter.notifyDataSetChanged();
					} else 
						setEmptyView(pullListView,"暂时无下载内容");
				}
			} catch (Exception e) {
				e.printStackTrace();
				setEmptyView(pullListView,"暂时无下载内容");
			}
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label shows month-day and hour:minute of this pull.
		String label = Utils.formatData(new Date(), "MM-dd HH:mm");
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
}
