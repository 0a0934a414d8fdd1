/*
 * Carries one design of a phone model: its name, picture, cut file, size, the fid and sid ids, and
 * the sizes it can be cut in.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One film design of a model. Serializable because it travels as the "infoBean" extra and
 * inside OrderListBean. file_path is the cut file to download, cut_remark > 0 means the cut
 * waits for a confirm dialog, and bind_size lists the film sizes offered for the design.
 */
public class InfoBean implements Serializable {

    private String film_name;
    private String img;
    private String file_path;
    private String size;
    /**
     * An unset value reads 0, so the cut goes ahead without the confirm dialog.
     */
    private int cut_remark;
    private String fid;
    private String sid;
    /**
     * Null when no sizes were set, so check it before iterating.
     */
    private List<String> bind_size;

    public String getFilm_name() {
        return film_name;
    }

    public String getImg() {
        return img;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getSize() {
        return size;
    }

    public int getCut_remark() {
        return cut_remark;
    }

    public String getFid() {
        return fid;
    }

    public String getSid() {
        return sid;
    }

    public List<String> getBind_size() {
        return bind_size;
    }
}
