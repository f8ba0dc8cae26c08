/*
 * Tests the tag helpers of ViewTagsKtKt on a root, a group and a leaf. tags() reads the private
 * map of the TagHolder that each view keeps under R.id.view_tag_holder. The first
 * clearTagsRecursively runs before any put, so that each view has a holder whose map tags() can
 * reach. The puts then give every view one entry, so that each clear can be seen by what stays
 * behind.
 */
package view.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTagsTest {

    /** The tags that a view's holder keeps; nothing in the app puts any yet, so a test does. */
    private static Map<Integer, Object> tags(View view) throws ReflectiveOperationException {
        Field tags = TagHolder.class.getDeclaredField("tags");
        tags.setAccessible(true);
        return (Map<Integer, Object>) tags.get(view.getTag(R.id.view_tag_holder));
    }

    @Test
    public void tagsAreClearedThroughTheTreeAndTheFlagIsKept() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(app);
        LinearLayout group = new LinearLayout(app);
        View leaf = new View(app);
        group.addView(leaf);
        root.addView(group);
        ViewTagsKtKt.clearTagsRecursively(root);
        tags(root).put(1, "root");
        tags(group).put(1, "group");
        tags(leaf).put(1, "leaf");

        // clearChildTags empties only the root's direct children: the group loses its entry, while
        // the root and the nested leaf keep theirs.
        ViewTagsKtKt.clearChildTags(root);
        assertTrue(tags(group).isEmpty());
        assertEquals(1, tags(root).size());
        assertEquals(1, tags(leaf).size());

        // The recursive clear reaches every depth, so the root and the leaf end empty as well.
        ViewTagsKtKt.clearTagsRecursively(root);
        assertTrue(tags(root).isEmpty());
        assertTrue(tags(leaf).isEmpty());

        // A view whose flag was never set reads as not flagged.
        assertFalse(ViewTagsKtKt.isFlagged(leaf));
        ViewTagsKtKt.setFlagged(leaf, true);
        assertTrue(ViewTagsKtKt.isFlagged(leaf));
    }
}
