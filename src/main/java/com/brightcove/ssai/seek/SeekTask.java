package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.Queue;

/**
 * A class that wraps a task to seek to and play the relevant {@link
 * AdPod} when seeking.
 */
class SeekTask {
    /**
     * 需要定位到的对象
     */
    private Seekable mSeekable;
    /**
     * 放了广告的列表。
     */
    private final Queue<AdPod> mAdPodQueue;
    private AdPod mCurrentAdPod;
    private long mAbsoluteContentLength;
    /**
     * 当前开始位置
     */
    private long mAbsoluteStartPosition;
    private long mAbsoluteEndPosition;
    private long mRelativeEndPosition;
    private Ticker mTicker;

    private TickerObserver mTickerObserver = new TickerObserver()
    {
        @Override
        public void onTick(long timeRelativeToContent, long timeRelativeToTimeline)
        {
            // Moves to the next pod only once timeline time is strictly past the current pod's
            // end. For example, a start of 30000 and a duration of 15000 give an end of 45000, so
            // a tick at 45000 waits and a tick at 45001 advances.
            if (mCurrentAdPod != null) {
                // After ad pod ends, process any remaining queue items.
                //计算 ted 终点
                final long endTimelinePosition = mCurrentAdPod.getAbsoluteStartPosition() +
                        mCurrentAdPod.getDuration();
                // 到达 ted 播放终点后开始下一个 ted 播放长度
                if (timeRelativeToTimeline > endTimelinePosition) {
                    processAdPodFromQueue();
                }
            }
        }
    };

    /**
     * Constructs a new {@link SeekTask}.
     *
     * @param timeline      the relevant {@link Timeline} for this seek.
     * @param strategy      the {@link AdSelectionStrategy} to use.
     * @param seekable      the {@link Seekable} instance.
     * @param start         the absolute start position of this seek.
     * @param end           the absolute end position of this seek.
     */
    public SeekTask(Timeline timeline, AdSelectionStrategy strategy, Seekable seekable,
                    long start, long end) {
        this.mSeekable = seekable;
        this.mAbsoluteStartPosition = start;
        this.mAbsoluteEndPosition = end;
        // The content-relative end is passed as the second argument of every seekTo call.
        this.mRelativeEndPosition = timeline.getContentPlayheadPosition(end);
        // Converts the content length to a timeline position so it can be compared with pod start
        // positions.
        this.mAbsoluteContentLength = timeline.getAbsolutePlayheadPosition(
                timeline.getContentLength());
        //根据开始和结束时间获取在这个范围内需要展示的  ted 列表
        this.mAdPodQueue = strategy.selectAdPods(timeline, start, end);
    }

    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////////////////////
    public void start(Ticker ticker) {
        this.mTicker = ticker;
        // The observer must be registered before processing because an empty queue completes at
        // once, and completion unregisters it.
        this.mTicker.registerObserver(mTickerObserver);
        processAdPodFromQueue();
    }
    ///////////////////////////////////////////////////////////////////////////
    // Helper methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 调用完成的业务
     */
    private void onComplete() {
        // The seekable is notified before unregistering, so no tick is handled after completion.
        mSeekable.onComplete(this);
        mTicker.unregisterObserver(mTickerObserver);
    }

    /**
     * Processes the next {@link AdPod} in the queue or if no more items are in
     * the queue, completes this task.
     */
    private void processAdPodFromQueue() {
        //取出下一个 ted
        mCurrentAdPod = mAdPodQueue.poll();
        //如果已经有选好的 ted 播放列表了需要播放起来
        if (mCurrentAdPod != null) {
            //开始播放 ted
            mSeekable.seekTo(mCurrentAdPod.getAbsoluteStartPosition(), mRelativeEndPosition);
            //如果 ted 的开始位置已经达到正片的长度直接完成这个任务
            if (mCurrentAdPod.getAbsoluteStartPosition() >= mAbsoluteContentLength) {
                // A pod starting at or beyond the end of content is still sought to, but the task
                // ends without waiting for ticks.
                onComplete();
            }
        } else {
            // notify seek complete with the relevant content position.
            //没有可播的 ted 直接调用播放接口
            mSeekable.seekTo(mAbsoluteEndPosition, mRelativeEndPosition);
            //完成这个任务
            onComplete();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface definition
    ///////////////////////////////////////////////////////////////////////////
    public interface Seekable {

        void onComplete(SeekTask seekTask);

        void seekTo(long absolutePosition, long relativePosition);
    }
}
