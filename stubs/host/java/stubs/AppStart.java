/*
 * The start: runs the app under Robolectric from its launcher, com.app.index.IndexActivity, on the
 * server stand-in, doing only what Android would do (see Host). It prints what each screen shows
 * until the category list shows its rows, then ends. Run it with: mvn -Pstart test
 */
package stubs;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.app.index.IndexActivity;
import com.zalbedor.R;
import com.zalbedor.video.video_category_list;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    Activity screen;

    @Test
    public void start() throws Exception {
        Host.setUp(Host.defaultData());
        screen = Host.launch(IndexActivity.class, null);
        show();
        Host.waitFor(() -> next() || shown(), 100);
        while (!shown()) {
            Host.waitFor(() -> next() || shown(), 100);
        }
        for (String row : Host.rows(screen.findViewById(R.id.list))) {
            System.out.println("  row: " + row);
        }
    }

    private boolean next() {
        try {
            Activity next = Host.launchNext();
            if (next != null) {
                screen = next;
                show();
            }
            return next != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean shown() {
        if (!(screen instanceof video_category_list)) {
            return false;
        }
        ListView list = screen.findViewById(R.id.list);
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return false;
        }
        return true;
    }

    private void show() {
        TextView title = screen.findViewById(R.id.categoryString);
        System.out.println("screen: " + screen.getClass().getName()
                + (title != null ? "  title: " + title.getText() : "")
                + ((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? "  (full screen)" : ""));
    }
}
