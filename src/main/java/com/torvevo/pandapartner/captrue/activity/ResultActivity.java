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

	private String scanResult;

	private Button copyButton;

	private Context mContext;

	private Button linkButton;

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
		linkButton = (Button) findViewById(R.id.zxing_link_button);

		copyButton = (Button) findViewById(R.id.zxing_copy_button);
	}

	private void initView() {
		mContext = this;
		// Read once here, and the copy and link handlers reuse this value.
		scanResult = getIntent().getStringExtra("result");
		if (!"".equals(scanResult)) {
			if (scanResult.toLowerCase().startsWith("http://")
					|| scanResult.toLowerCase().startsWith("https://")) {
				resultTextView.setText("网址：" + scanResult);
				linkButton.setVisibility(View.VISIBLE);
			} else {
				resultTextView.setText("文本:" + scanResult);
			}

		} else {
			resultTextView.setText("对不起，二维码没有结果");
			copyButton.setVisibility(View.GONE);
		}
		homeButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		linkButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_button:
			finish();
			break;
		case R.id.zxing_copy_button:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
			clipboard.setText(scanResult);
			break;
		case R.id.zxing_link_button:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Only the scheme is lowercased; the rest of the address is case-sensitive.
			int colon = scanResult.indexOf(':');
			Uri uri = Uri.parse(scanResult.substring(0, colon).toLowerCase()
					+ scanResult.substring(colon));
			intent.setData(uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
