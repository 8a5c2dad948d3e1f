/*
 * Shows the details of one on-demand item (title, hits, source, creation date and introduction)
 * with a play button. onCreateView takes "detailId" from the arguments, binds the views and calls
 * refresh. refresh starts a VodTask, which fetches the detail JSON through CisApi and parses it
 * into a Content. When a program exists, onPostExecute fills the views and only then attaches the
 * play handler, which forwards clicks to the OnPlayClickListener set by the host. refresh is
 * public, so the host can load another id into the same views.
 */
package com.torvevo.pandapartner.views.detail.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.MyAsyncTask;

/**
 * <p>
 * Title: NormalVodDetailInfomationFragment.java
 * </p>
 * <p>
 * Description: 点播详细信息界面
 * </p>
 */
@SuppressLint("InflateParams")
public class NormalVodDetailInfomationFragment extends BaseFragment {
	private int detailId;
	private String jsonString;
	private Content program;
	private VodTask task;
	private TextView programNameView;
	private TextView hitView;
	private TextView sourceView;
	private TextView yearView;
	private TextView descriptionView;
	private ImageButton playBtn;
	private OnPlayClickListener playClickListener;

	public interface OnPlayClickListener {
		public void onPlayClick();
	}

	public void setOnPlayClickListener(OnPlayClickListener listener) {
		this.playClickListener = listener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_detail_infomation, null);
		// This read sits outside the try, so missing arguments make onCreateView throw instead of
		// being caught.
		detailId = getArguments().getInt("detailId");
		try {
			programNameView = (TextView)v.findViewById(R.id.fragment_detail_programname_textview);
			hitView = (TextView)v.findViewById(R.id.fragment_detail_hit_textview);
			sourceView = (TextView)v.findViewById(R.id.fragment_detail_source_textview);
			yearView = (TextView)v.findViewById(R.id.fragment_detail_year_textview);
			descriptionView = (TextView)v.findViewById(R.id.fragment_detail_description_textview);
			playBtn = (ImageButton)v.findViewById(R.id.fragment_detail_play_button);
			refresh(detailId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	public void refresh(int id) {
		detailId = id;
		System.out.println("NormalVodDetailInfomationFragment refresh");
		// The previous detail load is cancelled so only one runs at a time.
		if (task != null) {
			task.cancel();
		}
		task = new VodTask();
		task.execute();
	}

	class VodTask extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				jsonString = CisApi.getContentDetail(detailId, rein);
				// If the fetch or parse throws, program keeps its earlier value, and onPostExecute
				// shows the previous details again.
				program = JsonParser.parseContentProgram(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// With no program yet, the views keep their layout contents and the play button
				// has no listener.
				if (program == null) {
					return;
				}
				programNameView.setText(program.getTitle());
				// Concatenating with an empty string makes the hit count a String, so setText
				// shows it as text.
				hitView.setText(""+program.getHits());
				sourceView.setText(program.getSource());
				yearView.setText(program.getCreated());
				descriptionView.setText(program.getIntroduce());
				playBtn.setOnClickListener(new OnPlayClick());
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	class OnPlayClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Clicks are ignored while no listener is set.
			if (playClickListener != null) {
				playClickListener.onPlayClick();
			}
		}

	}
}
