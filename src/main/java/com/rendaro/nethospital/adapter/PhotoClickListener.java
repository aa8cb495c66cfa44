package com.rendaro.nethospital.adapter;

/**
 * Photo grid callbacks in the names the video screens implement; each keeps the ones it needs.
 */
public interface PhotoClickListener extends PhotoGridAdapter.PhotoActionListener {
    @Override
    default void onPhotoClick(int position) {
        showPhoto(position);
    }

    @Override
    default void onDeleteClick(int position) {
        onDeletePhotoClick(position);
    }

    @Override
    default void onAddClick() {
        onAddPhotoClick();
    }

    default void showPhoto(int position) {
    }

    default void onAddPhotoClick() {
    }

    default void onDeletePhotoClick(int position) {
    }

    default void onPhotoListEmpty() {
    }

    default void onPhotoRemoved(int position) {
    }
}
