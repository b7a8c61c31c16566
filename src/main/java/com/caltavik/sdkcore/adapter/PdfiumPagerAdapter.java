package com.caltavik.sdkcore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.caltavik.sdkcore.R;

import java.io.File;
import java.util.HashMap;

public class PdfiumPagerAdapter extends PagerAdapter {
	
	private HashMap<Integer, View> viewCache = new HashMap<>();
	private int count = 0;
	private Context context;
	private File file;
	private OnErrorListener errorListener;

	public interface OnErrorListener {
		public void onError(Throwable error);
	}
	
	public PdfiumPagerAdapter(Context context, String filePathOrAssetName, OnErrorListener onErrorListener) {
		this.context = context;
		this.file = getFileFromPath(filePathOrAssetName);
		this.errorListener = onErrorListener;

		// An off-screen PDFView loads the file only to learn the page count; until that finishes
		// getCount returns 0.
		PDFView pdfView = new PDFView(context, null);
		pdfView.fromFile(file).onLoad(new OnLoadCompleteListener() {
			@Override
			public void loadComplete(int nbPages) {
				count = nbPages;
				// Tells the pager to pick up the new page count.
				notifyDataSetChanged();
			}
		}).onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
			@Override
			public void onError(Throwable error) {
				// A load error is dropped if no listener is set yet; setErrorListener can attach
				// one later.
				if (errorListener != null) {
					errorListener.onError(error);
				}
			}
		}).load();
		// PDFView loads only once it has a size, which a view that is never laid out doesn't get.
		pdfView.layout(0, 0, 1, 1);
		
	}

	public Object instantiateItem(ViewGroup container, int position) {
		
		// Each page view is inflated and added once, then reused; destroyItem does nothing, so
		// cached views stay attached.
		if (!viewCache.containsKey(position)) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.core_pdf_viewer_page, container, false);
            PDFView pdfView = (PDFView) view.findViewById(R.id.pdfView);
            // Each page view renders only its own page.
            pdfView.fromFile(file).pages(position).load();
            container.addView(view);
            viewCache.put(position, view);
		}
		return viewCache.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }
	
	@Override
	public int getCount() {
		return count;
	}

	public void setErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Get file object from a file path or an asset by name. Assets are looked up in the app cache
	 * directory.
	 * 
	 * @param path file path or asset file name
	 * @return a File object pointing to a real path
	 */
	protected File getFileFromPath(String path) {
		// Paths starting with "/" are used as given; anything else is looked up in the cache
		// directory, so assets must already be copied there.
		File result = new File(path);
		if (isAnAsset(path)) {
			result = new File(context.getCacheDir(), path);
		}
		return result;
	}
	private boolean isAnAsset(String fileName) {
		return !fileName.startsWith("/");
	}
}
