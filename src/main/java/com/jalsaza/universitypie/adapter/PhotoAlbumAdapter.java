/*
 * Lists photo albums for a ListView, one row per PhotoAlbumLVItem, showing the album's first image
 * as a cover and a title built from the folder name and file count. Rows are recycled through an
 * AlbumViewHolder kept in the view's tag, so lookups happen only when a row is first inflated.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.PhotoAlbumLVItem;
import com.jalsaza.universitypie.widget.NetImageView;

import java.io.File;
import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotoAlbumLVItem> list;

	public PhotoAlbumAdapter(Context context, ArrayList<PhotoAlbumLVItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows instead of a crash.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		// A new row is inflated and its child views cached only when no recycled row is offered;
		// recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_lv_item, null);
			holder = new AlbumViewHolder();
			holder.cover = (NetImageView) convertView.findViewById(R.id.select_img_gridView_img);
			holder.pathText = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		String firstImagePath = list.get(position).getFirstImagePath();
		// Cover and title are reset on every call, because a recycled row still shows the previous
		// album.
		holder.cover.setUrl(firstImagePath);

		String albumTitle = buildAlbumTitle(list.get(position));
		holder.pathText.setText(albumTitle);
		return convertView;
	}

	private String buildAlbumTitle(PhotoAlbumLVItem item) {
		String pathName = item.getPathName();
		// Keeps only the last path segment; with no separator, lastIndexOf gives -1, so the whole
		// name is kept.
		pathName = pathName.substring(pathName.lastIndexOf(File.separator) + 1);
		// For a folder path ending in "Camera" with 12 files, the title becomes "Camera(12)".
		pathName += "(" + item.getFileCount() + ")";
		return pathName;
	}

	private class AlbumViewHolder {
		NetImageView cover;
		TextView pathText;
	}
}
