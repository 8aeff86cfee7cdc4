/*
 * Builds lists of bundled audio clips, one list per category: songs and four kinds of sound
 * effect. Each getter copies its category's asset files out with FileUtil.copyAssets, pairs each
 * file with the display name at the same array index, and measures its length with
 * getAudioDuration, which probes the file with MediaInfo. A list is built on the first call that
 * finds it empty and is returned unchanged after that. release empties all five lists so the next
 * getter call rebuilds them, then stops and frees the MediaPlayer created in the constructor.
 */
package com.bridatix.common.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.bridatix.common.bean.MediaEntityBean;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioResourceUtil {
    private Context context;
    /**
     * Asset file names in the music folder; entry i pairs with musics_name[i], so the two arrays
     * must keep the same length and order, as must each file/name pair below.
     */
    String[] musics = {"FSLX.mp3", "DTHSZ.mp3", "GFZS.mp3", "JN.mp3", "LKW.mp3", "ZJDHD.mp3", "CTHAQ.mp3"};
    String[] musics_name = {"分手旅行", "大田後生仔", "孤芳自赏(DJ咚鼓版)", "纪念", "花开的时候你就来看我", "酒醉的蝴蝶", "除了春天爱情和樱花"};

    String[] sound_effect_spoof = {"spring.mp3", "jump.mp3", "fall_off.mp3", "ding_ding.mp3", "ding_ding2.mp3", "ding_ding3.mp3", "running.mp3", "funny.mp3", "funny_run.mp3", "funny_sound.mp3", "gather.mp3", "gather2.mp3", "escape.mp3", "escape2.mp3"};
    String[] sound_effect_spoof_name = {"弹簧", "弹跳", "掉下来", "丁丁丁", "叮晕", "叮叮", "飞快的跑掉", "搞笑背景", "搞笑逃跑", "滑稽的声音", "集合", "集合3", "悄悄逃跑", "一溜烟逃跑"};

    String[] sound_effect_cartoon = {"change.mp3", "show.mp3", "super_mario1.mp3", "super_mario2.mp3", "super_mario3.mp3", "leap.mp3", "leap2.mp3", "promotion.mp3", "fly_away.mp3", "adventure_island.mp3", "detective_conan.mp3", "crab.mp3", "round_fight.mp3", "completion.mp3", "bling_bling.mp3", "TUZKI.mp3", "wushu.mp3","bingo.mp3",  "happy.mp3", "biu_biu_biu.mp3", "LOL_legendary.mp3", "LOL_first_blood.mp3", "LOL_double_kill.mp3", "LOL_triple_kill.mp3", "LOL_quadra_kill.mp3", "LOL_penta_kill.mp3", "LOL_ACE.mp3", "ready_go.mp3"};
    String[] sound_effect_cartoon_name = {"变变变", "表演真正的技术", "超级玛丽城堡声", "超级玛丽拉旗声", "超级玛丽失败音效", "蹿哨", "飞跃", "晋级", "冒泡掠过飞走", "冒险岛", "名侦探柯南", "螃蟹爪滑稽音效", "拳王开始音效", "任务完成", "闪闪亮", "兔斯基", "武打卡通","眼前一亮", "游戏欢乐", "biu~biu~biu~", "LOL_legendary", "LOL-一血", "LOL-双杀", "LOL-三杀", "LOL-四杀", "LOL-五杀", "LOL-团灭", "Ready Go"};

    String[] sound_effect_musical = {"prelude1.mp3", "prelude2.mp3", "prelude3.mp3"};
    String[] sound_effect_musical_name = {"前奏01", "前奏02", "前奏03"};

    String[] sound_effect_voice = {"ouch.mp3", "oh_my_god.mp3", "ouch_shit.mp3", "oh_No.mp3", "rude.mp3", "ouch_female.mp3", "ouch_Fairy_Tail.mp3", "ouch_child.mp3", "ouch_student.mp3", "ouch_star.mp3", "wow.mp3", "wow_female.mp3", "wangjingze.mp3", "too_young.mp3"};
    String[] sound_effect_voice_name = {"啊哦", "哎哟我滴妈", "哎哟我去", "不要啊惨叫", "口吐芬芳", "哇哦-女声", "哇哦-妖精的尾巴", "哇哦-一群小孩", "哇哦-一群学生", "哇哦-综艺一群人", "哇哦", "哇哦不错呀-美女声", "我王境泽就是饿死", "这年轻人卧槽"};

    /**
     * Per-category caches; an empty list means not yet built, so a getter whose first copy fails
     * tries again on the next call.
     */
    List<MediaEntityBean> musicList = new ArrayList<>();
    List<MediaEntityBean> soundEffectSpoofs = new ArrayList<>();
    List<MediaEntityBean> soundEffectCartoons = new ArrayList<>();
    List<MediaEntityBean> soundEffectMusicals = new ArrayList<>();
    List<MediaEntityBean> soundEffectVoices = new ArrayList<>();

    /**
     * Created with the object and stopped and freed in release().
     */
    private MediaPlayer mediaPlayer;

    /**
     * Keeps the Context that every getter uses to copy assets.
     */
    public AudioResourceUtil(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }


    /**
     * Returns the cached list when it has any entry; otherwise builds one entry for each of the 7
     * songs. Any exception ends the loop and leaves only the entries built so far, and these stay
     * cached for good because the list is no longer empty.
     */
    public List<MediaEntityBean> getMusicList() {
        if (musicList.size() != 0) {
            return musicList;
        }
        try {
            for (int i = 0; i < musics.length; i++) {
                MediaEntityBean entity = new MediaEntityBean();
                entity.path = FileUtil.copyAssets(context, "music", musics[i]);
                entity.name = musics_name[i];
                entity.author = "未知歌手";
                // Duration is in milliseconds. A nonzero length under one second is raised to 1000
                // (for example, 420 ms becomes 1000), while 0 from a failed probe is kept as 0.
                entity.duration = getAudioDuration(entity.path);
                if (entity.duration != 0 && entity.duration < 1000) {
                    entity.duration = 1000;
                }
                musicList.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicList;
    }

    /**
     * Same build-and-cache steps as getMusicList, over the 14 files in the sound_effect_spoof
     * asset folder.
     */
    public List<MediaEntityBean> getSoundEffectSpoofs() {
        if (soundEffectSpoofs.size() != 0) {
            return soundEffectSpoofs;
        }
        try {
            for (int i = 0; i < sound_effect_spoof.length; i++) {
                MediaEntityBean entity = new MediaEntityBean();
                entity.path = FileUtil.copyAssets(context, "sound_effect_spoof", sound_effect_spoof[i]);
                entity.name = sound_effect_spoof_name[i];
                entity.author = "未知歌手";
                entity.duration = getAudioDuration(entity.path);
                if (entity.duration != 0 && entity.duration < 1000) {
                    entity.duration = 1000;
                }
                soundEffectSpoofs.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundEffectSpoofs;
    }

    /**
     * Same steps as getMusicList, over the 28 files in the sound_effect_cartoon asset folder; the
     * two arrays must stay index-aligned across all 28 entries.
     */
    public List<MediaEntityBean> getSoundEffectCartoons() {
        if (soundEffectCartoons.size() != 0) {
            return soundEffectCartoons;
        }
        try {
            for (int i = 0; i < sound_effect_cartoon.length; i++) {
                MediaEntityBean entity = new MediaEntityBean();
                entity.path = FileUtil.copyAssets(context, "sound_effect_cartoon", sound_effect_cartoon[i]);
                entity.name = sound_effect_cartoon_name[i];
                entity.author = "未知歌手";
                entity.duration = getAudioDuration(entity.path);
                if (entity.duration != 0 && entity.duration < 1000) {
                    entity.duration = 1000;
                }
                soundEffectCartoons.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundEffectCartoons;
    }

    /**
     * Same steps as getMusicList, over the 3 files in the sound_effect_musical asset folder.
     */
    public List<MediaEntityBean> getSoundEffectMusicals() {
        if (soundEffectMusicals.size() != 0) {
            return soundEffectMusicals;
        }
        try {
            for (int i = 0; i < sound_effect_musical.length; i++) {
                MediaEntityBean entity = new MediaEntityBean();
                entity.path = FileUtil.copyAssets(context, "sound_effect_musical", sound_effect_musical[i]);
                entity.name = sound_effect_musical_name[i];
                entity.author = "未知歌手";
                entity.duration = getAudioDuration(entity.path);
                if (entity.duration != 0 && entity.duration < 1000) {
                    entity.duration = 1000;
                }
                soundEffectMusicals.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundEffectMusicals;
    }

    /**
     * Same steps as getMusicList, over the 14 files in the sound_effect_voice asset folder.
     */
    public List<MediaEntityBean> getSoundEffectVoices() {
        if (soundEffectVoices.size() != 0) {
            return soundEffectVoices;
        }
        try {
            for (int i = 0; i < sound_effect_voice.length; i++) {
                MediaEntityBean entity = new MediaEntityBean();
                entity.path = FileUtil.copyAssets(context, "sound_effect_voice", sound_effect_voice[i]);
                entity.name = sound_effect_voice_name[i];
                entity.author = "未知歌手";
                entity.duration = getAudioDuration(entity.path);
                if (entity.duration != 0 && entity.duration < 1000) {
                    entity.duration = 1000;
                }
                soundEffectVoices.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundEffectVoices;
    }

    /**
     * MediaInfo reports the audio track length in microseconds, so dividing by 1000 gives
     * milliseconds; for example, 2,500,000 becomes 2500. When prepare() fails, the result is 0
     * instead.
     */
    public static long getAudioDuration(String path) {
        MediaInfo mI = new MediaInfo(path);
        if (mI.prepare()) {
            return mI.getAudioTrackDurationUs() / 1000;//得到音频时长(毫秒).
        } else {
            return 0;
        }
    }

    public void release() {
        // Clearing keeps the same list objects, so any list a getter handed out earlier becomes
        // empty as well.
        if (musicList != null && musicList.size() != 0) {
            musicList.clear();
        }
        if (soundEffectSpoofs != null && soundEffectSpoofs.size() != 0) {
            soundEffectSpoofs.clear();
        }
        if (soundEffectCartoons != null && soundEffectCartoons.size() != 0) {
            soundEffectCartoons.clear();
        }
        if (soundEffectMusicals != null && soundEffectMusicals.size() != 0) {
            soundEffectMusicals.clear();
        }
        if (soundEffectVoices != null && soundEffectVoices.size() != 0) {
            soundEffectVoices.clear();
        }
        // The player is stopped and then freed, and mediaPlayer still refers to it afterwards, so
        // release() should be the last call made on this object.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
