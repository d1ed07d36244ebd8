/*
 * Declares how a cell reports an icon number for its display state and a comment.
 */
package com.beltetro.core;

public interface DVCellInfo {
  public int  getCellIconNo(boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) ;
  public String getCellComment() ;
}
