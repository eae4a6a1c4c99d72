/*
 * Loads an image like ImageLoader. When the load finishes on the main thread, it also stores the
 * drawable on the banner item, null included, while the view keeps its old image on null.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.intent.BannerInfo;

public class CallbackImageLoader extends ImageLoader
{

    public BannerInfo.BannerItem callback;

    public CallbackImageLoader(ImageView view, String url, BannerInfo.BannerItem callback) {
        super(view,url);
        this.callback = callback;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        super.onDrawableLoaded(drawable);
        if( callback != null)
        {
            callback.drawable = drawable;
        }
    }

}
