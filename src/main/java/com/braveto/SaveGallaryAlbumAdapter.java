/*
 * Backs a grid with one square thumbnail per path in imgList. getView either reuses the recycled
 * cell or builds a new one of MainActivity.columnWidth, asks the ImageLoader to show the file, and
 * attaches a click listener that starts ShareImageFromAdapterActivity with the path in the
 * "ImagePath" extra.
 */
package com.braveto;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Cells of the home grid: one square thumbnail of MainActivity.columnWidth for each saved image.
 * Tapping a cell opens ShareImageFromAdapterActivity on that image.
 */
public class SaveGallaryAlbumAdapter extends BaseAdapter {
	Context ctx;
	/**
	 * The list is held, not copied: getCount and getItem read it on every call, so the grid shows
	 * a change only once it asks again.
	 */
	ArrayList<String> imgList;
	ImageLoader imgLoader;

	public SaveGallaryAlbumAdapter(Context ctx, ArrayList<String> imgList, ImageLoader imgLoader) {
		this.ctx = ctx;
		this.imgList = imgList;
		this.imgLoader = imgLoader;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only a new cell needs its size and crop mode set; a recycled cell already carries both.
		if (convertView == null) {
			imageView = new ImageView(ctx);
			imageView.setLayoutParams(new GridView.LayoutParams(MainActivity.columnWidth,
					MainActivity.columnWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}

		imgLoader.displayImage("file://" + imgList.get(position), imageView);
		// The listener is replaced on every bind, so a recycled cell opens the image at its
		// current position rather than the one it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, ShareImageFromAdapterActivity.class);
				intent.putExtra("ImagePath", imgList.get(position));
				ctx.startActivity(intent);
			}
		});
		return imageView;
	}
}
