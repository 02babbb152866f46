/*
 * Boots the launcher settings activity under Robolectric, prints its title and the visible text of
 * each list row, then paints the laid-out window into a bitmap and saves it as a PNG. rowText
 * flattens one row by walking its view tree depth-first and joining the non-empty texts of visible
 * TextViews with " | ".
 */
package com.app.free.studio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.settings.SimpleSettings;
import com.app.free.studio.stars.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity as the launcher would, prints its page title and rows,
 * and writes its window to target/start.png. It asserts nothing; surefire leaves it out of the
 * test run and the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SimpleSettings activity = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row comes from getView with no view to reuse, so the printed text is exactly
            // what the adapter builds for that position.
            System.out.println("Row " + i + ": " + rowText(list.getAdapter().getView(i, null, list)));
        }
        View window = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its width and height size the bitmap and
        // draw paints the whole window into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The system property start.png overrides the output file; without it the PNG goes to
        // target/start.png, relative to the working directory.
        String path = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + path);
    }

    private static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        if (row instanceof TextView) {
            CharSequence value = ((TextView) row).getText();
            // A hidden TextView, or one with empty text, adds nothing, so blank cells never
            // produce a stray separator.
            if (row.getVisibility() == View.VISIBLE && value.length() > 0) {
                text.append(value);
            }
        } else if (row instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = rowText(group.getChildAt(i));
                if (child.length() > 0) {
                    // The separator is added only once text already holds something: children "A",
                    // "" and "B" give "A | B".
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
