package com.torvevo.pandapartner.captrue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevo.pandapartner.R;

public class ResultActivity extends Activity implements View.OnClickListener {

	private Button homeButton;

	private TextView resultTextView;

	private String intent_code_str;

	private Button copy_Button;

	private Context mContext;

	private Button webSizeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxing_result_layout);

		findView();
		initView();

	}

	private void findView() {
		resultTextView = (TextView) findViewById(R.id.code_result_textView);
		homeButton = (Button) findViewById(R.id.common_back_button);
		webSizeButton = (Button) findViewById(R.id.zxing_link_button);

		copy_Button = (Button) findViewById(R.id.zxing_copy_button);
	}

	private void initView() {
		mContext = this;
		intent_code_str = getIntent().getStringExtra("result");
		if (!"".equals(intent_code_str)) {
			if (intent_code_str.toLowerCase().startsWith("http://")
					|| intent_code_str.toLowerCase().startsWith("https://")) {
				resultTextView.setText("网址：" + intent_code_str);
				webSizeButton.setVisibility(View.VISIBLE);
			} else {
				resultTextView.setText("文本:" + intent_code_str.toString());
			}

		} else {
			resultTextView.setText("对不起，二维码没有结果");
			copy_Button.setVisibility(View.GONE);
		}
		homeButton.setOnClickListener(this);
		copy_Button.setOnClickListener(this);
		webSizeButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_button:
			finish();
			break;
		case R.id.zxing_copy_button:
			ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
			cbm.setText(intent_code_str);
			break;
		case R.id.zxing_link_button:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Only the scheme is lowercased; the rest of the address is case-sensitive.
			int colon = intent_code_str.indexOf(':');
			Uri content_url = Uri.parse(intent_code_str.substring(0, colon).toLowerCase()
					+ intent_code_str.substring(colon));
			intent.setData(content_url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
