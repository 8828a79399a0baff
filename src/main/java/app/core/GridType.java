package app.core;

/**
 * Defines the appearance of plot axis grid.
 */
public enum GridType { GT_NONE, /**< No grid lines */
  /**
   * Ordinals follow declaration order, so inserting a constant renumbers the ones after it.
   */
  GT_TICK, /**< Small grid marks */
  GT_LINE /**< Full grid lines */
}
