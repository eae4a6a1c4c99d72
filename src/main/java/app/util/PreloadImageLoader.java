/*
 * Loads an image like ImageLoader. When a non-null drawable arrives, it passes the drawable to the
 * callback together with the fromCache flag; null results and a missing callback are only logged.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PreloadImageLoader extends ImageLoader
{
    public boolean fromCache = false;
    public ImageCallback callback = null;

    /**
     * Base callback with an empty onImageReady; callers override it to receive the image.
     */
    public static class ImageCallback
    {
        public void onImageReady( Drawable drawable, boolean isCache)
        {

        }
    };

    public PreloadImageLoader(ImageView view, String url) {
        super(view,url);

    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        super.onDrawableLoaded(drawable);
        if( drawable != null)
        {
            if( callback != null)
                callback.onImageReady( drawable, fromCache );
            else
            {
                Logger2.debug("CallbackTest","onPostExecute : Callback is not set!");
            }
        }
        else
        {
            Logger2.debug("CallbackTest","onPostExecute: drawable is null....");
        }
    }

    public void setCallback( ImageCallback callback)
    {
        this.callback = callback;
    }

    /**
     * fromCache is only passed through to the callback and does not change how the image is
     * loaded.
     */
    public void setCallbackWithFlag( ImageCallback callback, boolean isFromCache)
    {
        this.callback = callback;
        this.fromCache = isFromCache;
    }
}
