package view.tags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTagsTest {

    @Test
    public void tagsAreClearedThroughTheTreeAndTheFlagIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(app);
        LinearLayout group = new LinearLayout(app);
        View leaf = new View(app);
        group.addView(leaf);
        root.addView(group);

        ViewTagsKtKt.clearChildTags(root);
        assertNotNull(group.getTag(R.id.view_tag_holder));
        assertNull(leaf.getTag(R.id.view_tag_holder));

        ViewTagsKtKt.clearTagsRecursively(root);
        assertNotNull(root.getTag(R.id.view_tag_holder));
        assertNotNull(leaf.getTag(R.id.view_tag_holder));

        assertFalse(ViewTagsKtKt.isFlagged(leaf));
        ViewTagsKtKt.setFlagged(leaf, true);
        assertTrue(ViewTagsKtKt.isFlagged(leaf));
    }
}
