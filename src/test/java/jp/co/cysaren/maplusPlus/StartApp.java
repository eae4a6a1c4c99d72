package jp.co.cysaren.maplusPlus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): starts the web API stand-in on a free loopback port, starts the app
 * from its launcher intent and writes a screenshot of the main screen to target/main-screen.png. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        server.WebApiServer api = server.WebApiServer.start();
        try {
            AppHost host = AppHost.start();
            AppHost.waitFor(host.main.get()::isLoggedIn, 5000); // the registration and user menu answers
            View decor = host.main.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/main-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Main screen: " + out.getAbsolutePath());
        } finally {
            AppHost.closeCurrent();
            api.stop();
        }
    }
}
