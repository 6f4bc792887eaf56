package com.obtara.easylive.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A song of the song library. music is the accompaniment, mp3 the original, zrc the lyrics and
 * mel the melody (pitch) file, each a server url that may be empty. Downloads go to the song
 * directory (StorageUtils.getSongDir()), one file of each kind per song id; the local file
 * getters return null when that directory is not available.
 * Songs order newest finished first, so the song cache keeps the latest ones.
 */
public class Song implements Serializable, Parcelable, Comparable<Song> {
    private static final long serialVersionUID = 1L;

    public enum DOWNLOADSTATE {
        PREPARE, PAUSE, FINISHED, FAILED
    }

    @SerializedName("songid")
    private long songId;
    private String name;
    private String artist;
    private String icon;
    private String music;
    private String mp3;
    private String zrc;
    private String mel;
    private String pinyin;
    private String singcount;
    private String tag;
    /**
     * Size of the accompaniment in MB.
     */
    private float size;
    private int flag;
    private int count;

    /**
     * Local bookkeeping, kept with the song when it is stored.
     */
    private long timestamp;
    private long finishTime;
    private long mp3FileLength;

    public Song() {
    }

    protected Song(Parcel in) {
        songId = in.readLong();
        name = in.readString();
        artist = in.readString();
        icon = in.readString();
        music = in.readString();
        mp3 = in.readString();
        zrc = in.readString();
        mel = in.readString();
        pinyin = in.readString();
        singcount = in.readString();
        tag = in.readString();
        size = in.readFloat();
        flag = in.readInt();
        count = in.readInt();
        timestamp = in.readLong();
        finishTime = in.readLong();
        mp3FileLength = in.readLong();
    }

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(icon);
        dest.writeString(music);
        dest.writeString(mp3);
        dest.writeString(zrc);
        dest.writeString(mel);
        dest.writeString(pinyin);
        dest.writeString(singcount);
        dest.writeString(tag);
        dest.writeFloat(size);
        dest.writeInt(flag);
        dest.writeInt(count);
        dest.writeLong(timestamp);
        dest.writeLong(finishTime);
        dest.writeLong(mp3FileLength);
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getIcon() {
        return icon;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMp3() {
        return mp3;
    }

    public String getZrc() {
        return zrc;
    }

    public void setZrc(String zrc) {
        this.zrc = zrc;
    }

    public String getServerMel() {
        return mel;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSingcount(String singcount) {
        this.singcount = singcount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setMp3FileLength(long mp3FileLength) {
        this.mp3FileLength = mp3FileLength;
    }

    private static boolean exists(String url) {
        return url != null && url.trim().length() > 0;
    }

    public boolean isServerMusicExist() {
        return exists(music);
    }

    public boolean isServerMp3Exist() {
        return exists(mp3);
    }

    public boolean isServerZrcExist() {
        return exists(zrc);
    }

    public boolean isServerMelExist() {
        return exists(mel);
    }

    /**
     * A song without lyrics is plain background music.
     */
    public boolean isBackgroundMusic() {
        return !isServerZrcExist();
    }

    /**
     * Key of the song's stored metadata.
     */
    public String getKeyForDisk() {
        return "song_" + songId;
    }

    private File localFile(String suffix) {
        File dir = StorageUtils.getSongDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, songId + suffix);
    }

    public File getLocalMusicFile() {
        return localFile(".mp3");
    }

    public File getLocalMp3File() {
        return localFile("_origin.mp3");
    }

    public File getLocalZrcFile() {
        return localFile(".zrc");
    }

    public File getLocalMelFile() {
        return localFile(".mel");
    }

    /**
     * The song's own melody file for auto-tune, which is the downloaded mel file.
     */
    public String getLocalMelpFilePath() {
        File file = getLocalMelFile();
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * The shared melody file used when a song has none of its own.
     */
    public String getDefaultMelpPath() {
        File dir = StorageUtils.getSongDir();
        return dir != null ? new File(dir, "default.melp").getAbsolutePath() : null;
    }

    @Override
    public int compareTo(Song another) {
        if (another == null) {
            return -1;
        }
        return finishTime > another.finishTime ? -1 : (finishTime == another.finishTime ? 0 : 1);
    }
}
