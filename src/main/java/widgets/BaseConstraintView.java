package widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

/**
 * Abstract super class for constraint view implementations
 */
public abstract class BaseConstraintView extends ConstraintLayout implements NestedScrollingParent3 {
  public static boolean enabled;

  /**
   * ConstraintLayout receives the context and attribute set that the view is inflated with.
   */
  protected BaseConstraintView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
