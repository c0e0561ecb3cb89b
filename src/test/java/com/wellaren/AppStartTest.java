/*
 * Starts MainActivity against the test forum server and waits for the first topic list to load. It
 * prints the toolbar title and one line per visible topic row, then checks the first row's title
 * and author. Last, it draws the whole window into a bitmap and writes it out as a PNG.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.daily.abrajmgf.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, also the README's run command: the latest topics from the stand-in server,
 * printed and saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ForumTestSupport {

    @Test
    public void startShowsTheLatestTopics() throws Exception {
        MainActivity activity = startMain();
        ForumTopicFragment list = topicList(activity);
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        List<String> rows = new ArrayList<String>();
        // Only the rows the list view has created so far, that is, the visible ones.
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View row = list.listView.getChildAt(i);
            // Skips child views without a topic title, such as header or footer views.
            if (row.findViewById(R.id.topictitle) != null) {
                rows.add(((TextView) row.findViewById(R.id.topictitle)).getText() + " | " + ((TextView) row.findViewById(R.id.topicauthor)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.topictime)).getText());
            }
        }
        for (String row : rows) {
            System.out.println("Row: " + row);
        }
        // Cuts off the last " | " segment, the time, so the check does not depend on when the post
        // was made.
        assertEquals("Hello from Alice | Alice Moore", rows.get(0).substring(0, rows.get(0).lastIndexOf(" | ")));
        View decor = activity.getWindow().getDecorView();
        // Drawing into a real bitmap needs the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
