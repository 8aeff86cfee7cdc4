/*
 * Process-wide cache of RenderSource objects keyed by file path. obtain returns the stored source
 * for a path, or creates and stores one. remove drops a source, and pauseAll cancels conversion on
 * every cached source. Each of these changes the list while holding the manager's monitor.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderSource 工厂类, 产生的RenderSource会缓存;
 * 同一路径的视频返回已存在的RenderSource.
 */
final class ExportStateManager {

    private List<RenderSource> sources= new ArrayList<>();
    private static ExportStateManager instance=null;

    public static synchronized ExportStateManager getInstance() {
        if (instance == null) {
            instance = new ExportStateManager();
        }
        return instance;
    }

    public final RenderSource obtain(AudioSource2 v)
    {
        //文件存在时才去obtain;
        if(v!=null && FileUtils.fileExist(v.filePath)){
            synchronized (this)
            {
                RenderSource s=findByPath(v.filePath);
                if(s==null){
                    s=new RenderSource(v);
                    sources.add(s);
                }
                return s;
            }
        }else{
            return null;
        }
    }

    /**
     * Matches filePath with equals and returns the first hit; it takes no lock itself, and obtain
     * calls it inside its synchronized block.
     */
    public final RenderSource findByPath(String path){
        for(RenderSource r:sources){
            if(r.info.filePath.equals(path)){
                return r;
            }
        }
        return null;
    }

    public final void remove(RenderSource s)
    {
        synchronized (this)
        {
            if(sources.contains(s)){
                sources.remove(s);
            }
        }
    }

    public final void pauseAll()
    {
        synchronized (this){
            for(RenderSource s:sources){
                s.cancelConvert();//在生成过程中, 停止
            }
        }
    }

}
