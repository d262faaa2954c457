/*
 * Wraps one ad element in a layout that picks a display for it and forwards size, pause and
 * resume, removal and sensor queries to that display. The constructor chooses the display. HTML
 * and IMAGE ads, and any other type that has a thumbnail, get a web display. Other types with no
 * thumbnail get a video display and mark the container as video. For a video container, the window
 * turning visible starts a Handler loop that asks the display for its next delay and reposts
 * itself. Turning invisible or gone stops the loop and drops the Handler.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.display.dispVideo;
import kr.co.lanleno.dmpcontrol.display.dispView;
import kr.co.lanleno.dmpcontrol.display.dispWebView;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;

public class LGUDMPAdContainer extends RelativeLayout {

    /**
     * ARGB defaults: opaque white text and a fully transparent background.
     */
    public    static   int       DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    public    static   int       DEFAULT_BACKGROUND_COLOR = 0x00000000;

    private int textColor;
    private int backgroundColor;

    private LGUDMPAdElem adElem;
    private dispView _view;

    public dispView getDispView(){
        return _view;
    }

    /**
     * Set only when the display is a dispVideo; it decides whether the visibility callbacks start
     * or stop the DP event loop.
     */
    public boolean          isVideo = false;
    /**
     * Null until setDpEvent runs. A non-null value means the loop is armed, so a second visible
     * event starts no second loop.
     */
    private Handler			mHandler	= null;

    /**
     * Passes null attrs, so the colour step in initialize always applies the two default colours.
     */
    public LGUDMPAdContainer(LGUDMPAdElem adElem, Context context, AdWebViewResult _adViewResult) throws Exception {
        super(context);
        textColor = DEFAULT_TEXT_COLOR;
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        isVideo = false;

        initialize(adElem, context, _adViewResult, null, 0);
    }

    private void initialize(LGUDMPAdElem adElem, Context context, AdWebViewResult _adViewResult, AttributeSet attrs, int defStyle) throws Exception {

        this.adElem = adElem;

        // With a null element no display is built, so _view stays null and the size getters return
        // 0.
        if(adElem != null)
        {
            this.setFocusable(true);
            this.setClickable(true);

            if(adElem.getAdType() == adInfo.CONTENT_TYPE.HTML ||
                    adElem.getAdType() == adInfo.CONTENT_TYPE.IMAGE)
            {
                // Whether dpType is present or not, and whatever its value, HTML and IMAGE ads end
                // in a dispWebView.
                if(!TextUtils.isEmpty(adElem.getContent().get("dpType")))
                {
                    String sDpType = adElem.getContent().get("dpType");
                    if(sDpType.equalsIgnoreCase("S"))
                    {
                        // 배너 슬라이드 광고
                        _view = new dispWebView(this, adElem, _adViewResult);
                    }else
                    {
                        _view = new dispWebView(this, adElem, _adViewResult);
                    }


                }else{
                    _view = new dispWebView(this, adElem, _adViewResult);
                }
            }
            else if(TextUtils.isEmpty(adElem.getContent().get("thumbnail")))
            {

                // Reached for a type other than HTML or IMAGE whose thumbnail is null or empty.
                // For example, a thumbnail of "" gives a dispVideo and isVideo true.
                isVideo = true;

                _view = new dispVideo(this, adElem, _adViewResult);
            }
            else {
                _view = new dispWebView(this, adElem, _adViewResult);
            }
        }


        int tc = DEFAULT_TEXT_COLOR;
        int bc = DEFAULT_BACKGROUND_COLOR;
        // Colours are read from attributes in the app's own resource namespace; a missing
        // attribute keeps the default.
        if (attrs != null) {
            String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
            tc = attrs.getAttributeUnsignedIntValue(namespace, "textColor", DEFAULT_TEXT_COLOR);
            bc = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", DEFAULT_BACKGROUND_COLOR);
        }

        this.setTextColor(tc);
        this.setBackgroundColor(bc);
    }

    public LGUDMPAdElem getAdElem() {
        return adElem;
    }

    /**
     * Only stores the colour and requests a redraw from any thread, since postInvalidate is used.
     */
    public void setTextColor(int color) {
        textColor = color;
        postInvalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Keeps its own copy so getBackgroundColor can return the value last set, then applies it
     * through the framework.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }


    public int getViewWidth() {

        if (_view != null) {
            return _view.width;
        }
        return 0;

    }

    public int getViewHeight() {

        if (_view != null) {
            return _view.height;
        }
        return 0;
    }

    /**
     * Delegates straight to the display, so a display must exist, which means the element was not
     * null.
     */
    public void pauseVideoAd(){
        _view.pause();
    }

    public void resumeVideoAd(){
        _view.resume();
    }

    // DP EVENT
    // display 쪽
    protected void setDpEvent(){

        // Builds the Handler only once per visible period, so repeated calls while armed do
        // nothing.
        if(mHandler == null)
        {
            // DP Event
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {

                    if(_view != null && msg.what == dispView.DP_EVENT)
                    {
                        // Clearing pending DP_EVENT messages before rescheduling keeps at most one
                        // queued.
                        this.removeMessages(dispView.DP_EVENT);

                        // The display returns the next delay in milliseconds. For example, 500
                        // reposts the event after 500 ms, and 0 or less ends the loop.
                        int repeat = _view.handleMessage(dispView.DP_EVENT);

                        if(repeat > 0)
                        {
                            sendEmptyMessageDelayed(dispView.DP_EVENT, repeat);
                        }
                    }

                    super.handleMessage(msg);
                }
            };

            if(_view != null)
            {
                // The first tick is passed 0 rather than DP_EVENT. The loop starts only if this
                // first answer asks for a delay.
                int repeat = _view.handleMessage(0);
                if(repeat > 0)
                {
                    mHandler.removeMessages(dispView.DP_EVENT);
                    mHandler.sendEmptyMessageDelayed(dispView.DP_EVENT, repeat);
                }
            }
        }
    }


    /**
     * Not an override. It is called from onWindowVisibilityChanged and then runs the parent's
     * attach callback directly.
     */
    protected void _onAttachedToWindow() {

        if(isVideo)
        {
            setDpEvent();
        }

        super.onAttachedToWindow();
    }


    protected void _onDetachedFromWindow() {


        if(isVideo)
        {
            if(mHandler != null){
                mHandler.removeMessages(dispView.DP_EVENT);
                // Nulling the Handler lets the next visible state rebuild it and restart the loop
                // with a fresh first tick.
                mHandler = null;
            }
        }

        super.onDetachedFromWindow();
    }



    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // VISIBLE runs the attach steps and INVISIBLE or GONE runs the detach steps, each before
        // the framework callback.
        switch (visibility) {
            case RelativeLayout.VISIBLE:
                _onAttachedToWindow();
                break;

            case RelativeLayout.INVISIBLE:
            case RelativeLayout.GONE:
                _onDetachedFromWindow();
                break;
            default:
                break;
        }
        super.onWindowVisibilityChanged(visibility);
    }


    public void removeBefore(LGUDMPAdView view)
    {
        if(_view != null)
        {
            _view.removeBefore(view);
        }
    }

    /**
     * Answers false when no display exists; otherwise the display decides.
     */
    public boolean UseSensor(LGUDMPAdView view)
    {
        boolean isSensor = false;
        if(_view != null)
        {
            isSensor = _view.UseSensor(view);
        }
        return isSensor;
    }
}
