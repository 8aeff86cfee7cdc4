/*
 * Callable that segments one frame's float data with TLibSegment and wraps the mask and a 4-entry
 * index array in a SegmentResult. A null result becomes an all-zero mask of the configured mask
 * size.
 */
package com.lansosdk.box;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * 分割一帧数据的任务
 */

final class SegmentTask implements Callable{

    private SegmentConfig owner;
    private float[] data=null;
    SegmentTask(SegmentConfig sdkConfig,float[] datas) {
        owner= sdkConfig;
        this.data=datas;
    }

    @Override
    public final Object call() throws Exception {
        int[] indexLUT=new int[4];
        int[] segData= TLibSegment.segment(data,indexLUT);
        if(segData==null){
            Log.e("TenLine","segment data error. return zero segment");
            segData=new int[owner.maskWidth* owner.maskHeight];
        }
        return new SegmentResult(segData,indexLUT);
    }
}
