/*
 * Decides whether region-restricted content may play, and tells the user why not when it may not.
 * For a nonzero isProvince, it first requires that the GPS or network location provider be
 * enabled, and if neither is, it offers a dialog that opens location settings. It then checks the
 * address cached by the application's location service and allows play only when that address is
 * empty or contains the province named in the message. A refused play ends in either a toast or a
 * one-button dialog. Every dialog path calls the optional listener on dismissal, while the toast
 * path and the allowed paths never call it.
 */
package com.torvevo.pandapartner.main.handler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.app.PandaPartnerApplication;

import java.util.List;

public class OpenHandler {
	
	/**
	 * Overload with no listener, so nothing is called back after a dialog closes.
	 */
	public static boolean isAllowPlay(int isProvince, Context context, boolean isShowToastTip){
		return isAllowPlay(isProvince, context, isShowToastTip, null);
	}
	
	public static boolean isAllowPlay(int isProvince, Context context, boolean isShowToastTip, final OnCallBackListener listener){
		// Zero means the content has no restriction, and the method falls straight through to
		// true.
		if(isProvince != 0){
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			List<String> list = locationManager.getAllProviders();
			System.out.println(list);
			// With both providers off, play is refused before the address is even read.
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
				!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				
				showDialog(context, "该内容仅限四川省内播放\n需开启定位功能", listener);
				return false;
			}else{
				String address = PandaPartnerApplication.instance.locationService.address;
				// A null or empty address counts as allowed; only a known address outside the
				// province refuses play.
				if(TextUtils.isEmpty(address) || address.contains("四川")){
					return true;
				}else{
					// isShowToastTip chooses a transient toast over the dialog, and on the toast
					// path the listener is never called.
					if(isShowToastTip){
						Toast.makeText(context, "该内容仅限四川省内播放", Toast.LENGTH_SHORT).show();
					}else{
						showTipDialog(context, "该内容仅限四川省内播放", listener);
					}
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Checks the GPS provider alone, unlike isAllowPlay, which also accepts the network provider.
	 */
	public static boolean isEnableGPS(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * The cancel button is relabelled to open the system location settings, and both buttons
	 * dismiss the dialog, so the listener fires whichever button is pressed.
	 */
	private static void showDialog(final Context context, String msg, final OnCallBackListener listener){
		final Dialog dialog = new Dialog(context, R.style.mainNoticeDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.base_dialog);

		TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_textview);
		dialogText.setText(msg);

		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel_button);
		cancel.setText("开启定位");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
				dialog.dismiss();
				
			}
			
		});
		
		Button ok = (Button) dialog.findViewById(R.id.dialog_ok_button);
		ok.setText("我知道了");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
			
		});
		
		// Runs on every dismissal however it happens, so the listener gets one call per shown
		// dialog.
		dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null){
                	listener.onCallBack();
                }
            }
        });
		dialog.show();
	}
	
	/**
	 * Uses the same layout as showDialog but hides the cancel button, leaving only the acknowledge
	 * button.
	 */
	private static void showTipDialog(final Context context, String msg, final OnCallBackListener listener){
		final Dialog dialog = new Dialog(context, R.style.mainNoticeDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.base_dialog);

		TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_textview);
		dialogText.setText(msg);

		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel_button);
		cancel.setVisibility(View.GONE);
		
		Button ok = (Button) dialog.findViewById(R.id.dialog_ok_button);
		ok.setText("我知道了");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null){
                	listener.onCallBack();
                }
            }
        });
		dialog.show();
	}
	
	/**
	 * Called after a dialog from isAllowPlay has closed.
	 */
	public interface OnCallBackListener{
		public void onCallBack();
	}
}
