/*
 * Reads and parses the whole file in the constructor, then keeps the size, frame rate and derived
 * duration. A failed read or parse shows only through isValid.
 */
package com.lansosdk.box;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 遮罩动画的json(AE导出的格式): 宽 w, 高 h, 帧率 fr, 起止帧 ip/op; 时长由起止帧和帧率得出.
 */
public class EffectJsonParser {

    private final String path;
    private JSONObject json;
    private int width;
    private int height;
    private float frameRate;
    private long durationUs;

    public EffectJsonParser(String path) {
        this.path = path;
        try {
            json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            width = json.getInt("w");
            height = json.getInt("h");
            frameRate = (float) json.getDouble("fr");
            // ip is optional and defaults to 0, while op is required.
            double frames = json.getDouble("op") - json.optDouble("ip", 0);
            // With fr 25, ip 0 and op 50, this is 50 / 25 * 1_000_000 = 2_000_000 µs. A
            // non-positive frame rate gives 0, which isValid rejects.
            durationUs = frameRate > 0 ? (long) (frames / frameRate * 1000000) : 0;
        } catch (Exception e) {
            // Any failure, including a missing w, h, fr or op, ends here. Fields set before the
            // failure keep their values.
            json = null;
        }
    }

    public boolean isValid() {
        return json != null && width > 0 && height > 0 && durationUs > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** 时长, 微秒. */
    public long getDuration() {
        return durationUs;
    }

    /** 遮罩的内容, 给画遮罩的渲染器. */
    public JSONObject getJson() {
        return json;
    }

    /** 重复使用前的重置(解析的结果不变). */
    public void prepare() {
        reset();
    }

    public void reset() {
    }

    public void release() {
        // This drops only the cache entry for the path, and the parsed data stays on this object.
        EffectJsonCache.getInstance().remove(path);
    }
}
