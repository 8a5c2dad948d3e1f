/*
 * Runs the splash screen, which decides whether and when to open MainActivity. checkNetwork starts
 * the flow. If the device is online, VerifysetTask fetches a server setting. A value of 0 goes
 * straight on. A value of 1 first validates an access code through validationVerifyTask, using
 * either a code saved in SharedPreferences or one typed into a dialog. intoMainActivity then arms
 * a 6-second fallback timer and fetches splash images. If images arrive, AutoSwitchImages cancels
 * the timer, steps through them and opens the main screen after the last one. The background tasks
 * and the UI callbacks pass their results through shared fields (setvalue, rCode, code, rcode,
 * message, imgList) rather than through return values.
 */
package com.torvevo.pandapartner.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseMainActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.HttpUtils;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.JSONObject;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.TaskResult;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 开屏Activity
 */
public class WelcomeActivity extends BaseMainActivity implements ImageLoaderInterface {
	public static final String TAG = WelcomeActivity.class.getSimpleName();
	/**
	 * Created on the main thread, so every runnable posted here (the fallback open and each
	 * slideshow step) runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressBar progressBar;
	private PictureTask pictureTask;
	/**
	 * Written by PictureTask on its background thread and read back in onPostExecute.
	 */
	private List<Content> imgList;
	private boolean isFirstOpen = true;
	/**
	 * Fallback delay in milliseconds. If no images load, the main screen opens 6000 ms after
	 * intoMainActivity runs.
	 */
	private int timeout = 6000;
	private ImageSwitcher switcher;
	Display display;
	/**
	 * Used both as the preferences file name and as the key of the saved code inside it.
	 */
	public static final String key_code="key_code";
	private SharedPreferences sharedCode;
	private SharedPreferences.Editor editorCode;
	/**
	 * Saved code read from preferences. When it is non-empty, validationVerifyTask treats the
	 * check as a silent revalidation: no progress dialog, and no rewrite of the stored code.
	 */
	String rCode;
	Dialog dialogCode;  
	
	Button btnDialogsub;
	TextView tvTishi,tv_w;
	EditText etCode;
	/**
	 * Stays 0 if the verifyset request or its parsing throws. In that case onPostExecute takes the
	 * 0 branch and skips the code check.
	 */
	int setvalue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If any setup step throws, including OutOfMemoryError, the trace is printed and
		// checkNetwork is never reached, so nothing leads on to MainActivity.
		try {
			super.onCreate(savedInstanceState);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_welcome);

			display = getWindowManager().getDefaultDisplay();

			progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			switcher = (ImageSwitcher) findViewById(R.id.image_switcher);
			switcher.setInAnimation(this, R.anim.fade_in);
			switcher.setOutAnimation(this, R.anim.fade_out);
			// Supplies the two views that ImageSwitcher alternates between while it cross-fades.
			// Each fills the frame and is center-cropped.
			switcher.setFactory(new ViewSwitcher.ViewFactory() {

				@Override
				public View makeView() {
					ImageView image = new ImageView(WelcomeActivity.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					return image;
				}
			});
			// Mode 0 is Context.MODE_PRIVATE.
			sharedCode = getSharedPreferences(key_code, 0);
			editorCode = sharedCode.edit();
			checkNetwork();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 立即打开主页
	 */
	private void immediatelyOpenMainActivity() {
		ps("立即开启MainActivity");
		// Finishing the splash keeps the Back key from returning to it from MainActivity.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Kept as a single instance so that removeCallbacks in onKeyDown and PictureTask cancels
	 * exactly the pending post.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			immediatelyOpenMainActivity();
		}
	};

	/**
	 * 开启延迟打开主页的任务
	 */
	private void intoMainActivity() {
		ps("开启延迟打开主页 " + timeout);
		// The timer is armed before the image request, so the main screen still opens if the
		// request fails or returns nothing.
		mHandler.postDelayed(runnable, timeout);
		loadPictureTask();
	}

	/**
	 * 加载图片数据
	 */
	private void loadPictureTask() {
		cancelTask(pictureTask);
		pictureTask = new PictureTask();
		pictureTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back drops the pending open, so leaving the splash does not later launch
			// MainActivity from the background.
			mHandler.removeCallbacks(runnable);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true and starts verification only when connected. Offline, both the button and
	 * cancel only show a toast, and nothing retries the check.
	 */
	public boolean checkNetwork() { // 判断网络是否正常
		boolean netState = false; // 网络状态，默认无网络
		if (!HttpUtils.isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("当前网络不可用，请检查网络环境");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showToast("请连接网络");
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showToast("请连接网络");
				}
			});
			builder.create();
			builder.show();
		} else {
			netState = true; // 网络状态：正常
			getVerifyset();
		}
		return netState;
	}

	/**
	 * 沉浸式的方式实现Android4.4及以后使用沉浸式状态栏、虚拟按键
	 */
	@SuppressLint("NewApi")
	private void toggleHideyBar() {
		// Each flag is toggled with XOR, so a second call restores the previous bar state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			int newUiOptions = uiOptions;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}
	
	
	@Override
	public void onResume() {
		// The analytics and push SDKs are each given onResume here, paired with onPause below.
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
		//百度统计
		StatService.onResume(this);
		//极光推送
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
		//百度统计
		StatService.onPause(this);
		//极光推送
		JPushInterface.onPause(this);
	}
	/**
	 * 图片加载
	 *
	 */
	class PictureTask extends MyAsyncTask {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground() {
			try {
				// 取消任务判断
				if (isCancelled()) {
					imgList = null;
					return TaskResult.CANCEL;
				}
				String json = CisApi.get_MobileHomePage(rein);
				imgList = JsonParser.get_MobileHomePage(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the request throws, imgList keeps its earlier value, which is null on the first
			// run, and onPostExecute starts no slideshow.
			return imgList;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// Once the timeout has opened the main screen and finished this one, no slideshow starts.
			if (!isFinishing() && imgList != null && imgList.size() > 0) {
				ps("启动页数据加载完成:" + imgList.get(0).getImgUrl());
				// The slideshow takes over from the timeout. MainActivity now opens only after the
				// last image.
				mHandler.removeCallbacks(runnable);
				new AutoSwitchImages(imgList, switcher, 0).run();
			}
		}
	}

	/**
	 * Shows one image per run, then posts a fresh instance for the next index after 2000 ms.
	 * Example with 3 images: the images are requested at 0 s, 2 s and 4 s, and the run at 6 s has
	 * index 3, equal to size(), so it opens MainActivity.
	 */
	class AutoSwitchImages implements Runnable {
		private List<Content> images;
		private ImageSwitcher switcher;
		private int currentIndex;

		public AutoSwitchImages(List<Content> images, ImageSwitcher imageView, int index) {
			this.images = images;
			this.switcher = imageView;
			this.currentIndex = index;
		}

		public void run() {
			if (currentIndex < images.size()) {
				String url = images.get(currentIndex).getImgUrl();
				// Loading is asynchronous, so the next step is scheduled right away and does not
				// wait for this image to finish.
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						BitmapDrawable bd = new BitmapDrawable(loadedImage);
						switcher.setImageDrawable(bd);
					}
				});
				currentIndex++;
				mHandler.postDelayed(new AutoSwitchImages(images, switcher, currentIndex), 2000);
			} else {
				immediatelyOpenMainActivity();
			}
		}
	}
	
	protected void ps(String ns) {
		System.out.println(ns);
	}
	
	 private void getVerifyset() {
	        new VerifysetTask().execute();
	    }
	 /**
	  * Reads verifyset.setvalue from the server and chooses the path: 0 opens normally, 1 requires
	  * a code, and any other value starts nothing further.
	  */
	 class VerifysetTask extends MyAsyncTask {
	    	@Override
	    	protected void onPreExecute() {
	    		progressBar.setVisibility(View.VISIBLE);
	    		super.onPreExecute();
	    	}
	    	@Override
	    	protected Object doInBackground() {
	    		try {
	    			String json = CisApi.getVerifyset(rein);
	    			JSONObject jObject=new JSONObject(json);
	    			JSONObject jVerifyset=jObject.getJSONObject("verifyset");
	    			setvalue=jVerifyset.getInt("setvalue");
	    			
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		return null;
	    	}

	    	@Override
	    	protected void onPostExecute(Object result) {
	    		super.onPostExecute(result);
	    		progressBar.setVisibility(View.GONE);
	    		if (setvalue==0) 
	    		{
					intoMainActivity();	
				} 
	    		else if (setvalue==1) 
	    		{
	    			rCode=sharedCode.getString(key_code, "");
	    			System.out.println("=======rCode==========="+rCode);
					// A saved code is revalidated without asking the user. Otherwise the input
					// dialog is shown.
					if (!TextUtils.isEmpty(rCode)) 
					{
						code=rCode;
						new validationVerifyTask().execute();
					}
					else 
					{
						showDialogPrintCode();	
					}
				}
	    	} 
	}
	 /**
	  * Posts code to the server and stores the reply's code and message in rcode and message.
	  * "000" counts as accepted. Because a stored code sets rCode, that same rCode also decides
	  * the dialog and saving behaviour in every later run.
	  */
	 class validationVerifyTask extends MyAsyncTask {
		 @Override
			protected void onPreExecute() {
		 super.onPreExecute();
	    		if (TextUtils.isEmpty(rCode)) {
	    			showDialog("正在验证。。。");
				}
	    	}
		    protected Object doInBackground() {
		    	try {
		    			String json=CisApi.validationVerify(code,rein);
		    			JSONObject jObject=new JSONObject(json);
		    			rcode=jObject.getString("code");
		    			message=jObject.getString("message");
		    	}
		    	 catch (Exception e) {
			    			e.printStackTrace();
			    		}
		    	return null;
		    }
		    @Override
			protected void onPostExecute(Object result) 
		    {
			    	super.onPostExecute(result);
			    	if (TextUtils.isEmpty(rCode)) {
			    		dismissDialog();
					}
			    	// If the request failed, rcode keeps its last value, initially "", so the code
			    	// counts as rejected.
			    	if (rcode.equals("000")) 
			    	{
			    		if (dialogCode!=null) {
			    			dialogCode.dismiss();
						}
			    		// Only a typed code is saved; a revalidated stored code is already on
			    		// disk.
			    		if (TextUtils.isEmpty(rCode)) {
				    		writeCode(code);
						}
						intoMainActivity();
					}
			    	else if (!TextUtils.isEmpty(rCode))
			    	{
			    		if (dialogCode!=null&&dialogCode.isShowing()) 
			    		{
			    			dialogCode.dismiss();
						}
						showDialogPrintCode();
						if (!TextUtils.isEmpty(message)) {
							tvTishi.setText(message);
							tvTishi.setVisibility(View.VISIBLE);
							tv_w.setVisibility(View.VISIBLE);
						}
						else
						{
							tvTishi.setVisibility(View.GONE);
							tv_w.setVisibility(View.GONE);
						}
					}
				else {
					// A typed code was rejected, so the open dialog only updates its hint text.
					if (!TextUtils.isEmpty(message)) {
						tvTishi.setText(message);
						tvTishi.setVisibility(View.VISIBLE);
						tv_w.setVisibility(View.VISIBLE);
					}
					else
					{
						tvTishi.setVisibility(View.GONE);
						tv_w.setVisibility(View.GONE);
					}
				}
		   }
	    }
	  /**
	   * Start as "" rather than null so that equals and isEmpty checks work before any response
	   * arrives.
	   */
	  String code="",rcode="",message="";
	 //提示输入验证码弹窗
		private void showDialogPrintCode() 
		{
				// A new dialog and new view references on each call. Touching outside does not
				// close it, so the user must submit a code.
				dialogCode = new Dialog(this, R.style.welNoticeDialogStyle);
				dialogCode.setCanceledOnTouchOutside(false);
			    dialogCode.setContentView(R.layout.codeview_dialog);
				
				btnDialogsub=(Button) dialogCode.findViewById(R.id.dialog_btn_sub);
				 tvTishi=(TextView) dialogCode.findViewById(R.id.tv_tishi);
				 tv_w=(TextView) dialogCode.findViewById(R.id.tv_w);
				etCode=(EditText) dialogCode.findViewById(R.id.et_code);
				btnDialogsub.setOnClickListener(new OnClickSubCode());
				dialogCode.show();	
		}
		
		class OnClickSubCode implements android.view.View.OnClickListener
		{

			@Override
			public void onClick(View v) {
				code=etCode.getText().toString();
				// An empty entry shows the hint locally and sends no request.
				if (TextUtils.isEmpty(code)) {
					tvTishi.setText("验证码不能为空");
					tvTishi.setVisibility(View.VISIBLE);
					tv_w.setVisibility(View.VISIBLE);
				}
				else {
					new validationVerifyTask().execute();
				}
			}
		}
		//把已确认无误的验证码写入sp
		public void writeCode(String code)
		{
			// Clearing first leaves the accepted code as the only entry in this preferences file.
			editorCode.clear();
			editorCode.commit();
			editorCode.putString(key_code, code);
			editorCode.commit();
		}
}
