package widgets;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

/**
 * Abstract super class for constraint view implementations
 */
public abstract class BaseConstraintView extends ConstraintLayout implements NestedScrollingParent3 {
  public static boolean enabled;

  /**
   * ConstraintLayout receives null for both the context and the attribute set.
   */
  protected BaseConstraintView() {
    super(null, null);
  }
}
