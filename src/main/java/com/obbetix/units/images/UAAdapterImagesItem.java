/*
 * Grid adapter that shows one thumbnail per image, keeping each cell's ImagesHolder in the view's
 * tag for reuse. For every cell, setImage sets the container height to a third of the screen width
 * minus spacing, colours the progress wheel from the colour scheme, and has Picasso load the thumb
 * URL fitted and centre-cropped, with an error drawable.
 */
package com.obbetix.units.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.LinkedList;

public class UAAdapterImagesItem extends ArrayAdapter<UAImagesItem> {

	private Context context;
	private int layoutResourceId;
	private LinkedList<UAImagesItem> mItems;

	public UAAdapterImagesItem(final Context context, final int layoutResourceId, final LinkedList<UAImagesItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		mItems = items;
	}
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final UAImagesItem item = mItems.get(position);
		final ImagesHolder iHolder;
		if (view == null) {
			// The context must be an Activity, or this cast throws.
			final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);
			iHolder = new ImagesHolder(view, context);
			view.setTag(iHolder);
		} else {
			iHolder = (ImagesHolder) view.getTag();
		}
		iHolder.setImage(item.getThumb());
		return view;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class ImagesHolder {
		@InjectView(R.id.imagesThumb) ImageView imagesThumb;
		@InjectView(R.id.imagesThumbContainer) RelativeLayout imagesThumbContainer;
		@InjectView(R.id.imagesProgressBar) ProgressWheel progressDialog;

		private View mView;
		private Context mContext;

		public ImagesHolder(final View view, final Context context) {
			mView = view;
			mContext = context;
			ButterKnife.inject(this, mView);
		}

		public void setImage(final String thumbUrl) {
			final int columnWidth = getItemWidth();
			imagesThumbContainer.getLayoutParams().height = columnWidth;
			progressDialog.setBarColor(UAModel.getInstance(mContext).getColorSchemeModel().getButtDefaultBG());
			// An empty URL becomes null because Picasso rejects an empty path string but accepts
			// null, treating it as no image to load.
			Picasso.with(mContext).load(thumbUrl != null && thumbUrl.isEmpty() ? null : thumbUrl).error(R.drawable.image_error).fit().centerCrop().into(imagesThumb);
		}

		/**
		 * Three columns, with spacing counted as three gaps of 10 dp. For example, at width 1080
		 * and density 3 the spacing is 90, which leaves 990, and 990/3 gives 330 px.
		 */
		public int getItemWidth() {
			final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			final int numCols = 3;
			final float density = mContext.getResources().getDisplayMetrics().density;
			final float spacingPixels = 10 * density * numCols;
			final int deviceWidth = (int) (size.x - spacingPixels);
			final int columnWidth = deviceWidth / numCols;
			return columnWidth;
		}
	}
}
