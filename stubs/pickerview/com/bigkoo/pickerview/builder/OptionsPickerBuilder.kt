// Stand-in for the "Android-PickerView" options picker (com.bigkoo.pickerview), which no package
// registry serves. Written for this project from the app's own callers, not from the library.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/**
 * Collects the picker settings. A null context (a detached fragment) gives a picker whose show()
 * does nothing.
 */
class OptionsPickerBuilder(
    private val context: Context?,
    private val selectListener: OnOptionsSelectListener,
) {
    private var submitColor: Int? = null
    private var cancelColor: Int? = null
    private var changeListener: OnOptionsSelectChangeListener? = null

    /** Text colour of the Submit button. */
    fun setSubmitColor(color: Int): OptionsPickerBuilder = apply { submitColor = color }

    /** Text colour of the Cancel button. */
    fun setCancelColor(color: Int): OptionsPickerBuilder = apply { cancelColor = color }

    fun setOptionsSelectChangeListener(listener: OnOptionsSelectChangeListener): OptionsPickerBuilder =
        apply { changeListener = listener }

    /**
     * The library fails here on a null context, as it inflates its views while building.
     */
    fun <T> build(): OptionsPickerView<T> =
        OptionsPickerView(context, selectListener, changeListener, submitColor, cancelColor)

    /**
     * For callers that write `build()` with nothing to infer the item type from. The picker takes
     * items only (`in T`), so the result also fits an `OptionsPickerView<String>` variable.
     */
    @JvmName("buildUntyped")
    fun build(): OptionsPickerView<Any?> = build<Any?>()
}
