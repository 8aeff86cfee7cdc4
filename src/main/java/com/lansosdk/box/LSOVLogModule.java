/*
 * Loads a video template description from a file path or a stream on a background executor, then
 * checks and trims the template's assets before reporting success or failure to one listener. It
 * also holds the optional extra inputs for a mix: a music path, a background video and an mv video
 * with its mask. prepareAsync must succeed before the size, duration and asset getters are used,
 * because they read the parsed template.
 */
package com.lansosdk.box;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.parser.AeParser;
import com.lansosdk.VLog.LSOVLogAsset;
import com.lansosdk.aex.TemplateInfo;
import com.lansosdk.aex.parser.TemplateParseTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

@SuppressWarnings("ALL")
public class LSOVLogModule {
    protected String musicPath;
    protected AudioSource2 backgroundVideo = null;
    protected FrameProvider mvVideo;

    protected TemplateInfo template;

    private String jsonPath;
    private InputStream jsonStream;

    OnVLogModulePrepareListener listener = null;

    public LSOVLogModule(String jsonPath) {
        super();
        this.jsonPath = jsonPath;
    }

    public LSOVLogModule(InputStream jsonStream) {
        super();
        this.jsonStream = jsonStream;
    }

    /**
     * 模板解析完成后调用, 检查模板中的素材并通知监听者.
     */
    static void onTemplateParsed(LSOVLogModule module, TemplateInfo template) {
        // Fails when parsing gave no template, when there is no listener, or when the template has
        // no assets. Templates with more than 15 assets are refused before any trimming.
        if (template != null && module.listener != null && template.getAssets().size() > 0) {
            module.template = template;
            if (template.getAssets().size() > 15) {
                module.listener.onPrepared(false, "json image max size is 15. here is : " + template.getAssets().size());
                return;
            }
            long endTime = 0L;
            for (LSOVLogAsset asset : template.getAssets()) {
                endTime = (long) (asset.startTimeS + asset.durationS);
            }
            List<LSOVLogAsset> assetList = module.template.getAssets();
            // Walks backwards so that removing an asset does not shift the ones still to be
            // checked. Template duration is in milliseconds, for example 12000 becomes 12.0 s. An
            // asset starting at 12 s is removed, and one starting at 10 s that lasts 5 s is cut to
            // 2 s.
            for (int i = assetList.size() - 1; i >= 0; i--) {
                LSOVLogAsset asset = assetList.get(i);
                float templateDurationS = module.template.getDuration() / 1000.0F;
                StringBuilder builder;
                if (asset.startTimeS >= templateDurationS) {
                    assetList.remove(asset);
                    builder = new StringBuilder("start time is bigger than duration.remove ");
                } else {
                    if (!(asset.startTimeS + asset.durationS > templateDurationS)) {
                        continue;
                    }
                    asset.durationS = templateDurationS - asset.startTimeS;
                    builder = new StringBuilder("duration is bigger than duration. use min value.");
                }
                LSOLog.d(builder.append(asset.videoName).toString());
            }
            if (endTime > module.template.getDuration() * 1000L) {
                module.listener.onPrepared(false, "Layer duration cannot be longer than template duration");
                return;
            }
            LSOLog.d("VLog Module is :".concat(String.valueOf(module)));
            module.listener.onPrepared(true, null);
            return;
        }
        module.listener.onPrepared(false, "parse json path error.(解析json文件错误)");
    }

    /**
     * 再次和现有模板混合的时候, 设置背景音乐的路径.
     *
     * @param musicPath
     */
    public void addAudioPath(String musicPath) {
        // The path is kept only if the file exists, prepares and has an audio track; otherwise any
        // earlier music path stays.
        AudioSource2 videoObject = new AudioSource2(musicPath);
        boolean audioFile = false;

        if (FileUtils.exists(musicPath)) {
            if (videoObject.prepare()) {
                audioFile = videoObject.hasAudio();
            }
        }
        if (audioFile) {
            this.musicPath = musicPath;
        }
    }

    /**
     * 获取模板视频的时长. 单位US
     *
     * @return
     */
    public long getDurationUs() {
        // The template duration is in milliseconds, so 12000 becomes 12,000,000 microseconds.
        return template.getDuration() * 1000L;
    }

    public int getHeight() {
        return template.getHeight();
    }

    /**
     * 获取模板中的素材列表, 不同的元素可以设置不同的画面.
     *
     * @return
     */
    public List<LSOVLogAsset> getVLogAssetList() {
        synchronized (this) {
            List<LSOVLogAsset> assetList = template.getAssets();
            return assetList;
        }
    }

    public int getWidth() {
        return template.getWidth();
    }

    /**
     * The listener is stored before the null check. A path takes precedence over a stream, and
     * with neither one the listener gets failure with a null message at once.
     */
    public void prepareAsync(Context context, OnVLogModulePrepareListener l) {
        this.listener = l;

        if (l == null) {
            LSOLog.e("prepareAsync error listener=null");
            return;
        }

        if (jsonPath != null) {
            new TemplateParseTask(context, new PrepareJsonCallback(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonPath);
        } else if (jsonStream != null) {
            PrepareTemplateCallback callback = new PrepareTemplateCallback(this);
            if (jsonStream != null) {
                TemplateParseTask parseTask = new TemplateParseTask(context, callback);
                // The stream is wrapped in a JsonReader and handed to the parse task, which reads
                // it on a pool thread.
                JsonReader reader = new JsonReader(new InputStreamReader(jsonStream));
                parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reader);
            }
        } else {
            l.onPrepared(false, null);
        }
    }

    /**
     * 设置背景视频.
     *
     * @param path
     * @throws Exception
     */
    public void setBackGroundVideo(String path) throws Exception {
        // The background video is replaced only when the new source prepares; on failure the
        // earlier one stays.
        AudioSource2 videoObject = new AudioSource2(path);

        if (videoObject.prepare()) {
            backgroundVideo = videoObject;
        }
    }

    /**
     * 设置Mask 与 mv 混合效果视频.
     *
     * @param mvPath
     * @param maskPath
     * @throws Exception
     */
    public void setMvVideo(String mvPath, String maskPath) throws Exception {

        // Both files must exist; otherwise the call returns silently and the earlier mv video
        // stays.
        if (!FileUtils.exists(mvPath) || !FileUtils.exists(maskPath)) {
            return;
        }

        mvVideo = new FrameProvider(mvPath, maskPath);
    }

    @Override
    public String toString() {
        // Gives one numbered line per asset, starting at 1, and an empty string before a template
        // is parsed.
        String infoString = "";
        if (this.template != null) {
            List<LSOVLogAsset> vlogAssets = template.getAssets();

            infoString += "";
            infoString += "\n";
            int i = 1;
            for (LSOVLogAsset asset : vlogAssets) {
                infoString += "NO." + (i++) + " name: " + asset.getVideoName() + " width: " + asset.getWidth() + " height: " + asset.getHeight() + " start Time:" + asset.getStartTimeS() + " duration: " + asset.getDurationS();
                infoString += "\n";
            }
        }
        return infoString;
    }
}
