/*
 * Downloads an image from url on a background thread and hands the result to onDrawableLoaded on
 * the main thread, which sets it on the view. Subclasses override onPreExecute, which runs first
 * on the caller's thread, and onDrawableLoaded to add their own handling.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public String url;
    public ImageView view;

    public ImageLoader(ImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    public void load() {
        onPreExecute();

        // Each load gets its own single-thread executor; shutdown lets the submitted fetch finish
        // and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new ImageFetcher());
        executor.shutdown();
    }

    public void onPreExecute() {
    }

    public void onDrawableLoaded(Drawable drawable) {
        if (drawable != null)
            view.setImageDrawable(drawable);
    }

    public class ImageFetcher implements Runnable {

        public Drawable drawable;

        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            try {
                InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url));
                drawable = Drawable.createFromStream(stream, "webimg");
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDrawableLoaded(drawable);
                }
            });
        }
    }
}
