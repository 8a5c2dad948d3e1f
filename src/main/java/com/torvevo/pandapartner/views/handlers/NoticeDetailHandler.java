/*
 * Opens a notice: type 2 with a non-empty link starts NoticeWaiDetailActivity with the URL under
 * "linkurl", while type 2 without a link does nothing. Any other type starts NoticeDetailActivity
 * with the id under "content_id", and a null content does nothing.
 */
package com.torvevo.pandapartner.views.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.views.activities.NoticeDetailActivity;
import com.torvevo.pandapartner.views.activities.NoticeWaiDetailActivity;

public class NoticeDetailHandler {
	public static void openDetailActivity(Content c, Context context) {
		if (c != null) {
			if (c.getType() == 2) {
				if (!TextUtils.isEmpty(c.getLinkURL())) {
					Intent i = new Intent(context, NoticeWaiDetailActivity.class);
					i.putExtra("linkurl", c.getLinkURL());
					context.startActivity(i);
				}
			} else {
				Intent i = new Intent(context, NoticeDetailActivity.class);
				i.putExtra("content_id", c.getId());
				context.startActivity(i);
			}
		}
	}
}
