/*
 * Holds an immutable pair: a section number and an item position within it.
 */
package com.velvotec.tmuikit.fragment

class TMIndexPath(
  public val section: Int,
  public val item: Int
)
