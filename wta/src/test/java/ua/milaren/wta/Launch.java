/*
 * Runs the app once under Robolectric with no device: setup() takes MainActivity through create,
 * start and resume with a viewer intent, then the grid lines are printed and the drawn window is
 * saved as a PNG.
 */
package ua.milaren.wta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: mvn -q -pl wta test -Dtest=Launch [-Dtrack=/absolute/path/file.gpx]
 * starts MainActivity as a file manager does, prints the results grid and draws the screen
 * into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String track = System.getProperty("track");
        // Without -Dtrack the intent has no data, so onCreate parses nothing and the grid is
        // empty.
        if (track != null)
            intent.setData(Uri.fromFile(new File(track)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (String line : MainActivity.lvStrList)
            System.out.println(line);
        View screen = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so its size is the simulated screen's, and native
        // graphics mode makes draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, which Maven sets to the
        // module's folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
