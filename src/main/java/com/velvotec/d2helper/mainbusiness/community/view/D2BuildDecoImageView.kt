/*
 * Shows item icons, each loaded by name from the local "items" files, and arranges them in a
 * centered pattern chosen by how many there are. setDecos rebuilds the children and requests a
 * layout. onLayout then places each child directly as pixel rectangles taken from this view's
 * measured size, without calling ConstraintLayout's own layout. The order of the names passed to
 * setDecos decides which slot each icon takes.
 */
package com.velvotec.d2helper.mainbusiness.community.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.util.TMUIUtils

class D2BuildDecoImageView : ConstraintLayout {

    private var _imageViews = ArrayList<ImageView>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Replaces all current icons with one ImageView per entry, in array order; an empty array
     * leaves no children, and then onLayout places nothing.
     */
    fun setDecos(icons: Array<String>) {
        removeAllViews()
        _imageViews.clear()
        for (icon in icons) {
            val imageView = ImageView(context)
            imageView.id = View.generateViewId()
            // getLocalBitmap both returns a bitmap and takes a lambda that sets the bitmap it is
            // given on this same imageView, so the icon is filled in by either route.
            val imageBitmap = D2FileUtils.getLocalBitmap("items", icon) {
                imageView.setImageBitmap(it)
            }
            if (imageBitmap != null) {
                imageView.setImageBitmap(imageBitmap)
            }
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            this.addView(imageView)
            _imageViews.add(imageView)
        }
        // Makes onLayout run again so placement follows the new child count.
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val childCount = childCount
        // Positions come from the measured size rather than l, t, r, b, and are relative to this
        // view.
        val theWidth = measuredWidth
        val theHeight = measuredHeight

        when (childCount) {
            1 -> {
                // One square half the width, centered: width 200 and height 300 give side 100,
                // placed from (50, 100) to (150, 200).
                val location = theWidth / 2
                val x = (theWidth - location) / 2
                val y = (theHeight - location) / 2
                getChildAt(0).layout(x, y, x + location, y + location)
            }
            2 -> {
                val location = theWidth / 2
                val x = (theWidth - location) / 2
                val gap = TMUIUtils.DPToPX(6.0f)
                // Two half-width squares stacked with a 6 dp gap and centered as a pair: with
                // height 300 and side 100, the top is at (100 - gap) / 2.
                val y = (theHeight - location * 2 - gap) / 2
                val child0 = getChildAt(0)
                child0.layout(x, y, x + location, y + location)
                val child1 = getChildAt(1)
                child1.layout(x, y + location + gap, x + location, y + location * 2 + gap)
            }
            3 -> {
                // Three full-width rows, each the height divided by 3.3, with the block centered:
                // height 330 gives rows of 100 starting at y 15, 115 and 215.
                val height = (theHeight / 3.3).toInt()
                val location = height * 3
                val y = (theHeight - location) / 2
                getChildAt(0).layout(0, y, theWidth, y + height)
                getChildAt(1).layout(0, y + height, theWidth, y + height * 2)
                getChildAt(2).layout(0, y + height * 2, theWidth, y + location)
            }
            4 -> {
                val squareSide = theWidth / 2
                val location = squareSide * 2
                val x = (theWidth - location) / 2
                val y = (theHeight - location) / 2
                getChildAt(0).layout(x, y, x + squareSide, y + squareSide)
                getChildAt(1).layout(x + squareSide, y, x + squareSide + squareSide, y + squareSide)
                getChildAt(2).layout(x, y + squareSide, x + squareSide, y + squareSide + squareSide)
                getChildAt(3).layout(x + squareSide, y + squareSide, x + squareSide + squareSide, y + squareSide + squareSide)
            }
            5 -> {
                val squareSide = theWidth / 2

                // Cells shrink to a third of the height when three full squares would not fit:
                // width 200 and height 240 give side 100, and since 300 is not below 240, cells
                // are 100 wide and 80 tall.
                val squareHeight = when ((squareSide * 3) < theHeight) {
                    true -> squareSide
                    false -> theHeight / 3
                }

                // upper row
                val location = squareSide * 2
                val x = (theWidth - location) / 2
                // y is the top of the middle row, and the upper row sits one cell above it; with
                // the numbers above, the rows start at 0, 80 and 160.
                val y = (theHeight - squareHeight) / 2
                getChildAt(0).layout(x, y - squareHeight, x + squareSide, y)
                getChildAt(1).layout(x + squareSide, y - squareHeight, x + location, y)

                // center position
                val centerX = (theWidth - squareSide) / 2
                getChildAt(2).layout(centerX, y, centerX + squareSide, y + squareHeight)

                // bottom row
                getChildAt(3).layout(x, y + squareHeight, x + squareSide, y + squareHeight*2)
                getChildAt(4).layout(x + squareSide, y + squareHeight, x + location, y + squareHeight*2)
            }
            6 -> {
                val squareSide = theWidth / 2
                val squareHeight = when ((squareSide * 3) < theHeight) {
                    true -> squareSide
                    false -> theHeight / 3
                }
                val x = (theWidth - squareSide*2) / 2
                val y = (theHeight - squareHeight*3) / 2
                for (i in 0 until 6) {
                    val child = getChildAt(i)
                    // Even indices go in the left column and odd ones in the right, while i / 2
                    // picks the row, so child 3 lands on the right in the middle row.
                    val xx = when (i % 2) {
                        0 -> x
                        else -> x + squareSide
                    }
                    val yy = y + (i/2)*squareHeight
                    child.layout(xx, yy, xx+squareSide, yy+squareHeight)
                }
            }
        }
    }
}
