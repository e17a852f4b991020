/*
 * List adapter that shows one row per image folder: its name, its image count and a square
 * thumbnail. The thumbnail is the first image in the folder with a non-empty thumb URL. getView
 * reuses the holder stored in a recycled view's tag. It must call setFolderCount before setImage,
 * because setImage reads the stored count to decide between the placeholder and a Picasso load.
 * Thumbnails are a quarter of the screen width minus spacing, with rounded corners.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.LinkedList;

public class UAAdapterImagesFolderItem extends ArrayAdapter<UAImagesFolderItem> {

	private Context context;
	private int layoutResourceId;
	private LinkedList<UAImagesFolderItem> mItems;
	/**
	 * One field shared by all getView calls; it holds whichever row's holder was bound last.
	 */
	private ImageFolderHolder imagesFolderHolder;

	public UAAdapterImagesFolderItem(final Context context, final int layoutResourceId,
		final LinkedList<UAImagesFolderItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		mItems = items;
	}
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final UAImagesFolderItem item = mItems.get(position);
		if (view == null) {
			// The context must be an Activity, or this cast throws.
			final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);
			imagesFolderHolder = new ImageFolderHolder(view, context);
			view.setTag(imagesFolderHolder);
		} else {
			imagesFolderHolder = (ImageFolderHolder) view.getTag();
		}
		// The count is set before the image because setImage checks folderImageCount to choose the
		// placeholder path.
		imagesFolderHolder.setFolderName(item.getName());
		imagesFolderHolder.setFolderCount(item.getImages().size());
		imagesFolderHolder.setImage(getFolderThumb(item));
		return view;
	}

	public static class ImageFolderHolder {
		@InjectView(R.id.images_folder_thumb) ImageView imagesFolderThumb;
		@InjectView(R.id.images_folder_name) UATextView imagesFolderName;
		@InjectView(R.id.images_folder_count) UATextView imagesFolderCount;
		@InjectView(R.id.folderProgressBar) ProgressWheel folderProgrBar;

		private Context mContext;
		private View mView;
		private int folderImageCount;

		public ImageFolderHolder(final View view, final Context context) {
			mContext = context;
			mView = view;
			ButterKnife.inject(this, mView);
		}

		public void setImage(final String thumbUrl) {
			final int columnWidth = getItemWidth();
			folderProgrBar.setBarColor(UAModel.getInstance(mContext).getColorSchemeModel().getButtDefaultBG());
			imagesFolderThumb.getLayoutParams().height = columnWidth;
			imagesFolderThumb.getLayoutParams().width = columnWidth;
			// The pending Picasso request is cancelled so that a recycled view does not later
			// receive a thumbnail from a previous row.
			if (folderImageCount == 0 || thumbUrl == null || thumbUrl.isEmpty()) {
				Picasso.with(mContext).cancelRequest(imagesFolderThumb);
				imagesFolderThumb
						.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_noimage));
				folderProgrBar.setVisibility(View.GONE);
			} else {
				imagesFolderThumb.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(thumbUrl).resize(columnWidth, columnWidth).centerCrop()
						.transform(new PicassoTransform.RoundedCornersTransformation(mContext, 2.0F))
						.error(mContext.getResources().getDrawable(R.drawable.placeholder_noimage))
						.into(imagesFolderThumb);
			}
		}

		public void setFolderName(final String name) {
			imagesFolderName.setText(name);
		}

		public void setFolderCount(final int numberOfItems) {
			folderImageCount = numberOfItems;
			imagesFolderCount.setText("" + numberOfItems);
		}

		/**
		 * Four columns with five gaps of 10 dp each. For example, at width 1080 and density 3 the
		 * spacing is 10*3*5 = 150, which leaves 930, and 930/4 truncates to 232 px.
		 */
		private int getItemWidth() {
			final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			final int numCols = 4;
			final float density = mContext.getResources().getDisplayMetrics().density;
			// one spacing more than there are columns
			final float spacingPixels = 10 * density * (numCols + 1);
			final int deviceWidth = (int) (size.x - spacingPixels);
			final int columnWidth = deviceWidth / numCols;
			return columnWidth;
		}
	}

	/**
	 * Returns "" when nothing is found, and setImage treats that like a missing URL.
	 */
	private String getFolderThumb(final UAImagesFolderItem item) {
		if (item != null) {
			final LinkedList<UAImagesItem> images = item.getImages();
			if (images != null && images.size() > 0) {
				for (final UAImagesItem image : images) {
					if (image.getThumb() != null && !image.getThumb().isEmpty()) {
						return image.getThumb();
					}
				}
			}
		}
		return "";
	}
}
