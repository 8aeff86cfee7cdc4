/*
 * Keeps the list of timeline bars drawn by a TimeLineView and converts between layer times in
 * microseconds and pixel x positions. The conversion uses perBitmapWidth pixels per second, with
 * entiretyLeftLimit as the x of time zero. New bars are stacked into the first free row, and each
 * bar's drag bounds are set against its neighbours in the same row. Selection (checkRectFPosition)
 * must be set before offsetLeft, offsetRight or changeStop, and longpressStatus must come before
 * offsetALl and cleanLongPress. Edits are reported through three optional listener interfaces.
 */
package com.bridatix.editvideo.timeview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bridatix.common.bean.Constant;
import com.bridatix.editvideo.manager.TotalLayer;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理时间轴的类
 */
public class TimeLinesManager {

    /**
     * The host view; it is invalidated after every visual change and asked to lay out again when
     * the total width or height grows.
     */
    private TimeLineView              timeLineView;
    /**
     * Each new bar's top is reset to this value before row stacking, so placement always starts
     * from the first row.
     */
    public  int                       startTop        = 10; //开始绘制的高度
    public  int                       bodyHeight      = 77;
    /**
     * Used both as the gap added when an overlapping bar is pushed down a row (height + spaceY)
     * and as the padding below the lowest bar in calculateHeight.
     */
    public  int                       spaceY          = 20; //在控件高度改变的时候 时间轴中间的间隔
    public  int                       spaceX          = 10; //每个时间轴左右方向的间隔
    /**
     * totalHeight is only ever raised by calculateHeight, never lowered, and is handed to each bar
     * through setEndBottom.
     */
    private int                       totalHeight, totalWidth;
    private int                       controlWidth    = 0; // 左右控制点的宽度, 单侧
    private int                       bodyBorderWidth = 0;
    /**
     * Besides bounding the bars, this is the x origin for every pixel-to-time conversion, which
     * subtracts it before dividing by perBitmapWidth.
     */
    private int                       entiretyLeftLimit = 0; //整个时间轴背景的左边, 0表示没有限制
    private int                       entiretyRightLimit = 0; //整个时间轴背景的右边, 0表示没有限制
    private boolean                   hasOneRectFCheck  = false;
    /**
     * -1 means no bar is selected; callers that index timeLines with it directly throw when it is
     * -1.
     */
    private int                       checkRectFPosition  = -1 ;

    /**
     * Pixels per second of layer time; at 100 px/s, for example, a 2.5 s layer spans 250 px.
     */
    private int                       perBitmapWidth  = Constant.PERBITMAP_SIZE;//1秒宽度

    private List<TimeLine>            timeLines       = new ArrayList<>();
    /**
     * Scratch list that updateLimit clears and refills on every call.
     */
    private List<TimeLine>            sameRowTimeLines = new ArrayList<>();//同行的时间轴
    /**
     * Holds a copy of the bar's rectangle at the start of a long press, so cleanLongPress can move
     * the bar back if the drop overlaps another bar; it is emptied when the press ends.
     */
    private RectF                     lastRectF       = new RectF(); //长按移动前的占用空间
    private int                      longpressIndex = -1;

    private OnTimeLineChangeListener onTimeLineChangeListener;
    private OnTimeLineClickListener  onTimeLineClickListener;
    private OnTimeLineLongClickListener onTimeLineLongClickListener;

    public TimeLinesManager(TimeLineView timeLineView) {
        this.timeLineView = timeLineView;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
        timeLineView.requestLayout();
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    public void setBodyHeight(int bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public void setControlSize(int controlWidth, int bodyBorderWidth) {
        this.controlWidth = controlWidth;
        this.bodyBorderWidth = bodyBorderWidth;
    }


    /**
     * 设置时间轴的左边界
     * @param width
     */
    public void setEntiretyLeftLimit(int width,boolean changeBodylocation) {
        if(entiretyLeftLimit==width ) return;

        entiretyLeftLimit = width;
        if(timeLines!=null && timeLines.size()!=0 && changeBodylocation){
            for(int i=timeLines.size()-1;i>=0;i--){

                if(timeLines.get(i).getBody().left < entiretyLeftLimit){
                    float leftOffset = -getAdjustStartTimeByIndex(i);
                    timeLines.get(i).offsetLeftTo(entiretyLeftLimit);//调整过来
                    if(onTimeLineChangeListener != null){
                        onTimeLineChangeListener.onChangeStop(timeLines.get(i),-1,-1,leftOffset,0);
                    }
                }

                // A bar lying wholly at or left of the limit is removed inside the listener check,
                // so the removal and the onDelete report happen together.
                if(timeLines.get(i).getBody().right <=entiretyLeftLimit){
                    if(onTimeLineChangeListener != null){
                        onTimeLineChangeListener.onDelete(timeLines.remove(i), i);
                    }
                }
            }
        }
        timeLineView.invalidate();
    }

    /**
     * Works like setEntiretyLeftLimit, but always repositions and walks last to first. The right
     * offset is the negated overshoot in seconds, taken before the move: right 500, limit 450 and
     * 100 px/s give -0.5.
     */
    public void setEntiretyRightLimit(int width) {
        if(entiretyRightLimit==width) return;

        entiretyRightLimit = width;
        if(timeLines!=null && timeLines.size()!=0){
            for(int i=timeLines.size()-1;i>=0;i--){
                if(timeLines.get(i).getBody().right > entiretyRightLimit){//调整过来
                    float rightOffset = -getAdjustEndTimeByIndex(i);
                    timeLines.get(i).offsetRightTo(entiretyRightLimit);

                    if(onTimeLineChangeListener != null){
                        onTimeLineChangeListener.onChangeStop(timeLines.get(i),-1,-1,0,rightOffset);
                    }

                    // Only bars that overshot are tested here; one whose left edge is also at or
                    // beyond the limit is removed and reported.
                    if(timeLines.get(i).getBody().left >=entiretyRightLimit){
                        if(onTimeLineChangeListener != null){
                            onTimeLineChangeListener.onDelete(timeLines.remove(i), i);
                        }
                    }
                }
            }
        }
        timeLineView.invalidate();
    }

    public int getEntiretyLeftLimit() {
        return entiretyLeftLimit;
    }

    public int getEntiretyRightLimit() {
        return entiretyRightLimit;
    }

    public boolean isHasOneRectFCheck() {
        return hasOneRectFCheck;
    }

    public int getCheckRectFPosition() {
        return checkRectFPosition;
    }

    public List<TimeLine> getTimeLines() {
        return timeLines;
    }

    /**
     * Reads checkRectFPosition directly, so with no selection (-1) ArrayList.get throws.
     */
    public TimeLine getCurrentTimeLine(){
       return timeLines.get(checkRectFPosition);
    }

    public RectF getBodyRectF(int position) {
        return timeLines.get(position).getBody();
    }
    public TimeLine getTimeLine(int position) {
        return timeLines.get(position);
    }

    /**
     * 根据下标获取时间轴的开始时间
     * @param index
     * @return
     */
    public float getAdjustStartTimeByIndex(int index){
        if(index !=-1){
            return (timeLines.get(index).getBody().left - entiretyLeftLimit)  /perBitmapWidth;
        }else{
            return 0;
        }
    }

    /**
     * A signed distance in seconds of the right edge past the right limit; it is positive when the
     * bar extends beyond it.
     */
    public float getAdjustEndTimeByIndex(int index){
        if(index !=-1){
            return (timeLines.get(index).getBody().right - entiretyRightLimit)  /perBitmapWidth;
        }else{
            return 0;
        }
    }

    /**
     * 获取时间轴的开始时间
     * @return
     */
    public float getTimeLineStartTime(){
        if(getCheckRectFPosition() != -1){
          return (timeLines.get(checkRectFPosition).getBody().left - entiretyLeftLimit)  /perBitmapWidth;
        }else{
            return -1;
        }
    }

    /**
     * Measured from the left limit, the same origin as getTimeLineStartTime, so end minus start is
     * the bar's duration in seconds.
     */
    public float getTimeLineEndTime(){
        if(getCheckRectFPosition() !=-1){
            return (timeLines.get(checkRectFPosition).getBody().right - entiretyLeftLimit)  /perBitmapWidth;
        }else{
            return -1;
        }
    }


    /**
     * Returns the first bar in list order whose body contains the point, so on overlap the
     * earlier-added bar wins; -1 when there is none.
     */
    public int whetherInTimeLines(float x, float y) {
        for (int i = 0; i < timeLines.size(); i++) {
            if (timeLines.get(i).whetherInBodyRectF(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range indexes, including -1, give false instead of throwing.
     */
    public boolean whetherInTimeLinesByIndex(float x, float y, int index) {
        if (index >= 0 && index < timeLines.size()) {
            return timeLines.get(index).getBody().contains(x,y);
        }
        return false;
    }

    public boolean whetherInLeftControlByIndex(float x, float y, int index) {
        if (index >= 0 && index < timeLines.size()) {
            return timeLines.get(index).whetherInLeftRectF(x, y);
        }
        return false;
    }

    public boolean whetherInRightControlByIndex(float x, float y, int index) {
        if (index >= 0 && index < timeLines.size()) {
            return timeLines.get(index).whetherInRightRectF(x, y);
        }
        return false;
    }

    /**
     * Bodies that are not long-pressed are drawn first and the dragged one last, so it appears on
     * top. Controls and info text come after all bodies so no body covers them.
     */
    public void drawTimeLines(Canvas canvas, Paint paint) {
        for (TimeLine timeLine : timeLines) {
            if(!timeLine.isLongPress())
                timeLine.showBody(canvas, paint);
        }
        for (TimeLine timeLine : timeLines) {
            if(timeLine.isLongPress())
                timeLine.showBody(canvas, paint);
        }

        for (TimeLine timeLine : timeLines) {
            timeLine.showControl(canvas, paint);
        }
        for (TimeLine timeLine : timeLines) {
            timeLine.showTimeLineInfo(canvas, paint);
        }
    }

    /**
     * 开始的地点: startX, 时长取自layer; 类型: type
     *
     * @param layer     时间轴的属性
     * @param startX
     * @param type
     */
    public TimeLine addTimeLine(TotalLayer layer, float startX,   String type) {

        if (layer == null || type.isEmpty()) {
            return null;
        }
        long startTime = layer.getStartTime();
        long duration = layer.getDuration();

        RectF rectF = new RectF(); //X轴由duration换算成宽度
        rectF.left = startX;
        rectF.top = startTop;
        rectF.right = rectF.left + duration*1.0f/1000/1000 * perBitmapWidth;
        rectF.bottom = rectF.top + bodyHeight;
        TimeLine timeline = addTimeLine(rectF,type,layer);

        return timeline;

    }

    /**
     * 根据矩形和类型添加时间轴
     *
     * @param rectF     时间轴的属性
     * @param type
     */
    private TimeLine addTimeLine(RectF rectF,   String type ,TotalLayer totalLayer) {
        // Only rectangles wider than 10 px are clamped. A limit of 0 means unset. A bar spanning
        // both limits is set exactly to them; otherwise each edge is clamped on its own.
        if (rectF!=null && rectF.width() > 10) { //宽度大于10时才按左右限制修正
            if(entiretyLeftLimit != 0 && entiretyRightLimit !=0){ //在时间轴判断左右限制
                if(rectF.left <= entiretyLeftLimit && rectF.right >=entiretyRightLimit){
                    rectF.left = entiretyLeftLimit;
                    rectF.right = entiretyRightLimit;
                }
            }

            if(entiretyLeftLimit !=0 && rectF.left < entiretyLeftLimit){
                rectF.left = entiretyLeftLimit;
            }
            if(entiretyRightLimit !=0 && rectF.right > entiretyRightLimit){
                rectF.right = entiretyRightLimit;
            }

        }

        rectF.top = startTop;

        // Pushes the rectangle down row by row until it overlaps no existing bar.
        adjustTimeLineRectF(rectF); //与已有时间轴相交的,跳转到下一排中.
        TimeLine timeline = new TimeLine(rectF);
        timeline.setTotalLayer(totalLayer);
        timeline.setType(type);
        timeline.setClipEnable(true);
        timeline.setSpaceX(spaceX);
        timeline.setSpaceY(spaceY);
        timeline.setControlSize(controlWidth, bodyBorderWidth);

        // The left limit is passed on whenever it is non-negative, but the right limit only when
        // one is set.
        if(entiretyLeftLimit >=0){
            timeline.setLeftLimit(entiretyLeftLimit);
        }
        if(entiretyRightLimit != 0){
            timeline.setRightLimit(entiretyRightLimit);
        }

        // Appended first so updateLimit can find it by its index, which sets its bounds and its
        // same-row neighbours' bounds.
        timeLines.add(timeline);
       updateLimit(timeLines.size()-1);

        // calculateHeight updates every bar's end bottom only when the height grows, so the new
        // bar is given the current height explicitly.
        calculateHeight();
        timeline.setEndBottom(totalHeight);
        timeLineView.invalidate();
        return timeline;
    }

    /**
     * 删除某个layer
     * @param layer
     */
    public void deleteTimeLine(TotalLayer layer) {
        int position = getTimeLineIndex(layer);
        deleteTimeLine(position);

    }

    public void deleteTimeLine(int  position) {
        if (position == -1 || position>= timeLines.size()) {
            return;
        }

        // Clears the selection if the removed item was selected. Removing an item before the
        // selected one shifts checkRectFPosition down so it keeps pointing at the same item.
        if(checkRectFPosition == position){
            checkRectFPosition = -1;
            hasOneRectFCheck = false;
        } else if(checkRectFPosition > position){
            checkRectFPosition--;
        }
        timeLines.remove(position);
        timeLineView.invalidate();
    }

    /**
     * 更新时间轴
     * @param startTimeUs
     * @param endTimeUs
     * @param layer
     */
    public void upDateTimeLine(long startTimeUs, long endTimeUs ,TotalLayer layer) {
        int position = getTimeLineIndex(layer);

        if (position == -1 || position>= timeLines.size()) {
            return;
        }

        float startLeft =(float)startTimeUs*1.0f/1000/1000 * perBitmapWidth;
        float endlRight =(float)endTimeUs*1.0f/1000/1000 * perBitmapWidth;
        upDateTimeLine(startLeft,endlRight,position);

    }

    public void upDateTimeLine(float startLeft, float endlRight,int  position) {
        if (position == -1 || position>= timeLines.size()) {
            return;
        }
        TimeLine timeLine = timeLines.get(position);
        // The left limit is added to both edges so they share one origin.
        timeLine.updateBody(startLeft + entiretyLeftLimit, endlRight + entiretyLeftLimit);
        timeLineView.invalidate();

    }

    /**
     * 根据时间轴位置更新layer的剪切时长, 并按layer的开始时间和时长重新定位时间轴
     * @param time
     * @param updateCut  为true时所有时间轴都更新剪切时长
     */
    public void updateTimeLineStartTimeMapStrip(float time, boolean updateCut) {
        for (int i = 0; i < timeLines.size(); i++) {
            TimeLine timeLine = timeLines.get(i);
            if (updateCut || timeLine.getBody().width() >= entiretyRightLimit - entiretyLeftLimit) {
                float start = timeLine.getBody().left - entiretyLeftLimit;
                float width = timeLine.getBody().width();
                float startTime = start / perBitmapWidth;
                float durationTime = width / perBitmapWidth;
                if (startTime < 0) {
                    startTime = 0;
                }
                timeLine.getTotalLayer()
                        .setCutDuration((long) (startTime * 1000.0f * 1000.0f), (long) (durationTime * 1000.0f * 1000.0f), 0L, 0L, false);
            }
            TotalLayer totalLayer = timeLine.getTotalLayer();
            // Uses Constant.PERBITMAP_SIZE, the same value perBitmapWidth is initialised with.
            float layerLeft = totalLayer.getStartTime() * 1.0f / 1000 / 1000 * Constant.PERBITMAP_SIZE + entiretyLeftLimit;
            float layerWidth = totalLayer.getDuration() * 1.0f / 1000 / 1000 * Constant.PERBITMAP_SIZE;
            // Keeps the row (top) and only shifts horizontally; the width is then corrected by
            // moving the right edge by the difference.
            if (layerLeft != timeLine.getBody().left) {
                timeLine.offsetAllTo(layerLeft, timeLine.getBody().top);
            }
            if (layerWidth != timeLine.getBody().width()) {
                timeLine.offsetRight(layerWidth - timeLine.getBody().width());
            }
        }
    }

    /**
     * Matches by reference (==), not equals, so only the exact layer instance added earlier is
     * found.
     */
    private int getTimeLineIndex(TotalLayer layer) {
        if(layer==null){
            return -1;
        }
        for (int i = 0; i < timeLines.size(); i++) {
            if(timeLines.get(i).getTotalLayer()== layer){
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the bars overlapping the rectangle. For each one still overlapping, it shifts the
     * rectangle down by height + spaceY and recurses, so it settles on the first row below with no
     * overlap. With height 77 and spaceY 20, top 10 becomes 107, then 204. RectF.intersects needs
     * strict overlap, so bars that only touch stay in the same row.
     */
    private void adjustTimeLineRectF(RectF rectF) {
        List<RectF> tempRectF = new ArrayList<>();
        if(timeLines.size()==0){

        }else{
            for (int i = 0; i <timeLines.size() ; i++) {
                if (RectF.intersects(getBodyRectF(i),rectF)) {  //与之相交的所有时间轴
                    tempRectF.add(getBodyRectF(i));
                }
            }
        }
        if(tempRectF.size()!=0){
             for(RectF temprect :tempRectF){
                 if (RectF.intersects(temprect,rectF)){ //判断是否相交.如果相交,则向下移动一格高度
                     rectF.offset(0,rectF.height()+spaceY);  //向下移动space
                   adjustTimeLineRectF(rectF);
                 }
             }
        }
    }

    /**
     * 某个rectf是否和长按之外的其他时间轴相交.
     * @param rectF
     * @return
     */
    private boolean hasIntersects(RectF rectF) {
        for (int i = 0; i <timeLines.size() ; i++) {
            if(longpressIndex !=-1 && i!=longpressIndex){
                if (RectF.intersects(timeLines.get(i).getBody(), rectF)) { //如果和其他相交
                    return true;
                }
            }

        }
        return false;

    }

    /**
     * 计算TimelineView内所有时间轴占的高度.
     */
    private void calculateHeight() {
        if(timeLines.size()==0)  return;

        int bottom = 0;
        for(TimeLine timeLine: timeLines){
            if(timeLine.getBody().bottom > bottom){
                bottom =(int)  timeLine.getBody().bottom;
            }
        }

         if(bottom!=0){
             if(totalHeight < bottom + spaceY){
                 totalHeight =  bottom + spaceY; //更新总高度
                 for(int i=0;i<timeLines.size();i++){
                     timeLines.get(i).setEndBottom(totalHeight);
                 }
                 timeLineView.requestLayout();
             }
         }

    }

    /**
     * Clears every bar and the selection state without any listener call.
     */
    public void clearCheck() {
        for (TimeLine timeLine : timeLines) {
            if(timeLine.isCheckBody()){
                timeLine.setCheckBody(false);
            }
        }
        hasOneRectFCheck = false;
        checkRectFPosition = -1;
        timeLineView.invalidate();
    }

    /**
     * Same as clearCheck(), but when isDoubleClick is true it reports onClickTimeLine for each bar
     * that was checked.
     */
    public void clearCheck(boolean isDoubleClick) {
        for (TimeLine timeLine : timeLines) {
            if(timeLine.isCheckBody()){//发生修改的时候进行回调
                timeLine.setCheckBody(false);
                if(isDoubleClick && onTimeLineClickListener !=null){
                    onTimeLineClickListener.onClickTimeLine(timeLine);
                }
            }
        }
        hasOneRectFCheck = false;
        checkRectFPosition = -1;
        timeLineView.invalidate();
    }

    /**
     * The bounds-checked way to read the selection; it returns null when nothing valid is
     * selected.
     */
    public TimeLine getCheckTimeLineByPosition() {
        if (checkRectFPosition == -1  || checkRectFPosition >= timeLines.size()) {
            return null;
        }
        return timeLines.get(checkRectFPosition);
    }

    /**
     * Requires a selection. It moves the selected bar's left edge by dx and reports
     * onChangeTimeLine only if clipping is enabled, which addTimeLine always turns on.
     */
    public void offsetLeft(float dx) {
        TimeLine timeLine = timeLines.get(checkRectFPosition);
        timeLine.offsetLeft(dx);

        if(onTimeLineChangeListener !=null){
            if(timeLine.isClipEnable()){ //如果能修改其属性,则回调修改
                onTimeLineChangeListener.onChangeTimeLine(timeLines.get(checkRectFPosition));
            }
        }
    }

    public void offsetRight(float dx) {
        TimeLine timeLine = timeLines.get(checkRectFPosition);
        timeLine.offsetRight(dx);

        if(onTimeLineChangeListener !=null){
            if(timeLine.isClipEnable()){ //如果能修改其属性,则回调修改
                onTimeLineChangeListener.onChangeTimeLine(timeLines.get(checkRectFPosition));
            }
        }

    }

    /**
     * Ends a trim gesture. The pixel offsets built up during the gesture become seconds (-50 px at
     * 100 px/s is -0.5 s) and are reported with the current start and end. inspectPIPTimeLine then
     * runs, trimming from the left if the left edge moved. Finally the offsets are zeroed so the
     * next gesture starts fresh.
     */
    public void changeStop(){
        TimeLine timeLine = timeLines.get(checkRectFPosition);
        float leftOnceOffset = timeLine.getLeftOnceOffset();
        float rightOnceOffset = timeLine.getRightOnceOffset();

        float lefttime=0,rightTime=0;
        if(leftOnceOffset!=0){
            lefttime = (float)leftOnceOffset*1.0f/ perBitmapWidth;
        }
        if(rightOnceOffset !=0){
            rightTime = (float)rightOnceOffset*1.0f/ perBitmapWidth;
        }
        if(onTimeLineChangeListener !=null){
            onTimeLineChangeListener.onChangeStop(getCurrentTimeLine(),getTimeLineStartTime(),getTimeLineEndTime() ,lefttime, rightTime);
        }
        inspectPIPTimeLine(lefttime!=0);
        timeLine.setLeftOnceOffset(0);
        timeLine.setRightOnceOffset(0);
    }

    /**
     * Returns false when no long press is active; otherwise it returns whether the bar accepted
     * the move. The listener is told on every call, even when the move is refused.
     */
    public boolean offsetALl(float dx, float dy) {
        if (longpressIndex==-1  || longpressIndex >= timeLines.size()) {
            return false;
        }

        boolean canChange =timeLines.get(longpressIndex).offsetAll(dx, dy);
        if(onTimeLineLongClickListener!=null){
            onTimeLineLongClickListener.onLongClickTimeLine(timeLines.get(longpressIndex));
        }
        return canChange;
    }

    /**
     * Clears all checks, then selects the bar at position and recomputes its drag bounds; the
     * position is not range-checked.
     */
    public void setCheckBodyByIndex(int position, boolean b) {
        clearCheck();
        timeLines.get(position).setCheckBody(b);
        checkRectFPosition = position;
        hasOneRectFCheck = true;
        updateLimit(position);

        timeLineView.invalidate();
    }
    /**
     * Finds the bar by reference; if it is absent, the selection simply stays cleared.
     */
    public void setCheckBody(TimeLine timeLine, boolean b) {
        clearCheck();
        for(int i=0;i<timeLines.size();i++){
            if (timeLines.get(i) == timeLine) {
                timeLines.get(i).setCheckBody(b);
                checkRectFPosition =i;
                updateLimit(i);
                timeLineView.invalidate();
                break;
            }
        }
    }

    public int getLongpressIndex() {
        return longpressIndex;
    }

    /**
     * 设置某个时间轴处于长按状态
     * @param position
     */
    public void longpressStatus(int position){
        if(longpressIndex!= -1 && longpressIndex < timeLines.size()){
            timeLines.get(longpressIndex).setLongPress(false);
        }

        longpressIndex = position;
        RectF rectF = timeLines.get(longpressIndex).getBody();
        lastRectF.left = rectF.left;
        lastRectF.top = rectF.top;
        lastRectF.right = rectF.right;
        lastRectF.bottom = rectF.bottom;

        timeLines.get(longpressIndex).setLongPress(true);
        timeLines.get(longpressIndex).setLeftLimit(entiretyLeftLimit);
        timeLines.get(longpressIndex).setRightLimit(entiretyRightLimit);
    }

    /**
     * 结束长按, 如果交错则恢复, 没交错则跳转
     */
    public void cleanLongPress() {

        if (longpressIndex==-1  || longpressIndex >= timeLines.size()) {
            return;
        }

        timeLines.get(longpressIndex).setLongPress(false);

        if(!lastRectF.isEmpty()){
            if(hasIntersects(timeLines.get(longpressIndex).getBody())){
                timeLines.get(longpressIndex).offsetAllTo(lastRectF.left, lastRectF.top);
            }else {
                float offset  = timeLines.get(longpressIndex).getBody().left - lastRectF.left;
                if(onTimeLineLongClickListener !=null){
                    float startTime=0;
                    float start = timeLines.get(longpressIndex).getBody().left - entiretyLeftLimit;
                    if(start>0 ){
                        startTime = (float)start*1.0f/ perBitmapWidth;
                    }
                    onTimeLineLongClickListener.onSuccessChange(timeLines.get(longpressIndex),startTime,offset); //移动成功
                }
                calculateHeight(); //计算总高度
            }
        }
        lastRectF.setEmpty();
        longpressIndex = -1;
    }


    /**
     * 设置某个时间轴的边界
     * @param checkRectFPosition
     */
    public void updateLimit(int checkRectFPosition){
        RectF rectF = timeLines.get(checkRectFPosition).getBody();
        TimeLine currentTimeLine = timeLines.get(checkRectFPosition);

        if(sameRowTimeLines.size()!=0){
            sameRowTimeLines.clear();
        }

        for(TimeLine timeLine : timeLines){
            if(rectF.top ==timeLine.getBody().top){
                if(rectF.left != timeLine.getBody().left){
                    sameRowTimeLines.add(timeLine);
                }
            }
        }

        if(sameRowTimeLines.size()==0){
            currentTimeLine.setLeftLimit(entiretyLeftLimit);
            currentTimeLine.setRightLimit(entiretyRightLimit);
        }else {
            TimeLine leftTimeLine = null,rightTimeLine=null;
            for(int i=0;i< sameRowTimeLines.size();i++){
                RectF tempRectF = sameRowTimeLines.get(i).getBody();

                if(tempRectF.right <= rectF.left){//如果是左边的一个矩形
                    if(currentTimeLine.getLeftLimit() <= tempRectF.right){
                        currentTimeLine.setLeftLimit((int) tempRectF.right);
                        leftTimeLine = sameRowTimeLines.get(i);
                    }
                }
                if(tempRectF.left >= rectF.right){//如果是右边的一个矩形
                    if(currentTimeLine.getRightLimit() >=tempRectF.left){
                        currentTimeLine.setRightLimit((int) tempRectF.left);
                        rightTimeLine = sameRowTimeLines.get(i);
                    }
                }
            }

            if(leftTimeLine != null){
                leftTimeLine.setRightLimit((int) rectF.left); //左边的时间轴右边界设置成当前时间轴的左边
            }else{
                currentTimeLine.setLeftLimit(entiretyLeftLimit);
            }

            if(rightTimeLine!=null){
                rightTimeLine.setLeftLimit((int) rectF.right);
            }else{
                currentTimeLine.setRightLimit(entiretyRightLimit);
            }

        }
    }

    /**
     * 检查画中画或音频layer的时间轴是否超出剪切后的长度, 超出则缩回
     * @param fromLeft
     */
    public void inspectPIPTimeLine(boolean fromLeft){
        if(checkRectFPosition !=-1){
            TimeLine checkTimeLine = timeLines.get(checkRectFPosition);
            if(!"pip".equalsIgnoreCase(checkTimeLine.getType()) && !"audio".equalsIgnoreCase(checkTimeLine.getType())){
                return;
            }

            TotalLayer totalLayer  = timeLines.get(checkRectFPosition).getTotalLayer();
            LSOLayer   lsoLayer  = totalLayer.getLsoLayer();
            LSOAudioLayer lsoAudioLayer = totalLayer.getLsoAudioLayer();
            float totalCurrentDuration = 0;
            long originalDuration = 0,start_us=0,end_us = 0;
            if(lsoLayer !=null){
                start_us = lsoLayer.getCutStartTimeUs();
                end_us = lsoLayer.getCutEndTimeUs();
                totalCurrentDuration = (end_us  - start_us)*1.0f/1000/1000 * perBitmapWidth;
                originalDuration = lsoLayer.getOriginalDurationUs();
            }
            if(lsoAudioLayer !=null){
                start_us = lsoAudioLayer.getCutStartTimeUs();
                end_us = lsoAudioLayer.getCutEndTimeUs();
                totalCurrentDuration = (end_us  - start_us)*1.0f/1000/1000 * perBitmapWidth;
                originalDuration  = lsoAudioLayer.getOriginalDurationUs();
            }

            //无论如何,都不能 越过最前面 或者越过 末尾.
            if(checkTimeLine.getBody().width() > totalCurrentDuration){
                if(start_us <=0  || end_us ==originalDuration){
                    float offsetLeftTime = 0;
                    if(fromLeft){//如果时间轴从左边修改

                        checkTimeLine.offsetLeft(checkTimeLine.getBody().width() -  totalCurrentDuration); //差异值
                        float   start = checkTimeLine.getBody().left - entiretyLeftLimit;
                        if(start <=0 ){
                            offsetLeftTime = 0;
                        }else{
                            offsetLeftTime = (float)start / perBitmapWidth;
                        }

                        if(onTimeLineLongClickListener !=null){
                            onTimeLineLongClickListener.onSuccessChange(checkTimeLine,offsetLeftTime,start);
                        }

                    }else{//如果从右边，需要结尾回到原件结尾
                        checkTimeLine.offsetRight( -(checkTimeLine.getBody().width() -  totalCurrentDuration));
                    }
                    timeLineView.invalidate();
                }

            }
        }
    }


    /**
     * onChangeStop gets -1 start and end times when triggered by a limit change rather than a
     * drag; onDelete gets the index the bar had before removal.
     */
    public interface OnTimeLineChangeListener {
        void onChangeStop(TimeLine timeline, float currentStartTime, float currentEndTime, float leftOffset, float rightOffset);

        void onChangeTimeLine(TimeLine timeline); //左右坐标变化时触发

        void onDelete(TimeLine timeline,int position);
    }

    public interface OnTimeLineClickListener {
        void onClickTimeLine(TimeLine timeline);
        void onCancelChecked(TimeLine timeline);
    }


    /**
     * 时间轴长按移动的回调
     */
   public  interface  OnTimeLineLongClickListener{
        void onLongClickTimeLine(TimeLine timeline); //长按移动时触发

        void onLongClickStop(TimeLine timeline);

        void onSuccessChange(TimeLine currentTimeLine, float startTime, float offset);
    }
    /**
     * All listeners are optional; each call site checks for null first.
     */
    public void setOnTimeLineClickListener(OnTimeLineClickListener onTimeLineClickListener) {
        this.onTimeLineClickListener = onTimeLineClickListener;
    }

    public OnTimeLineClickListener getOnTimeLineClickListener(){
        return onTimeLineClickListener;
    }

    public void setOnTimeLineChangeListener(OnTimeLineChangeListener onTimeLineChangeListener) {
        this.onTimeLineChangeListener = onTimeLineChangeListener;
    }

    public OnTimeLineChangeListener getOnTimeLineChangeListener(){
        return onTimeLineChangeListener;
    }


    public void setOnTimeLineLongClickListener(OnTimeLineLongClickListener onTimeLineLongClickListener) {
        this.onTimeLineLongClickListener = onTimeLineLongClickListener;
    }

    public OnTimeLineLongClickListener getOnTimeLineLongClickListener() {
        return onTimeLineLongClickListener;
    }
}
