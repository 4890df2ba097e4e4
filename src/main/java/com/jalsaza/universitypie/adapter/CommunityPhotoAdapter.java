/*
 * Recycler adapter for a photo picker grid with an optional camera cell at position 0; when the
 * activity's needCamera is set, every photo index shifts up by one. Each cell stores its path in a
 * view tag, and onClick reads that tag to tell the camera cell from a photo. Selected paths live
 * in the static SelectionStore, capped by selectLimit; a limit of 1 replaces the previous choice.
 * The listener gets the adapter position and a flag that is true for image taps and false for
 * checkbox toggles.
 */
package com.jalsaza.universitypie.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityBaoZhaoActivity;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.SelectionStore;

import java.util.List;

public class CommunityPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private List<String> photos;
    private CommunityBaoZhaoActivity activity;
    private OnPhotoSelectedListener listener;
    /**
     * Maximum number of selected paths; the value 1 switches to single-select replacement.
     */
    private int selectLimit;

    public CommunityPhotoAdapter(CommunityBaoZhaoActivity activity, List<String> photos,
                                 OnPhotoSelectedListener listener, int selectLimit) {
        this.listener = listener;
        this.selectLimit = selectLimit;
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(View.inflate(activity, R.layout.item_gv_baozhao, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        bindPhotoItem(photoViewHolder, position);

    }

    private void bindPhotoItem(PhotoViewHolder holder, int position) {
        if (position == 0 && activity.needCamera) {
            //相机
            holder.checkBox.setVisibility(View.GONE);
            holder.photoImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoImage.setImageResource(R.drawable.ic_baozhao_camera);
            // The empty tag is how onClick recognises the camera cell.
            holder.photoImage.setTag(R.id.tag_first, "");
        } else {
            // Guards the lookup when the grid holds only the camera cell and photos is empty.
            if (photos.size() > 0) {
                //图片
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.photoImage.setPadding(0, 0, 0, 0);
                String path;
                // Converts adapter position to list index, e.g. with the camera cell, position 3
                // shows photos[2].
                if (activity.needCamera) {
                    path = photos.get(position - 1);
                } else {
                    path = photos.get(position);
                }
                Glide.with(activity).load(path).centerCrop()
                        .dontAnimate().placeholder(R.drawable.empty_photo)
                        .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.photoImage));
                // The checkbox state is read from the shared store on every bind, so recycled
                // cells show the current selection.
                boolean selected = SelectionStore.isSelected(path);
                holder.checkBox.setSelected(selected);
                holder.checkBox.setTag(R.id.tag_first, path);
                holder.checkBox.setOnClickListener(this);
                holder.photoImage.setTag(R.id.tag_first, path);
            }
        }
        // Set on every cell, camera included, so image taps always reach onClick.
        holder.photoImage.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        if (activity.needCamera) {
            // One extra slot for the camera cell at the front.
            return photos.size() + 1;
        }
        return photos.size();
    }

    @Override
    public void onClick(View v) {
        String path = (String) v.getTag(R.id.tag_first);
        if (v.getId() == R.id.iv_cb_check) {
            // List index of the tapped photo; adding 1 under needCamera gives the adapter position
            // reported to the listener.
            int position = photos.indexOf(path);
            if (v.isSelected()) {
                SelectionStore.getSelected().remove(path);
                v.setSelected(false);
                if (listener != null) {
                    if (activity.needCamera) {
                        listener.onPhotoSelected(path, position + 1, false);
                    } else {
                        listener.onPhotoSelected(path, position, false);
                    }
                }
            } else {
                if (selectLimit == 1) {
                    //单选时替换之前选中的图片
                    if (SelectionStore.getSelectedCount() > 0) {
                        String tmpPath = SelectionStore.getSelected().get(0);
                        int index = photos.indexOf(tmpPath);
                        if (index != -1) {
                            if (activity.needCamera) {
                                notifyItemChanged(index + 1);
                            } else {
                                notifyItemChanged(index);
                            }
                        }
                    }
                    SelectionStore.clearSelected();
                    SelectionStore.getSelected().add(path);
                    v.setSelected(true);
                    if (listener != null) {
                        if (activity.needCamera) {
                            listener.onPhotoSelected(path, position + 1, false);
                        } else {
                            listener.onPhotoSelected(path, position, false);
                        }
                    }
                } else {
                    // New picks are refused once the stored count equals the limit.
                    if (SelectionStore.getSelectedCount() == selectLimit) {
                        CommonUtils.showShortToast("已达到选择图片上限");
                    } else {
                        SelectionStore.getSelected().add(path);
                        v.setSelected(true);
                        if (listener != null) {
                            if (activity.needCamera) {
                                listener.onPhotoSelected(path, position + 1, false);
                            } else {
                                listener.onPhotoSelected(path, position, false);
                            }
                        }
                    }
                }
            }
        } else {
            if (listener != null) {
                // An empty tag means the camera cell, reported as a null path at position 0.
                if (TextUtils.isEmpty(path)) {
                    listener.onPhotoSelected(null, 0, true);
                } else {
                    int position = photos.indexOf(path);
                    if (activity.needCamera) {
                        listener.onPhotoSelected(path, position + 1, true);
                    } else {
                        listener.onPhotoSelected(path, position, true);
                    }
                }
            }
        }
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImage;
        ImageView checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_baozhao_bg);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_cb_check);
        }
    }

    /**
     * Receives picks and previews; preview is true for image taps and false for checkbox changes.
     */
    public interface OnPhotoSelectedListener {

        void onPhotoSelected(String path, int position, boolean preview);
    }
}
