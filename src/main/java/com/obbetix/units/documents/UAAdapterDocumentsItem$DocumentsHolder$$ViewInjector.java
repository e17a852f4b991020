/*
 * Binds the four view fields of the document row holder. inject finds each view by id in the
 * source and casts it to its field's type, failing with the quoted field name if the view is
 * missing or of another type. reset sets the same four fields back to null.
 */
package com.obbetix.units.documents;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

public class UAAdapterDocumentsItem$DocumentsHolder$$ViewInjector<T extends UAAdapterDocumentsItem.DocumentsHolder>
	implements
		ButterKnife.Injector<T>
{
	
	/**
	 * Each id goes with one field name. A field added to the holder stays null unless a matching
	 * pair is added here and in reset.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.document_thumb, "field 'documentThumbnail'");
		target.documentThumbnail = (RoundedImageView) finder.castView(view, R.id.document_thumb, "field 'documentThumbnail'");
		view = (View) finder.findRequiredView(source, R.id.document_title, "field 'documentTitle'");
		target.documentTitle = (UATextView) finder.castView(view, R.id.document_title, "field 'documentTitle'");
		view = (View) finder.findRequiredView(source, R.id.document_thumb_wrapper, "field 'thumbnailWrapper'");
		target.thumbnailWrapper = (RelativeLayout) finder.castView(view, R.id.document_thumb_wrapper, "field 'thumbnailWrapper'");
		view = (View) finder.findRequiredView(source, R.id.document_thumb_loader, "field 'loader'");
		target.loader = (ProgressWheel) finder.castView(view, R.id.document_thumb_loader, "field 'loader'");
	}
	
	
	@Override
	public void reset(T target)
	{
		target.documentThumbnail = null;
		target.documentTitle = null;
		target.thumbnailWrapper = null;
		target.loader = null;
	}
	
}
