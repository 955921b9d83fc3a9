/*
 * Holds up to four alternative playback sources (a generic data source, play-auth info, a local
 * source and a VID source), each set independently by the caller and read back through getters.
 * The isUse checks and hasSetSource report which sources are set, and getVideoId reads the id from
 * the auth info first, then from the data source.
 */
package com.aliyun.vodplayer.core;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;

public class DataSourceProxy {


    /**
     * Each setter leaves the other fields alone, so several sources can be set at the same time.
     */
    private AliyunDataSource mDataSource;

    private AliyunPlayAuth   mAuthInfo;

    private AliyunLocalSource mLocalSource;

    private AliyunVidSource mVidSource;

    public void setDataSource(AliyunDataSource dataSource){
        this.mDataSource = dataSource;
    }

    public void setAuthInfo(AliyunPlayAuth authInfo){
        this.mAuthInfo = authInfo;
    }

    public void setLocalSource(AliyunLocalSource mLocalSource) {
        this.mLocalSource = mLocalSource;
    }

    public void setVidSource(AliyunVidSource vidSource) {
        mVidSource = vidSource;
    }

    public boolean isUseDataSource(){
        return mDataSource != null;
    }

    public boolean isUseAuthInfo(){
        return mAuthInfo != null;
    }

    public boolean isUseLocalSource(){return mLocalSource != null;}

    /**
     * True only for a non-null proxy that has auth info, a data source or a local source set; a
     * VID source on its own does not count here.
     */
    public static boolean hasSetSource(DataSourceProxy dataSource){
        return dataSource != null && (dataSource.isUseAuthInfo() || dataSource.isUseDataSource()|| dataSource.isUseLocalSource());
    }

    public AliyunDataSource getDataSource(){
        return mDataSource;
    }

    public AliyunPlayAuth getAuthInfo(){
        return mAuthInfo;
    }

    public AliyunVidSource getVidSource(){
        return mVidSource;
    }

    public AliyunLocalSource getLocalSource() {return  mLocalSource;}

    /**
     * When both are set, the auth info's id is used. A local or VID source gives null here even
     * when set.
     */
    public String getVideoId(){
        if (isUseAuthInfo()){
            return mAuthInfo.getVideoId();
        } else if (isUseDataSource()) {
            return mDataSource.getVideoId();
        }
        return null;
    }
}
