/*
 * Describes where a DownloadImageTask should put its image: the view, the draw mode, the
 * background alpha, and the default file name and URI to fall back on. Instances come from
 * newLoadImageInfo and are set up through the chained with overloads.
 */
package com.brinerex.forphone.request;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class LoadImageInfo {
    private View view;
/**
 * Ranges from 0 to 255 and is applied only in background mode.
 */
private int alpha=255;
    public static enum DRAWTYPE{
        BACKGROUD,DRTOP,DRLEFT,DRRIGHT,DRBOTTOM
    }
    private DRAWTYPE drawType=  DRAWTYPE.BACKGROUD;
    public LoadImageInfo with(int alpha){
        this.alpha=alpha;
        return this;
    }

    /**
     * Any mode, even BACKGROUD, is rejected unless the view is a TextView, because the
     * non-background modes cast the view to one.
     */
    public LoadImageInfo with( DRAWTYPE drawType){
        if(!(view instanceof TextView)) throw new  UnsupportedOperationException("Can not support for "+ view.getClass().getName());
        this.drawType=drawType;
        return this;
    }
public View getView(){
    return view;
}
    public Uri getDefautlImgUri() {
        return defautlImgUri;
    }

public String getDefautlFileName(){
    return defautlFileName;
}
    public Context getContext() {
        return context;
    }

    private Context context;
    private String defautlFileName;
    private Uri defautlImgUri;
private LoadImageInfo(Context context,View view){
    this.context=context;
    this.view=view;
}
    public static LoadImageInfo newLoadImageInfo( Context context,View view){
        return new LoadImageInfo(context,view);
    }
    public LoadImageInfo with(Uri defautlImgUri){
        this.defautlImgUri=defautlImgUri;
        return this;
    }

    public LoadImageInfo with(String defautlFileName){
        this.defautlFileName=defautlFileName;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }

    public DRAWTYPE getDrawType() {
        return drawType;
    }
}
