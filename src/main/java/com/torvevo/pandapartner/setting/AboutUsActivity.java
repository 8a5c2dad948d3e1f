/*
 * Shows a pop-style screen with a fixed title and the app version name from Utils.getVersionName.
 * The views are looked up and filled in findview before the inherited init runs.
 */
package com.torvevo.pandapartner.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.util.Utils;

public class AboutUsActivity extends BasePopActivity{
	private Context mContext;
	private TextView tv_title;
	private TextView versionName;		//版本名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before findview, or findViewById returns null and the
		// setText calls throw.
		setContentView(R.layout.activity_about_us);
		mContext = this;
		findview();
		init();
	}

	private void findview() {
		tv_title = (TextView) findViewById(R.id.activity_title_text_view);
		tv_title.setText("关于我们");
		versionName = (TextView) findViewById(R.id.version_name);
		//获取本地版本
		versionName.setText(Utils.getVersionName(this));
	}

	@Override
	protected void init() {
		super.init();
	}

}
