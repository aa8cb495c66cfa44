/*
 * Lazily created singleton that holds the photos picked so far and tells registered listeners the
 * new count. clear, addPhoto and removePhotoById each change the list and then call notifyChanged;
 * isSelect only reads it. Only getInstance is synchronized; the other methods work on plain
 * ArrayLists.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.item.LocalPhotoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 相册多选时已选照片的共享列表（单例），选择变化时通知监听者。
 */
public class PhotoSelectModel {
    private static PhotoSelectModel instance;

    private final ArrayList<LocalPhotoItem> selectPhotoList = new ArrayList<>();
    private final List<PhotoSelectChangedListener> listeners = new ArrayList<>();

    private PhotoSelectModel() {
    }

    public static synchronized PhotoSelectModel getInstance() {
        if (instance == null) {
            instance = new PhotoSelectModel();
        }
        return instance;
    }

    /** 已选照片列表（按选择顺序） */
    public ArrayList<LocalPhotoItem> getSelectPhotoList() {
        // Returns the live list; edits made through it skip notifyChanged, so listeners are not
        // told.
        return selectPhotoList;
    }

    public void clear() {
        selectPhotoList.clear();
        notifyChanged();
    }

    /**
     * No duplicate check: adding the same photoId twice stores two items and the count rises by
     * two.
     */
    public void addPhoto(String photoId, String imagePath) {
        LocalPhotoItem item = new LocalPhotoItem();
        item.setPhotoId(photoId);
        item.setPath(imagePath);
        selectPhotoList.add(item);
        notifyChanged();
    }

    /**
     * Removes every item with this id and notifies even when nothing matched; a null photoId
     * throws NullPointerException.
     */
    public void removePhotoById(String photoId) {
        Iterator<LocalPhotoItem> iterator = selectPhotoList.iterator();
        while (iterator.hasNext()) {
            if (photoId.equals(iterator.next().getPhotoId())) {
                iterator.remove();
            }
        }
        notifyChanged();
    }

    public boolean isSelect(String photoId) {
        for (LocalPhotoItem item : selectPhotoList) {
            // Unlike removePhotoById, a null id is tolerated and simply gives false.
            if (photoId != null && photoId.equals(item.getPhotoId())) {
                return true;
            }
        }
        return false;
    }

    public void addPhotoSelectChangedListener(PhotoSelectChangedListener listener) {
        // Nulls and repeats are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePhotoSelectChangedListener(PhotoSelectChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        for (PhotoSelectChangedListener listener : listeners) {
            // Passes the size after the change, for example 3 right after a third photo is added.
            listener.onPhotoSelectChanged(selectPhotoList.size());
        }
    }

    /**
     * 已选照片数量变化的监听。
     */
    public interface PhotoSelectChangedListener {
        void onPhotoSelectChanged(int count);
    }
}
