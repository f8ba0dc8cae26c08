/*
 * Extension helpers that keep per-view data in view tags: a TagHolder created on first use and a
 * Boolean flag.
 */
package view.tags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

private val holderKey = R.id.view_tag_holder
private val flagKey = R.id.view_flag

/**
 * Clears the tag holders of this view and all of its descendants
 */
fun View.clearTagsRecursively() {
    // allViews covers this view itself as well as every descendant.
    allViews.forEach { it.tagHolder.clear() }
}

/**
 * Clears direct children only; deeper descendants keep their tags.
 */
fun ViewGroup.clearChildTags() = children.forEach { it.tagHolder.clear() }

/**
 * Reading this property creates and stores an empty holder when none exists, so clearing also
 * leaves new holders behind.
 */
private val View.tagHolder
    get() =
        getTag(holderKey) as TagHolder? ?: TagHolder().also { setTag(holderKey, it) }

/**
 * Reads as false when the tag is unset or is not a Boolean.
 */
var View.isFlagged: Boolean
    get() = getTag(flagKey) as? Boolean ?: false
    set(value) {
        setTag(flagKey, value)
    }
