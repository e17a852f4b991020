/*
 * Supplies documents to a grid. getView inflates a row or reuses one, keeps a DocumentsHolder in
 * the row's tag, and sets the document's name and thumbnail. The holder sizes a square, bordered
 * cell from the screen width and the doc_grid_cols_num column count, then lets Picasso fill it
 * from the thumb URL.
 */
package com.obbetix.units.documents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

import java.util.LinkedList;

public class UAAdapterDocumentsItem extends ArrayAdapter<UADocumentsItem>
{
	private Context							context;
	private int								layoutResourceId;
	private LinkedList<UADocumentsItem>	items;
	
	
	public UAAdapterDocumentsItem(Context context, int layoutResourceId, LinkedList<UADocumentsItem> items)
	{
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		DocumentsHolder documentsHolder = null;
		UADocumentsItem documentItem = items.get(position);
		
		// Only a fresh row is inflated and given a new holder, while a recycled row carries its
		// holder in its tag. The context must be an Activity for the cast.
		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			documentsHolder = new DocumentsHolder(row, context);
			row.setTag(documentsHolder);
		}
		else
		{
			documentsHolder = (DocumentsHolder) row.getTag();
		}
		// Both values are set on every call, so recycled rows show the current item.
		documentsHolder.setTitle(documentItem.getName());
		documentsHolder.setThumbnail(documentItem.getThumb());
		return row;
	}
	
	
	public class DocumentsHolder
	{
		private Context	mContext;
		private View	mView;
		
		
		public DocumentsHolder(View view, Context context)
		{
			mView = view;
			mContext = context;
			ButterKnife.inject(this, mView);
		}
		
		
		@InjectView(R.id.document_thumb)
		RoundedImageView	documentThumbnail;
		@InjectView(R.id.document_title)
		UATextView			documentTitle;
		@InjectView(R.id.document_thumb_wrapper)
		RelativeLayout		thumbnailWrapper;
		@InjectView(R.id.document_thumb_loader)
		ProgressWheel		loader;
		
		
		public void setTitle(String title)
		{
			documentTitle.setText(title);
		}
		
		
		public void setThumbnail(String thumbURL)
		{
			int itemsWidth = getItemWidth();
			
			GradientDrawable categoryWrapperDrawable = (GradientDrawable) mContext.getResources().getDrawable(
				R.drawable.media_thumbnail_border);
			// Mutating first keeps the new stroke on this drawable instance only.
			categoryWrapperDrawable.mutate();
			categoryWrapperDrawable.setStroke(1, mContext.getResources().getColor(R.color.seperator));
			thumbnailWrapper.setBackgroundDrawable(categoryWrapperDrawable);
			
			thumbnailWrapper.setPadding(1, 1, 1, 1);
			
			thumbnailWrapper.getLayoutParams().height = itemsWidth;
			thumbnailWrapper.getLayoutParams().width = itemsWidth;
			
			documentThumbnail.getLayoutParams().height = itemsWidth;
			documentThumbnail.getLayoutParams().width = itemsWidth;
			
			// An empty URL is passed as null, because Picasso rejects an empty path. A null path
			// cancels any pending request for this view and loads nothing. A failed load shows
			// no_image, and fit() scales the image to the view's measured size.
			Picasso.with(mContext).load(thumbURL != null && thumbURL.isEmpty() ? null : thumbURL).fit()
				.error(mContext.getResources().getDrawable(R.drawable.no_image))
				.into(documentThumbnail);
		}
		
		
		public int getItemWidth()
		{
			int deviceWidth;
			
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			// Uses getWidth on API level 13 and below and getSize on later levels.
			if (Build.VERSION.SDK_INT <= 13)
			{
				deviceWidth = display.getWidth();
			}
			else
			{
				display.getSize(size);
				deviceWidth = size.x;
			}
			
			int numColum = mContext.getResources().getInteger(R.integer.doc_grid_cols_num);
			float scale = mContext.getResources().getDisplayMetrics().density;
			// Takes 10dp per column off the width and divides the rest by the column count, with
			// the cast applied before the integer division. Example: 1080px at density 3 with 3
			// columns gives (1080 - 90) / 3 = 330px. A column count of zero throws
			// ArithmeticException.
			int column = (int) (deviceWidth - 10 * scale * numColum) / numColum;
			return column;
		}
	}
}
