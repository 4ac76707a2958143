/*
 * Supplies reflected launcher icons to a Gallery, repeating the LauncherItem list so the strip
 * seems endless. getCount reports 200 times the list size and getView maps a position back with
 * position modulo that size. Each cell is a square whose side is a fraction of the stored screen
 * width, picked by the stored size setting.
 */
package cn.dravedor.quickapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	int mGalleryItemBackground;
	private Context mContext;
	private PreferenceService preferenceService;
	List<LauncherItem> launcheritems;
	private int mWIDTH;

	public GalleryAdapter(Context c,List<LauncherItem> launcheritems) {
		mContext = c;
		preferenceService=new PreferenceService(mContext);
		TypedArray typedArray = c.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = typedArray.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
		typedArray.recycle();
		this.launcheritems=launcheritems;	
		// Read once here; falls back to 50 if the screen width was never saved.
		mWIDTH=preferenceService.getWith();
	}


	public int getCount() {
		// Example: 3 items give 600 positions, and position 4 shows item 4 % 3 = 1. An empty list
		// gives 0, so getView is never called.
		return launcheritems.size()*200;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {

		// Only new views get a size and bitmap; a passed-in view is returned as it is.
		if (v == null) {
			v = new ImageView(mContext);
			int size=preferenceService.getSize();
			// Setting 0 to 4 gives width/5, /4, 2/5, 2/3 and full width, with 1 as the default.
			// Division happens first: width 480 with setting 2 gives 480/5*2 = 192 px. Any other
			// value leaves the layout params unset.
			switch (size) {
			case 0:
				v.setLayoutParams(new Gallery.LayoutParams(mWIDTH/5,
						mWIDTH/5));
				break;
			case 1:
				v.setLayoutParams(new Gallery.LayoutParams(mWIDTH/4,
						mWIDTH/4));
				break;
			case 2:
				v.setLayoutParams(new Gallery.LayoutParams(mWIDTH/5*2,
						mWIDTH/5*2));
				break;
			case 3:
				v.setLayoutParams(new Gallery.LayoutParams(mWIDTH/3*2,
						mWIDTH/3*2));
				break;
			case 4:
				v.setLayoutParams(new Gallery.LayoutParams(mWIDTH,
						mWIDTH));
				break;
			}

			((ImageView) v).setImageBitmap(ImageViewUtil.createReflectedImage(ImageViewUtil.drawableToBitmap(launcheritems.get(position%launcheritems.size()).icon)));

		}

		return v;
	}


}
