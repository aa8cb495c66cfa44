/*
 * Describes a bundle patch: URLs for the patch and for the full bundle, an MD5 value for the
 * bundle, the patch version, a note, a status and an update time. Setters return this so a record
 * can be filled in one chained expression, and isInvalid decides whether the record is usable.
 */
package com.rendaro.nethospital.model;

import android.text.TextUtils;

public class RnPatchInfo extends BaseModel {
    private String patch_url;
    private String md5_bundle;
    private String patch_version;
    private String content;
    private String status;
    private String update_time;
    private String bundle_url;

    public String getPatch_url() {
        return patch_url;
    }

    /**
     * Returns this, like every setter here, so calls chain: new
     * RnPatchInfo().setPatch_url(u).setMd5_bundle(m).
     */
    public RnPatchInfo setPatch_url(String patch_url) {
        this.patch_url = patch_url;
        return this;
    }

    public String getMd5_bundle() {
        return md5_bundle;
    }

    public RnPatchInfo setMd5_bundle(String md5_bundle) {
        this.md5_bundle = md5_bundle;
        return this;
    }

    public String getPatch_version() {
        return patch_version;
    }

    public RnPatchInfo setPatch_version(String patch_version) {
        this.patch_version = patch_version;
        return this;
    }

    public String getContent() {
        return content;
    }

    public RnPatchInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public RnPatchInfo setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public RnPatchInfo setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public String getBundle_url() {
        return bundle_url;
    }

    public RnPatchInfo setBundle_url(String bundle_url) {
        this.bundle_url = bundle_url;
        return this;
    }

    /**
     * Only patch_version and md5_bundle are checked; a record with both set is valid even if
     * patch_url and bundle_url are null.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(patch_version) || TextUtils.isEmpty(md5_bundle);
    }

    @Override
    public String toString() {
        // Missing fields print as the word null, since String.format renders null arguments that
        // way.
        return String.format("{patch_url:%s, md5_bundle:%s, patch_version:%s, content:%s, status:%s, update_time:%s, bundle_url:%s}",
                patch_url, md5_bundle, patch_version, content, status, update_time, bundle_url);
    }
}
