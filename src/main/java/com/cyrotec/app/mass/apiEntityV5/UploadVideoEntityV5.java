/*
 * Carries one video upload job: the local file path, the record ids the video belongs to, a data
 * type code and a retry counter starting at 1.
 */
package com.cyrotec.app.mass.apiEntityV5;

import java.util.ArrayList;
import java.util.List;

public class UploadVideoEntityV5 {
    /**
     * Values for data_type, matching the codes listed on that field.
     */
    public static final int SUPPLY = 1;
    public static final int PURCHASE = 2;
    public static final int BID = 3;
    public static final int CHATTING = 4;
    /**
     * 视频文件存放地址
     */
    public String filePath = "";
    /**
     * 视频供求id
     */
    public List<Long> ids;
    /**
     * 视频数据类型 1为供应，2为求购，3为报价，4为聊天
     */
    public int data_type;
    /**
     * 上传失败尝试次数
     */
    public int uploadFailedAttempCount = 1;

    public UploadVideoEntityV5(String filePath, List<Long> ids, int data_type) {
        this.filePath = filePath;
        this.ids = ids;
        this.data_type = data_type;
    }

    /**
     * Wraps the single id in a new one-element list, so callers with one record get the same list
     * form as the list constructor.
     */
    public UploadVideoEntityV5(String filePath, long id, int data_type) {
        this.filePath = filePath;
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        this.ids = ids;
        this.data_type = data_type;
    }

}
