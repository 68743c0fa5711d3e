/*
 * Holds episode metadata read from string and int array resources into parallel arrays indexed by
 * episode position. getInstance builds the repository and calls load() when first asked or when
 * the application context changes. Each getter then reads its own array at the given index. An
 * index must be below getCount(), and every array must be at least as long as the title array for
 * the getters to agree.
 */
package com.fenvotec.videocallsantaspanish.episode;

import android.content.Context;
import android.content.res.Resources;

import com.fenvotec.videocallsantaspanish.R;

/**
 * The episodes, read from the parallel arrays of res/values/episodes.xml. Index 0 is the built-in
 * "Original" episode; its video is an asset and its preview a raw resource. The others are
 * downloaded into getFilesDir().
 */
public final class EpisodeRepository {

    private static EpisodeRepository instance;

    private final Context context;
    /**
     * Index i of every array describes the same episode.
     */
    private String[] titles;
    private String[] subtitles;
    private String[] fileNames;
    private int[] fileSizes;
    private String[] downloadSizes;
    private String[] previewNames;
    private String[] thumbnailNames;
    private int[] newFlags;
    private int[] buenaFlags;
    private int[] keys;

    private EpisodeRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EpisodeRepository getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EpisodeRepository(context);
            instance.load();
        }
        return instance;
    }

    /**
     * Replaces every array from the resources. getInstance calls it once for each new instance,
     * and any later call rereads all of them.
     */
    public void load() {
        Resources res = context.getResources();
        titles = res.getStringArray(R.array.episode_titles);
        subtitles = res.getStringArray(R.array.episode_subtitles);
        fileNames = res.getStringArray(R.array.episode_files);
        fileSizes = res.getIntArray(R.array.episode_file_sizes);
        downloadSizes = res.getStringArray(R.array.episode_download_sizes);
        previewNames = res.getStringArray(R.array.episode_previews);
        thumbnailNames = res.getStringArray(R.array.episode_thumbnails);
        newFlags = res.getIntArray(R.array.episode_new);
        buenaFlags = res.getIntArray(R.array.episode_buena);
        keys = res.getIntArray(R.array.episode_keys);
    }

    public int getCount() {
        // The count comes from the titles alone. If another array is shorter, its getter throws
        // ArrayIndexOutOfBoundsException for the missing indices.
        return titles.length;
    }

    /** The title, which is also the episode key of the OriginalEpisodes table. */
    public String getEpisodeName(int index) {
        return titles[index];
    }

    public String getSubtitle(int index) {
        return subtitles[index];
    }

    public String getFileName(int index) {
        return fileNames[index];
    }

    /** The complete video's size in bytes; a shorter file is a broken download. */
    public int getFileSize(int index) {
        return fileSizes[index];
    }

    public String getDownloadSize(int index) {
        return downloadSizes[index];
    }

    public String getRawVideoName(int index) {
        return previewNames[index];
    }

    public String getThumbnailName(int index) {
        return thumbnailNames[index];
    }

    public boolean isNew(int index) {
        // Any nonzero resource value counts as true, so 1 and 2 both mark an episode as new.
        return newFlags[index] != 0;
    }

    /** Episodes whose intro is the "buena" (good child) sound. */
    public boolean isBuena(int index) {
        return buenaFlags[index] != 0;
    }

    /** Index into R.array.name_sound_original. */
    public int getEpisodeKey(int index) {
        return keys[index];
    }

    public String getId(int index) {
        // The id is the index written in decimal, for example 3 gives "3". It does not depend on
        // the resources.
        return String.valueOf(index);
    }
}
