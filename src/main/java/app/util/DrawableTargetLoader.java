package app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.intent.SkinItem;

public class DrawableTargetLoader extends ImageLoader
{
    public SkinItem holder;


    public DrawableTargetLoader(ImageView view, String url, SkinItem holder) {
        super(view,url);
        this.holder = holder;
    }

    /**
     * Runs on the main thread. holder.iconSubscription takes the drawable even when it is null.
     */
    @Override
    public void onDrawableLoaded(Drawable drawable) {
        super.onDrawableLoaded(drawable);
        if( holder != null)
        {
            holder.iconSubscription = drawable;
        }
    }
}
