/*
 * Shows a pager of recommended images, one page per Content. Each page is a newly inflated view
 * whose image is loaded through the imageLoader and options declared by ImageLoaderInterface.
 * Because instantiateItem returns the page view itself as the key object, isViewFromObject
 * compares by identity and destroyItem removes that same view. The click listener must be set
 * before pages are created, and the tapped ImageView carries its Content as its tag.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter implements ImageLoaderInterface {
	private LayoutInflater inflater;
	private List<Content> contents;
	private View.OnClickListener onClickListener;
	
	public RecommendPagerAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public void setContents(List<Content> contents){
    	if (this.contents == null) {
			this.contents = new ArrayList<Content>();
		}else {
			this.contents.clear();
		}
    	// Entries are copied, so later changes to the caller's list do not alter the pages until
    	// setContents is called again.
    	this.contents.addAll(contents);
        notifyDataSetChanged();
    }
    
    public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
    public int getCount() {
        return contents!=null?contents.size():0;
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent so that it can be added to the container explicitly below. If
		// any step in the try fails, the view is still returned but never added.
		View pageView = inflater.inflate(R.layout.recommend_image, null);
    	try {
    		Content content = contents.get(position);
    		ImageView imageView = (ImageView) pageView.findViewById(R.id.recommend_image);
    		// The tag lets the shared click listener find which Content was tapped.
    		imageView.setTag(content);
    		imageView.setOnClickListener(onClickListener);
    		//使用imageLoader，显示图片
    		imageLoader.displayImage(content.getImgUrl(),imageView, options);
    		Utils.setViewRate(imageView, 16, 9);

    		container.addView(pageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return pageView;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	try {
    		// Removal is skipped while no contents have been set.
    		if (contents != null) {
    			//这里我们需要的数据是view
        		container.removeView((View) object);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
