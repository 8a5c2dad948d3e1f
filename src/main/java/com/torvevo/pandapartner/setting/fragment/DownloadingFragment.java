/*
 * Lists unfinished downloads and drives them through a bound DownloadService. onCreateView starts
 * and binds the service and runs LoadTask, which reads entries tagged as downloading from
 * DownloadDao into infos. The load and the binding can finish in either order: whichever of
 * onPostExecute and onServiceConnected sees both the service and a filled adapter hands the list
 * to loadAllRadio. While resumed, a broadcast receiver turns progress broadcasts into in-place
 * updates of the matching visible row and shows toasts on errors. Row taps and the bottom dialog
 * toggle start and pause, or cancel a download by stopping it, deleting its record and removing
 * its row.
 */
package com.torvevo.pandapartner.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.download.DownloadDao;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.download.DownloadService;
import com.torvevo.pandapartner.download.adapter.LoadAdapter;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.TaskResult;

import java.util.List;

/**
 * 下载专辑节目页面
 */
public class DownloadingFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private DownloadDao dao;
	/**
	 * Null until onServiceConnected and again after a disconnect; controlDownload does nothing
	 * while it is null.
	 */
	private DownloadService service;
	private LoadAdapter adapter;
	/**
	 * Filled by LoadTask on a worker thread; indexOfTask changes the states of its elements in
	 * place.
	 */
	private List<DownloadInfo> infos;
	private ListView listView;
	protected LoadTask task;
	private Button btnDialogBack,btnDialogCable,btnDialogDown;
	private Dialog dialog;
	private RelativeLayout progressBarLayout;
	private View v;
	private Activity activity;
	protected Context context;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Only a LocalBinder yields the service instance; any other binder leaves service
			// null.
			if (binder instanceof DownloadService.LocalBinder) {
				service = ((DownloadService.LocalBinder) binder).getService();
				// A list loaded before the binding arrived is started now.
				if (adapter.getCount() > 0) {
					service.loadAllRadio(infos);
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_download, null);
		dao = DownloadDao.getInstance(activity);
		progressBarLayout = (RelativeLayout) v.findViewById(R.id.loading_layout);
		listView = (ListView) v.findViewById(R.id.fragment_download_listview);
		adapter = new LoadAdapter(activity);
		adapter.setOnOperatClickListener(onOperatClickListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		Intent intent = new Intent(activity, DownloadService.class);
		// Starting the service as well as binding keeps it running after the unbind in onDestroy,
		// so downloads can outlive this fragment.
		activity.startService(intent);
		activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		loadData();
		return v;
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// Registered here and unregistered in onPause, so progress and error broadcasts are
		// handled only while the fragment is resumed.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.ACTION_REFRESH_PROGRESS);
		filter.addAction(DownloadService.ACTION_SOCKET_CONNECTION_FAIL);
		filter.addAction(DownloadService.ACTION_OCCURRED_EXCEPTION);
		activity.registerReceiver(loadReceiver, filter);
		super.onResume();
	}

	/*
	 * 接收下载进度与出错广播
	 */
	private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadService.ACTION_REFRESH_PROGRESS.equals(action)) {
				// The service sends the changed DownloadInfo as a serializable "INFO" extra;
				// "STATUS" falls back to 0 if absent.
				DownloadInfo dInfo = (DownloadInfo) intent.getSerializableExtra("INFO");
				int status = intent.getIntExtra("STATUS", 0);
				updateView(dInfo, status);
			} else if (DownloadService.ACTION_SOCKET_CONNECTION_FAIL.equals(action)) {
				showToast("服务器连接失败");
			} else if (DownloadService.ACTION_OCCURRED_EXCEPTION.equals(action)) {
				showToast("下载出错");
			}
		}
	};

	@Override
	public void onPause() {
		if (loadReceiver != null) {
			activity.unregisterReceiver(loadReceiver);
		}
		super.onPause();
	}
	private View.OnClickListener onOperatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				DownloadInfo dInfo = (DownloadInfo) v.getTag();
				showDialog(dInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 重写显示
	 * */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment is shown again, the list is reloaded from the DAO and passed to
		// the service again if it is bound.
		if(!hidden)
			loadData();
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onDestroy() {
		// Pairs with the bindService call in onCreateView.
		if ((activity != null) && (connection != null))
			activity.unbindService(connection);
		super.onDestroy();
	}

	private void loadData() {
		cancelTask(task);
		task = new LoadTask();
		task.execute();
	}
	private void updateView(DownloadInfo dInfo, int status) {
		try {
			// 计算出发生变化的view的一个position
			int position = indexOfTask((int) dInfo.getTaskId(), dInfo.getState());
			// 计算出UI更新所需要的参数
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			// Example: task at position 12 with row 10 first on screen gives child 2. A task not
			// found (-1) or scrolled above gives a negative offset and is skipped; one below the
			// screen gives a null child and is skipped too.
			int offset = position - firstVisiblePosition;
			// 更新UI
			if (offset >= 0) {
				View view = listView.getChildAt(offset);
				if (view != null) {
					// The row view's tag holds the LoadAdapter.ViewHolder, so only that row is
					// redrawn, without notifying the whole adapter.
					LoadAdapter.ViewHolder holder = (LoadAdapter.ViewHolder) view.getTag();
					adapter.updateView(holder, dInfo, status, position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查找任务所在位置并同步其状态，找不到返回-1
	 */
	private int indexOfTask(int taskid, int status) {
		// Ids are compared after narrowing to int, and the first match wins; setting the state
		// keeps infos in step with the service, so later taps read the current state.
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				DownloadInfo di = infos.get(i);
				int id = (int) di.getTaskId();
				if (id == taskid) {
					di.setState(status);
					return i;
				}
			}
		}
		return -1;
	}
	private void showDialog(DownloadInfo dInfo){
		int status = dInfo.getState();
		dialog = new Dialog(activity,R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.dialog_control_dowloading);
		btnDialogDown = (Button) dialog.findViewById(R.id.dialog_btn_control_load);
		// A paused task gets the start label; any other state gets the pause label, matching what
		// controlDownload will do.
		if(status == DownloadInfo.STATE_PAUSE){
			btnDialogDown.setText("开始下载");
		}else{
			btnDialogDown.setText("暂停下载");
		}
		btnDialogDown.setTag(dInfo);
		btnDialogDown.setOnClickListener(this);
		btnDialogCable = (Button) dialog.findViewById(R.id.dialog_btn_control_canle);
		btnDialogCable.setTag(dInfo);
		btnDialogCable.setOnClickListener(this);
		btnDialogBack = (Button)dialog.findViewById(R.id.dialog_btn_control_back);
		btnDialogBack.setOnClickListener(this);
		dialog.show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		DownloadInfo dInfo = (DownloadInfo) parent.getItemAtPosition(position);
		controlDownload(dInfo);
	}
	private void controlDownload(DownloadInfo dInfo){
		try {
			// A finished task only gets a toast, a paused one is started, and any other state is
			// stopped.
			int status = dInfo.getState();
			if (service != null) {
				if (status == DownloadInfo.STATE_FINISH) {
					showToast("已经完成下载");
				} else if (status == DownloadInfo.STATE_PAUSE) {
					service.startDownloadTask(dInfo);
				} else {
					service.stopDownloadTask(dInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back button carries no tag, so dInfo is null on that path and is not used there.
		DownloadInfo dInfo = (DownloadInfo) v.getTag();
		if (btnDialogBack == v){
			dialog.dismiss();
		} else if(btnDialogDown == v){
			controlDownload(dInfo);
			dialog.dismiss();
		}else if(btnDialogCable == v){
			// Cancelling stops the task in the service before its record is deleted and its row
			// removed.
			service.stopDownloadTask(dInfo);
			dao.delete(dInfo.getTaskId());
			adapter.removeItem(dInfo);
			dialog.dismiss();
		}
	}
	class LoadTask extends MyAsyncTask {
		@Override
		protected TaskResult doInBackground() {
			TaskResult result = null;
			try {
				// A task cancelled before it runs skips the query and returns CANCEL; an exception
				// gives FAILED.
				if (this.isCancelled()) {
					result = TaskResult.CANCEL;
				} else {
					infos = dao.getInfos(DownloadInfo.TAG_DOWNLOADING);
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				progressBarLayout.setVisibility(View.GONE);
				super.onPostExecute(result);
				if (!isCancelled()) {
					if ((infos != null) && (infos.size() > 0)) {
						adapter.setInfos(infos);
						// Invalidated rather than changed, so the list rebuilds its rows from the
						// new data.
						adapter.notifyDataSetInvalidated();
						// Without the service yet, onServiceConnected starts them.
						if (service != null) {
							service.loadAllRadio(infos);
						}
					} else 
						setEmptyView(listView,"暂时无下载内容");
				}
			} catch (Exception e) {
				e.printStackTrace();
				setEmptyView(listView,"暂时无下载内容");
			}
		}
	}
}
