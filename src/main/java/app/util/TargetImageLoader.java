/*
 * Loads an image like ImageLoader. On the main thread once loading ends, it also stores the
 * drawable on the ranking item, null included when the load fails.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.intent.RankingInfo;

public class TargetImageLoader extends ImageLoader
{
    public RankingInfo.RankingItem target;

    public TargetImageLoader(ImageView view, String url, RankingInfo.RankingItem target) {
        super(view,url);
        this.target = target;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        super.onDrawableLoaded(drawable);
        if( target != null)
        {
            target.image = drawable;
        }
    }
}
