/*
 * Shows the details of one upcoming live-channel program and lets the user add or remove an
 * appointment for it. onCreate reads the detailId extra and binds the views. init wires the
 * appointment button and starts CustomTask. CustomTask fetches the preview through MmsApi in the
 * background and parses it into a Program, then fills the texts, thumbnail and button state once
 * the work is done. The click handler toggles the appointment through AppointHandler, using the
 * isAppointed flag set after loading. Closing the page always returns result code 1 with the
 * launching intent.
 */
package com.torvevo.pandapartner.views.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import org.json.JSONException;

public class LiveChannelPreviewActivity extends BasePopActivity implements ImageLoaderInterface{

	private int detailId;
	private Program preview;
	/**
	 * Whether the loaded preview is already appointed; it is set after loading and flipped by each
	 * successful click.
	 */
	private boolean isAppointed = false;
	
	private CustomTask task;
	
	private TextView programNameView;
	private TextView channelNameView;
	private TextView startTimeView;
	private TextView descriptionView;
	private ImageButton appointBtn;
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_channel_preview);
		// A missing extra gives id 0, which is still sent to the request.
		detailId = getIntent().getIntExtra("detailId", 0);
		findView();
		checkNetworkToInit();
	}
	
	@Override
	protected void findView()
	{
		super.findView();
		programNameView = (TextView) findViewById(R.id.live_preview_programname_textview);
		channelNameView = (TextView) findViewById(R.id.live_preview_channelName_textview);
		startTimeView = (TextView) findViewById(R.id.live_preview_startTime_textview);
		descriptionView = (TextView) findViewById(R.id.live_preview_description_textview);
		appointBtn = (ImageButton) findViewById(R.id.activity_subscription_button);
		imageView = (ImageView) findViewById(R.id.live_preivew_thumb_imageview);
	}
	
	@Override
	protected void init()
	{
		super.init();
		appointBtn.setOnClickListener(new OnCustomClickListener());
		setTitleText(getResources().getString(R.string.title_activity_live_channel_preview));
		task = new CustomTask();
		task.execute();
	}
	
	@Override
	public void finish() {
		// Set on every close, whether or not the appointment changed.
		this.setResult(1, this.getIntent());
		super.finish();
	}
	class CustomTask extends MyAsyncTask
	{
		@Override
		protected Object doInBackground() {
			// The base class's rein is added to reins before it is passed, along with the id, to
			// the preview request.
			reins.add(rein);
			String jsonString = MmsApi.getLivePreviewDetail(detailId, rein);
			try
			{
				// If parsing throws, preview stays null, so onPostExecute fills nothing and the
				// button ignores clicks.
				preview = JsonParser.parseLivePreviewDetail(jsonString);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				if (preview != null) {
					programNameView.setText(preview.getTitle());
					channelNameView.setText(preview.getChannelName());
					startTimeView.setText(TimeHandler.getScheduleDateString(preview
							.getScheduleDate()));
					descriptionView.setText(preview.getDescription());
			
					// The image loader is initialised with the default configuration right before
					// the thumbnail is shown with the shared display options.
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(LiveChannelPreviewActivity.this));
					imageLoader.displayImage(preview.getImageUrl(), imageView,
							LiveChannelPreviewActivity.options);
					
					// 对已过期和预约进行处理
					if (AppointHandler.isOverdue(preview))
					{
						appointBtn.setVisibility(View.GONE);
					}
					else
					{
						appointBtn.setVisibility(View.VISIBLE);
					}
					// The icon reflects whether AppointHandler already holds this preview: the
					// saved icon if so, the plain one if not.
					isAppointed = AppointHandler.isAppointed(preview);
					System.out.println("------------- isAppointed = " + isAppointed);
					if (isAppointed)
					{
						appointBtn.setImageResource(R.drawable.icon_preview_saved);
					}
					else
					{
						appointBtn.setImageResource(R.drawable.icon_preview);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	class OnCustomClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Clicks that arrive before the preview has loaded are ignored.
			if (preview != null)
			{
				// 存在预约时，删除预约
				if (isAppointed)
				{
					AppointHandler.removeAppointment(preview);
					appointBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_preview));
					showToast("预约已删除");
					isAppointed = false;
				}
				else {
					// If addAppointment returns false, isAppointed and the icon stay unchanged,
					// and a toast says the preview may have expired.
					if (AppointHandler.addAppointment(preview))
					{
						appointBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_preview_saved));
						showToast("添加预约成功");
						isAppointed = true;
					}
					else 
					{
						showToast("预约失败，可能该预告已过期");
					}
				}
			}
		}
		
	}
}
