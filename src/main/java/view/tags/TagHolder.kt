/*
 * Maps integer keys to nullable values; clear empties the whole map.
 */
package view.tags

/**
 * The tags a view holds under its view_tag_holder tag.
 */
class TagHolder {
    private val tags = HashMap<Int, Any?>()

    fun clear() = tags.clear()
}
