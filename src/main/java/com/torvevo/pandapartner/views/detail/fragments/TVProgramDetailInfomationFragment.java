/*
 * Shows the introduction text of a TV program section, parsed from the JSON string in the
 * "jsonString" argument. Parsing happens once while the view is created, and no request is made.
 */
package com.torvevo.pandapartner.views.detail.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.TVProgramCategory;

// 节目介绍
public class TVProgramDetailInfomationFragment extends BaseFragment {

	private TextView descriptionView;
	private String jsonString;
	private TVProgramCategory tvCate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				R.layout.fragment_detail_tv_program_infomation, null);
		jsonString = getArguments().getString("jsonString");

		try {

			descriptionView = (TextView) v.findViewById(R.id.fragment_detail_tv_program_description_textview);
			tvCate = JsonParser.parseSectionDetail(jsonString);
			if (tvCate == null) {
				// When the JSON yields no section, the fragment gets no view; a parse exception
				// instead leaves the view with an empty description.
				v = null;
			}
			else {
				descriptionView.setText(tvCate.getIntroduce());
			}		

		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}
}
