/*
 * Provides a VideoView drawn above other surfaces that fills whatever size its parent gives it;
 * the overridden listener and key methods only pass through to the superclass.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

/**
 * 自定义VideoView，只负责控制视频的大小比例
 */
public class CustomVideoView   extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
        // Every constructor puts the surface on top, so each way of creating the view behaves the
        // same.
        this.setZOrderOnTop(true);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setZOrderOnTop(true);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setZOrderOnTop(true);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

    //视图尺寸直接取父布局给定的尺寸，不按视频比例调整
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and the given 0 for
        // UNSPECIFIED, so an exact width of 1080 measures as 1080.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
