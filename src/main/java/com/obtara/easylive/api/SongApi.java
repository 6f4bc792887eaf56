/*
 * Wraps the song-related server calls. Each request is an uncached OkGo GET carrying the caller's
 * tag, plus paging or filter parameters, and its response goes to a JsonCallback built around the
 * given listener. Most paths come from apiUrl; the audience and broadcaster song lists use roomUrl
 * instead. No state is kept between calls, so the methods can be called in any order.
 */
package com.obtara.easylive.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.model.ArtistAndTagList;
import com.obtara.easylive.model.MusicCategory;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;

import java.util.List;

/**
 *  歌曲相关的API
 */
public class SongApi extends BaseApi{

    /**
     * 获取推荐的歌曲
     * @param tag 用于取消
     */
    public void getRecommendSongs(Object tag, int start, int num, ApiResponseListener<List<Song>> listener){
        // The tag lets callers cancel these requests as a group through OkGo; NO_CACHE sends every
        // call to the network. start and num are passed through unchanged for paging.
        OkGo.get(apiUrl("getrecommendsonglist"))
                .tag(tag)
                .params("start",start)
                .params("num",num)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    /**
     * Only the action is sent; the listener expects a list of string lists.
     */
    public void getArtistTagList(Object tag, ApiResponseListener<List<List<String>>> listener){
        OkGo.get(apiUrl("getartisttaglist"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    public void searchSongsByKeyword(Object tag, CharSequence keyword, int start, int num,
                                     ApiResponseListener<List<Song>> listener){
        // keyword is converted with toString and has no null check here, unlike searchArtistByTag
        // and searchSongsByArtist, so callers must pass a non-null value.
        OkGo.get(apiUrl("searchSongsByKeyword"))
                .tag(tag)
                .params("keyword",keyword.toString())
                .params("start",start)
                .params("num",num)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }


    public void searchArtistByTag(Object tag, CharSequence keyword,ApiResponseListener<ArtistAndTagList> listener){
        // A null keyword returns before any request, and the listener is never called, so a caller
        // waiting on it gets no reply.
        if (keyword == null){
            return;
        }
        OkGo.get(apiUrl("searchartistbytag"))
                .tag(tag)
                .params("tag",keyword.toString())
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    public void searchSongsByArtist(final Object tag, final int start, final int num,
                                    CharSequence keyword, final ApiResponseListener<List<Song>> listener){
        // As above, a null artist keyword sends nothing and never notifies the listener.
        if (keyword == null){
            return;
        }
        OkGo.get(apiUrl("searchSongsByArtist"))
                .tag(tag)
                .params("start",start)
                .params("num",num)
                .params("artist",keyword.toString())
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    public void  getSongListByType(final Object tag, final int start, final int num, MusicCategory category, final ApiResponseListener<List<Song>> listener){
        // A null category sends nothing and never calls the listener; otherwise its getType()
        // value is sent as "type".
        if (category == null){
            return;
        }
        OkGo.get(apiUrl("getsonglistbytype"))
                .tag(tag)
                .params("start",start)
                .params("num",num)
                .params("type",category.getType())
                .cacheMode(CacheMode.NO_CACHE)
                .execute( new JsonCallback(listener));
    }

    /**
     * 上报点歌服务器
     */
    public void recordSingSong(Object tag, long songId,ApiResponseListener<String> listener){
        // The long song id is sent as "songid", and the listener receives the reply as a String.
        OkGo.get(apiUrl("recordsingsong"))
                .tag(tag)
                .params("songid",songId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    /*获取点歌歌単*/
    public void getSongListByAudience(Object tag, int sessionId, ApiResponseListener<List<Song>> listener){
        // The path comes from roomUrl rather than apiUrl, and the session id is sent as
        // "sessionid".
        OkGo.get(roomUrl("getsonglistbyaudiencerequest"))
                .tag(tag)
                .params("sessionid",sessionId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    public void getSongListByBroadcaster(Object tag,int uid, ApiResponseListener<List<Song>> listener){
        // Also built with roomUrl; the broadcaster's uid is the only filter.
        OkGo.get(roomUrl("getsonglistbybroadcasterfrequent"))
                .tag(tag)
                .params("uid",uid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    /*获取背景音列表*/
    public void getBackgroundMusicTypeList(Object tag,ApiResponseListener<List<MusicCategory>> listener){
        // Only the action is sent, and the listener expects a list of MusicCategory.
        OkGo.get(apiUrl("getbackgroundmusictypelist"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

}
