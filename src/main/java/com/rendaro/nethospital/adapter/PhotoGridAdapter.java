package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.item.LocalPhotoItem;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<LocalPhotoItem> photos;
    private int addIconRes;
    private PhotoActionListener listener;
    /**
     * Both flags start true: delete buttons show on photo cells, and the last cell is the add
     * tile.
     */
    private boolean deleteVisible = true;
    private boolean addVisible = true;

    public PhotoGridAdapter(Context context,
                            List<LocalPhotoItem> photos, int addIconRes, PhotoActionListener listener) {
        this.context = context;
        this.photos = photos;
        this.addIconRes = addIconRes;
        this.listener = listener;
    }

    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
        // notifyDataSetChanged makes the grid call getView again, so the new visibility shows
        // without the caller refreshing.
        notifyDataSetChanged();
    }

    public void setAddVisible(boolean addVisible) {
        this.addVisible = addVisible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Same item as getPhoto, typed as Object for BaseAdapter.
        return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LocalPhotoItem getPhoto(int index){
        return photos.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridphotos, parent, false);
            holder = new ViewHolder();
            holder.photoButton = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_photo);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_add);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With addVisible on, the last list entry only holds the add tile and its path is never
        // read. With 4 entries, cells 0 to 2 are photos and cell 3 is the add button. With
        // addVisible off, all 4 show as photos.
        if (addVisible && position == photos.size() - 1) {
            //最后一个按钮始终为添加
            holder.photoButton.setVisibility(View.INVISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.addButton.setImageResource(addIconRes);
        } else {
            holder.photoButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.INVISIBLE);
            final String url = photos.get(position).path;
            if (!TextUtils.isEmpty(url)) {
                // The "http" prefix also matches https URLs; any other text is taken as a local
                // file path.
                if (url.startsWith("http")) {
                    Glide.with(context).load(url)
                            .dontAnimate()
                            .into(holder.photoButton);
                } else {
                    File imagePath = new File(url);
                    if (imagePath.exists()) {
                        Glide.with(context).load(imagePath)
                                .dontAnimate()
                                .into(holder.photoButton);
                    } else {
                        // Loading null through Glide clears the button, so a recycled cell whose
                        // file is missing does not keep an older photo.
                        Glide.with(context).load((String) null).into(holder.photoButton);
                    }
                }
            } else {
                Glide.with(context).load((String) null).into(holder.photoButton);
            }
        }
        // Listeners are attached again on every bind because they capture the final position; a
        // recycled cell would otherwise report its old index.
        holder.photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });

        return convertView;
    }


    /**
     * The owner of the photo list supplies this and acts on clicks; position indexes the same list
     * the adapter reads, including the add tile's entry.
     */
    public interface PhotoActionListener {
        void onPhotoClick(int position);
        void onDeleteClick(int position);
        void onAddClick();
    }

    /**
     * Holds the three stacked buttons of one cell.
     */
    class ViewHolder {
        private ImageButton photoButton;
        private ImageButton addButton;
        private ImageButton deleteButton;
    }

}
